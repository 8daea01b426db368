package welbefen.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongFunction;
import java.util.function.ToLongFunction;

/**
 * One table of entities with an auto-generated long id, described by its columns. It gives the
 * table's CREATE statement and runs the entity's insert, update and delete, and the queries of its
 * DAO; every value is bound as a parameter.
 */
public final class EntityTable<E> {

  /**
   * Writes one field of the entity into a statement parameter.
   */
  public interface Binder<E> {
    void bind(SupportSQLiteStatement stmt, int index, E entity);
  }

  /**
   * Reads one field of the entity from a non-null cursor column.
   */
  public interface Reader<E> {
    void read(Cursor cursor, int index, E entity);
  }

  /**
   * A column: its name, SQL type, nullability and default, and how its field is bound and read.
   * nullReader sets the field of a NULL column; null for a NOT NULL column.
   */
  public static final class Column<E> {
    final String name;
    final String type;
    final boolean notNull;
    /**
     * Pasted into the column definition as written, so it must already be a SQL literal or
     * expression, e.g. 0 or 'x' with its quotes.
     */
    final String defaultValue;
    final Binder<E> binder;
    final Reader<E> reader;
    /**
     * Only used when the cursor column is NULL; without it the field keeps whatever value the
     * factory gave it.
     */
    final Consumer<E> nullReader;

    public Column(String name, String type, boolean notNull, String defaultValue, Binder<E> binder, Reader<E> reader,
        Consumer<E> nullReader) {
      this.name = name;
      this.type = type;
      this.notNull = notNull;
      this.defaultValue = defaultValue;
      this.binder = binder;
      this.reader = reader;
      this.nullReader = nullReader;
    }

    /**
     * Example: name n, type INTEGER, notNull true, defaultValue 0 gives `n` INTEGER NOT NULL
     * DEFAULT 0.
     */
    String definition() {
      return "`" + name + "` " + type + (notNull ? " NOT NULL" : "") + (defaultValue != null ? " DEFAULT " + defaultValue : "");
    }
  }

  private final RoomDatabase db;
  private final String name;
  private final List<Column<E>> columns;
  private final ToLongFunction<E> idGetter;
  private final LongFunction<E> factory;

  /**
   * columns are those besides the id; factory makes an entity with the given id.
   */
  public EntityTable(RoomDatabase db, String name, List<Column<E>> columns, ToLongFunction<E> idGetter, LongFunction<E> factory) {
    this.db = db;
    this.name = name;
    this.columns = columns;
    this.idGetter = idGetter;
    this.factory = factory;
  }

  /**
   * Example: table t with that single column gives CREATE TABLE IF NOT EXISTS `t` (`id` INTEGER
   * PRIMARY KEY AUTOINCREMENT NOT NULL, `n` INTEGER NOT NULL DEFAULT 0); the id column is always
   * added first and is never part of columns.
   */
  public static <E> String createSql(String name, List<Column<E>> columns) {
    StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(name)
        .append("` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL");
    for (Column<E> column : columns) {
      sb.append(", ").append(column.definition());
    }
    return sb.append(")").toString();
  }

  /**
   * Starts at 2 because parameter 1 is always the id, and returns the next free index; with two
   * columns it binds 2 and 3 and returns 4.
   */
  private int bindColumns(SupportSQLiteStatement stmt, E entity) {
    int index = 2;
    for (Column<E> column : columns) {
      column.binder.bind(stmt, index++, entity);
    }
    return index;
  }

  /**
   * An id of 0 lets the database assign one. Returns the id of the new row.
   */
  public long insert(E entity) {
    StringBuilder sql = new StringBuilder("INSERT OR ABORT INTO `").append(name).append("` (`id`");
    // nullif turns an id of 0 into NULL, so the AUTOINCREMENT key assigns one. Any other id is
    // inserted as given and aborts if that id already exists.
    StringBuilder values = new StringBuilder(") VALUES (nullif(?, 0)");
    for (Column<E> column : columns) {
      sql.append(",`").append(column.name).append('`');
      values.append(",?");
    }
    sql.append(values).append(')');
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      SupportSQLiteStatement stmt = db.compileStatement(sql.toString());
      // Must match the `id` placeholder that opens the VALUES list; the columns then fill 2 onward
      // in list order.
      stmt.bindLong(1, idGetter.applyAsLong(entity));
      bindColumns(stmt, entity);
      long id = stmt.executeInsert();
      db.setTransactionSuccessful();
      return id;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Every single insert begins its own transaction nested inside this one. If any insert throws,
   * this outer transaction is never marked successful, so none of the batch is committed. The
   * returned ids follow the input order.
   */
  public List<Long> insert(List<E> entities) {
    List<Long> ids = new ArrayList<Long>(entities.size());
    db.beginTransaction();
    try {
      for (E entity : entities) {
        ids.add(insert(entity));
      }
      db.setTransactionSuccessful();
      return ids;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the row with the entity's id; returns the number of rows changed.
   */
  public int update(E entity) {
    // The id is also rewritten, to its own value, so the SET list keeps the same id-first layout
    // that bindColumns expects.
    StringBuilder sql = new StringBuilder("UPDATE OR ABORT `").append(name).append("` SET `id` = ?");
    for (Column<E> column : columns) {
      sql.append(",`").append(column.name).append("` = ?");
    }
    sql.append(" WHERE `id` = ?");
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      SupportSQLiteStatement stmt = db.compileStatement(sql.toString());
      long id = idGetter.applyAsLong(entity);
      stmt.bindLong(1, id);
      // The index after the last column holds the WHERE id; with two columns the SET uses 1 to 3
      // and the WHERE uses 4.
      stmt.bindLong(bindColumns(stmt, entity), id);
      int count = stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return count;
    } finally {
      db.endTransaction();
    }
  }

  public int delete(E entity) {
    // Goes through execute, so it also returns the number of rows removed: 0 when no row has that
    // id.
    return execute("DELETE FROM `" + name + "` WHERE `id` = ?", idGetter.applyAsLong(entity));
  }

  /**
   * Runs an UPDATE or DELETE; returns the number of rows changed.
   */
  public int execute(String sql, Object... args) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      SupportSQLiteStatement stmt = db.compileStatement(sql);
      // Binds each argument to the ? at its position, 1-based, choosing the bind call from the
      // value's Java type.
      SimpleSQLiteQuery.bind(stmt, args);
      int count = stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return count;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * The entities of the rows selected; the query must select every column.
   */
  public List<E> query(String sql, Object... args) {
    db.assertNotSuspendingTransaction();
    Cursor cursor = db.query(new SimpleSQLiteQuery(sql, args));
    try {
      List<E> result = new ArrayList<E>(cursor.getCount());
      // Throws if the query did not select a column of that name, which is why every column must
      // be selected.
      int idIndex = cursor.getColumnIndexOrThrow("id");
      int[] indices = new int[columns.size()];
      for (int i = 0; i < indices.length; i++) {
        indices[i] = cursor.getColumnIndexOrThrow(columns.get(i).name);
      }
      while (cursor.moveToNext()) {
        // Each entity starts from the factory with the row's id; the column fields are then filled
        // in.
        E entity = factory.apply(cursor.getLong(idIndex));
        for (int i = 0; i < indices.length; i++) {
          Column<E> column = columns.get(i);
          if (!cursor.isNull(indices[i])) {
            column.reader.read(cursor, indices[i], entity);
          } else if (column.nullReader != null) {
            column.nullReader.accept(entity);
          }
        }
        result.add(entity);
      }
      return result;
    } finally {
      cursor.close();
    }
  }

  /**
   * The first entity selected, or null.
   */
  public E querySingle(String sql, Object... args) {
    List<E> result = query(sql, args);
    return result.isEmpty() ? null : result.get(0);
  }

  /**
   * The integer in the first column of the first row, 0 when there is none.
   */
  public int queryInt(String sql, Object... args) {
    db.assertNotSuspendingTransaction();
    Cursor cursor = db.query(new SimpleSQLiteQuery(sql, args));
    try {
      // Only the first row's first column is read; an empty result gives 0.
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    } finally {
      cursor.close();
    }
  }
}
