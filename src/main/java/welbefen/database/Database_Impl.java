/*
 * Builds the open helper for the behaviour database from one list of CREATE statements, TABLES,
 * which drives everything else: creating, dropping and clearing tables, the invalidation tracker,
 * the schema identity hash, and the expected table shapes parsed back out of the SQL text for
 * validation. On a fresh file RoomOpenHelper runs createAllTables and then onCreate; on an older
 * one it runs the chained automatic migrations and then onValidateSchema; either way onOpen then
 * stores the database and starts the tracker. DAOs are built lazily, once each, behind volatile
 * fields and a lock on this object. Editing any statement in TABLES changes the identity hash, so
 * it goes together with a version step.
 */
package welbefen.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import welbefen.database.dao.BeaconDao;
import welbefen.database.dao.BeaconDao_Impl;
import welbefen.database.dao.EntityTable;
import welbefen.database.dao.WeFiNetworkAffinityDao;
import welbefen.database.dao.WeFiNetworkAffinityDao_Impl;
import welbefen.database.dao.WeFiPartitionsDataDao;
import welbefen.database.dao.WeFiPartitionsDataDao_Impl;
import welbefen.database.dao.WeFiSuggestedNetworkDao;
import welbefen.database.dao.WeFiSuggestedNetworkDao_Impl;
import welbefen.database.dao.behavior.BehaviorDataIdDao;
import welbefen.database.dao.behavior.BehaviorDataIdDao_Impl;
import welbefen.database.dao.behavior.BehaviorDataSentDao;
import welbefen.database.dao.behavior.BehaviorDataSentDao_Impl;
import welbefen.database.dao.behavior.BehaviorSavingSettingsDao;
import welbefen.database.dao.behavior.BehaviorSavingSettingsDao_Impl;
import welbefen.database.dao.behavior.CellMeasurementDao;
import welbefen.database.dao.behavior.CellMeasurementDao_Impl;
import welbefen.database.dao.behavior.DeviceTagReportDao;
import welbefen.database.dao.behavior.DeviceTagReportDao_Impl;
import welbefen.database.dao.behavior.EventDao;
import welbefen.database.dao.behavior.EventDao_Impl;
import welbefen.database.dao.behavior.IncompleteMeasurementsDao;
import welbefen.database.dao.behavior.IncompleteMeasurementsDao_Impl;
import welbefen.database.dao.behavior.InetStateHistoryDao;
import welbefen.database.dao.behavior.InetStateHistoryDao_Impl;
import welbefen.database.dao.behavior.InetStateTracerDao;
import welbefen.database.dao.behavior.InetStateTracerDao_Impl;
import welbefen.database.dao.behavior.MeasurementColumns;
import welbefen.database.dao.behavior.NoConnMeasurementDao;
import welbefen.database.dao.behavior.NoConnMeasurementDao_Impl;
import welbefen.database.dao.behavior.WifiMeasurementDao;
import welbefen.database.dao.behavior.WifiMeasurementDao_Impl;
import welbefen.database.dao.behavior.WimaxMeasurementDao;
import welbefen.database.dao.behavior.WimaxMeasurementDao_Impl;
import welbefen.database.entity.MsrBaseEntity;

/**
 * The database's schema and its DAOs. The tables are created at version 15 as the entities define
 * them; an older database is brought there by the automatic migrations and then checked against
 * the same definitions.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class Database_Impl extends Database {

  // The status columns of the behaviour tables
  private static final String BASE_COLUMNS = "`read` INTEGER NOT NULL, `processed` TEXT NOT NULL, `hessianResult` TEXT, "
      + "`sent` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `tempEntry` INTEGER NOT NULL, `lastAction` INTEGER NOT NULL, "
      + "`idInIdTable` INTEGER NOT NULL DEFAULT 0, `exceptionMessage` TEXT NOT NULL DEFAULT ''";

  // The inline PRIMARY KEY is what ExpectedTableInfo turns into key position 1.
  // WeFiSuggestedNetwork spells out its own id without NOT NULL, so that one id column is expected
  // to be nullable.
  private static final String ID_COLUMN = "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";

  // Each statement must have the table name as its first backticked word and its columns inside
  // the outer parentheses, because TableName and ExpectedTableInfo read both back out of this
  // text; the four built by EntityTable.createSql must keep that form. Order matters as well:
  // IdentityHash joins the statements in sequence, so moving one changes the hash. BASE_COLUMNS
  // gives its last two columns DEFAULT values, which SQLite requires when a NOT NULL column is
  // added to a table that has rows.
  private static final String[] TABLES = {
      "CREATE TABLE IF NOT EXISTS `BeaconEntity` (`content` TEXT NOT NULL, `filenamePrefix` TEXT NOT NULL, " + ID_COLUMN + ")",
      "CREATE TABLE IF NOT EXISTS `WeFiPartitionsData` (`type` TEXT NOT NULL, `subtype` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, "
          + "`json` TEXT NOT NULL, PRIMARY KEY(`type`, `subtype`))",
      "CREATE TABLE IF NOT EXISTS `WeFiNetworkAffinity` (`ssid` TEXT NOT NULL, `affinity` INTEGER NOT NULL, PRIMARY KEY(`ssid`))",
      "CREATE TABLE IF NOT EXISTS `WeFiSuggestedNetwork` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ssid` TEXT, `bssid` TEXT, "
          + "`password` TEXT, `tEncMode` TEXT, `eapConfig` TEXT)",
      "CREATE TABLE IF NOT EXISTS `BehaviorDataId` (" + ID_COLUMN + ", `type` TEXT NOT NULL, `idInTable` INTEGER NOT NULL, "
          + BASE_COLUMNS + ")",
      "CREATE TABLE IF NOT EXISTS `BehaviorDataSent` (" + ID_COLUMN + ", `actionTime` INTEGER NOT NULL, `netName` TEXT, "
          + "`savedTime` INTEGER NOT NULL, `sentTime` INTEGER, `sentAs` INTEGER, `longitude` REAL, `latitude` REAL, "
          + "`inetState` INTEGER, `netTech` INTEGER, `connectionMode` INTEGER, `lastUpdateTime` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `BehaviorSavingSettings` (" + ID_COLUMN + ", `keepData` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `DeviceTagReport` (" + ID_COLUMN + ", `firstSet` INTEGER NOT NULL, `lastSet` INTEGER NOT NULL, "
          + "`tag` TEXT, " + BASE_COLUMNS + ")",
      "CREATE TABLE IF NOT EXISTS `Event` (" + ID_COLUMN + ", `clVer` INTEGER NOT NULL, `cnr` INTEGER NOT NULL, "
          + "`cnu` INTEGER NOT NULL, `connectionId` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `evTmLcl` INTEGER NOT NULL, "
          + "`evTmSrvr` INTEGER NOT NULL, `evTmUtc` INTEGER NOT NULL, `failReason` INTEGER NOT NULL, "
          + "`intParam1` INTEGER NOT NULL, `recType` INTEGER NOT NULL, `ssid` TEXT, `strParam1` TEXT, " + BASE_COLUMNS + ")",
      "CREATE TABLE IF NOT EXISTS `IncompleteMeasurements` (" + ID_COLUMN + ", `apStart` INTEGER NOT NULL, "
          + "`cellDecisionCounter` INTEGER, `cellSession` TEXT, `measureFileMgr` TEXT, `weFiConnnectingStart` INTEGER NOT NULL, "
          + "`weFiStartsConnectingAfterCellDecision` INTEGER NOT NULL, `weFiShutDown` INTEGER NOT NULL, "
          + "`weFiState` TEXT NOT NULL, `wimaxSession` TEXT, `weFiOwnTraffic` TEXT, `wifiSession` TEXT, " + BASE_COLUMNS + ")",
      "CREATE TABLE IF NOT EXISTS `InetStateHistoryEntity` (`ssid` TEXT NOT NULL, `inetState` TEXT NOT NULL, "
          + "`timestamp` INTEGER NOT NULL, PRIMARY KEY(`ssid`))",
      "CREATE TABLE IF NOT EXISTS `InetStateTracer` (" + ID_COLUMN + ", `ssid` TEXT NOT NULL, `className` TEXT NOT NULL, "
          + "`methodName` TEXT NOT NULL, `line` TEXT NOT NULL)",
      EntityTable.createSql("NoConnMeasurement", NoConnColumns()),
      EntityTable.createSql("CellMeasurement", CellMeasurementDao_Impl.columns()),
      EntityTable.createSql("WifiMeasurement", WifiMeasurementDao_Impl.columns()),
      EntityTable.createSql("WimaxMeasurement", MeasurementColumns.connMeasurement()),
  };

  // Each index string needs the index name as its first backticked word after EXISTS and the table
  // as the backticked word after ON, since ExpectedTableInfo matches indices to tables by that
  // text.
  private static final String[] INDICES = {
      "CREATE UNIQUE INDEX IF NOT EXISTS `index_BehaviorDataSent_actionTime` ON `BehaviorDataSent` (`actionTime`)",
  };

  // volatile lets a thread that reads a non-null DAO outside the lock in the getters also see it
  // fully constructed.
  private volatile BeaconDao _beaconDao;
  private volatile WeFiNetworkAffinityDao _weFiNetworkAffinityDao;
  private volatile WeFiSuggestedNetworkDao _weFiSuggestedNetworkDao;
  private volatile WeFiPartitionsDataDao _weFiPartitionsDataDao;
  private volatile BehaviorDataIdDao _behaviorDataIdDao;
  private volatile BehaviorDataSentDao _behaviorDataSentDao;
  private volatile BehaviorSavingSettingsDao _behaviorSavingSettingsDao;
  private volatile DeviceTagReportDao _deviceTagReportDao;
  private volatile EventDao _eventDao;
  private volatile IncompleteMeasurementsDao _incompleteMeasurementsDao;
  private volatile InetStateHistoryDao _inetStateHistoryDao;
  private volatile InetStateTracerDao _inetStateTracerDao;
  private volatile NoConnMeasurementDao _noConnMeasurementDao;
  private volatile CellMeasurementDao _cellMeasurementDao;
  private volatile WifiMeasurementDao _wifiMeasurementDao;
  private volatile WimaxMeasurementDao _wimaxMeasurementDao;

  // Builds the NoConnMeasurement columns as the msrBase list followed by the base list; copying
  // into a new ArrayList first keeps addAll from changing the list that msrBase() returned.
  private static List<EntityTable.Column<MsrBaseEntity>> NoConnColumns() {
    List<EntityTable.Column<MsrBaseEntity>> columns = new ArrayList<EntityTable.Column<MsrBaseEntity>>(MeasurementColumns.msrBase());
    columns.addAll(MeasurementColumns.base());
    return columns;
  }

  /**
   * The identity of the schema, kept in Room's master table: it changes with any table definition.
   */
  private static String IdentityHash() {
    // The statements are joined with semicolons, tables then indices, and hashed by
    // UUID.nameUUIDFromBytes, an MD5-based name UUID; removing the dashes leaves 32 hex digits.
    // The same text always gives the same hash, while any change, even one space, gives a new one.
    // RoomOpenHelper compares this with the hash stored in the file and refuses to open it when
    // they differ at the same version, so a schema edit needs a new version and migration.
    String schema = String.join(";", TABLES) + ";" + String.join(";", INDICES);
    return UUID.nameUUIDFromBytes(schema.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
  }

  private static String TableName(String createSql) {
    // Takes the text between the first two backticks: for "CREATE TABLE IF NOT EXISTS `Event`
    // (...", start points past the first backtick and the result is Event. A string with no
    // backtick makes start 0, the second search returns -1, and substring throws.
    int start = createSql.indexOf('`') + 1;
    return createSql.substring(start, createSql.indexOf('`', start));
  }

  /**
   * The table as its CREATE statement defines it, for the check of a migrated database.
   */
  private static TableInfo ExpectedTableInfo(String createSql) {
    // Keeps only what lies between the first '(' and the last ')' and splits it on commas at depth
    // 0, so "PRIMARY KEY(`type`, `subtype`)" stays one part while the commas between column
    // definitions separate them.
    String body = createSql.substring(createSql.indexOf('(') + 1, createSql.lastIndexOf(')'));
    List<String> parts = new ArrayList<String>();
    int depth = 0;
    int start = 0;
    for (int i = 0; i < body.length(); i++) {
      char c = body.charAt(i);
      if (c == '(') depth++;
      else if (c == ')') depth--;
      else if (c == ',' && depth == 0) {
        parts.add(body.substring(start, i).trim());
        start = i + 1;
      }
    }
    // The text after the last comma has no comma behind it and is added here.
    parts.add(body.substring(start).trim());

    // Collects a table-level key in its listed order, so for WeFiPartitionsData type sits at index
    // 0 and subtype at index 1 of primaryKey.
    List<String> primaryKey = new ArrayList<String>();
    for (String part : parts) {
      if (part.startsWith("PRIMARY KEY(")) {
        for (String name : part.substring("PRIMARY KEY(".length(), part.length() - 1).split(",")) {
          primaryKey.add(name.trim().replace("`", ""));
        }
      }
    }
    Map<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>();
    for (String part : parts) {
      if (part.startsWith("PRIMARY KEY(")) continue;
      // Traced on "`idInIdTable` INTEGER NOT NULL DEFAULT 0": the name is idInIdTable, the first
      // word after the closing backtick is the type INTEGER, NOT NULL makes it non-null and the
      // default is the text 0.
      String name = part.substring(1, part.indexOf('`', 1));
      String[] words = part.substring(name.length() + 2).trim().split(" ");
      // Everything after DEFAULT up to the end of the part becomes the value, so DEFAULT must be a
      // column's last clause; exceptionMessage yields the two-character text ''.
      int defaultAt = part.indexOf(" DEFAULT ");
      String defaultValue = defaultAt < 0 ? null : part.substring(defaultAt + " DEFAULT ".length());
      // An inline PRIMARY KEY gives position 1; otherwise the position is the index in primaryKey
      // plus one, so subtype gets 2 and any unlisted column gets -1 + 1 = 0, meaning not part of
      // the key.
      int primaryKeyPosition = part.contains(" PRIMARY KEY") ? 1 : primaryKey.indexOf(name) + 1;
      // CREATED_FROM_ENTITY marks this side as built from the definitions, as opposed to the
      // column Room reads from the file.
      columns.put(name, new TableInfo.Column(name, words[0], part.contains(" NOT NULL"), primaryKeyPosition, defaultValue,
          TableInfo.CREATED_FROM_ENTITY));
    }
    Set<TableInfo.Index> indices = new HashSet<TableInfo.Index>();
    String table = TableName(createSql);
    // For BehaviorDataSent, onTable is "BehaviorDataSent` (`actionTime`)"; requiring the closing
    // backtick after the name keeps an index on a longer table name that starts with this one from
    // being claimed. The name comes from the first backticked word after EXISTS, UNIQUE sets the
    // unique flag, and the parenthesised list gives the columns.
    for (String index : INDICES) {
      String onTable = index.substring(index.indexOf(" ON `") + " ON `".length());
      if (onTable.startsWith(table + "`")) {
        String indexName = TableName(index.substring(index.indexOf("EXISTS")));
        List<String> indexColumns = new ArrayList<String>();
        for (String name : onTable.substring(onTable.indexOf('(') + 1, onTable.indexOf(')')).split(",")) {
          indexColumns.add(name.trim().replace("`", ""));
        }
        indices.add(new TableInfo.Index(indexName, index.contains("UNIQUE"), indexColumns));
      }
    }
    // No table here declares a foreign key, so the expected set is empty and a file table that has
    // one fails the check.
    return new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(), indices);
  }

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // The same IdentityHash() value is passed as both the identity and the legacy hash, so only
    // that one stored value is accepted.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        // Runs only for a new file: tables and indices first, then Room's master table holding the
        // identity hash that later opens compare against.
        for (String table : TABLES) {
          db.execSQL(table);
        }
        for (String index : INDICES) {
          db.execSQL(index);
        }
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL(RoomMasterTable.createInsertQuery(IdentityHash()));
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        // Drops only the tables listed in TABLES, whose indices go with them, while
        // room_master_table stays; registered callbacks hear of the destructive migration
        // afterwards.
        for (String table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + TableName(table) + "`");
        }
        if (mCallbacks != null) {
          for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase db) {
        // Runs after createAllTables on a new file, so callbacks see the finished schema.
        if (mCallbacks != null) {
          for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker is initialised on this connection, and
        // callbacks run last, on a fully set-up database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
        // Runs after the migrations of an older file. Tables are checked in TABLES order and the
        // first mismatch stops the loop with a message giving both shapes, after which Room
        // refuses to open the database; tables in the file but absent from TABLES are not checked.
        for (String table : TABLES) {
          TableInfo expected = ExpectedTableInfo(table);
          // A table missing from the file reads back with no columns and so never equals the
          // expected shape.
          TableInfo existing = TableInfo.Companion.read(db, expected.name);
          if (!expected.equals(existing)) {
            return new RoomOpenHelper.ValidationResult(false, expected.name + "(" + getClass().getName() + ").\n"
                + " Expected:\n" + expected + "\n Found:\n" + existing);
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IdentityHash(), IdentityHash());
    // config.name carries the file name given to the builder in DataModule, and the factory from
    // config opens it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Every table in TABLES is observed under its own name, with no shadow tables or views, so a
    // table added to TABLES is tracked without further changes.
    String[] tables = new String[TABLES.length];
    for (int i = 0; i < TABLES.length; i++) {
      tables[i] = TableName(TABLES[i]);
    }
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), tables);
  }

  @Override
  public void clearAllTables() {
    // Room's check throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All tables are emptied in one transaction, so a failure part way leaves every table as it
      // was. DELETE keeps the AUTOINCREMENT counters in sqlite_sequence, so new rows continue
      // after the highest id used before.
      super.beginTransaction();
      for (String table : TABLES) {
        _db.execSQL("DELETE FROM `" + TableName(table) + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after endTransaction so any write-ahead log content reaches the main
      // file; VACUUM then shrinks it, but only outside a transaction, where SQLite allows it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // One automatic migration per step from 6 to 15, chained by Room, so a file at version 8 runs
    // the seven steps 8 to 9 through 14 to 15; a file older than 6 has no path here, and raising
    // VERSION to 16 needs a 15 to 16 step in this list.
    return Arrays.<Migration>asList(new Database_AutoMigration_6_7_Impl(), new Database_AutoMigration_7_8_Impl(),
        new Database_AutoMigration_8_9_Impl(), new Database_AutoMigration_9_10_Impl(), new Database_AutoMigration_10_11_Impl(),
        new Database_AutoMigration_11_12_Impl(), new Database_AutoMigration_12_13_Impl(), new Database_AutoMigration_13_14_Impl(),
        new Database_AutoMigration_14_15_Impl());
  }

  @Override
  public BeaconDao getBeaconDao() {
    // Double-checked creation: the first test skips the lock once the DAO exists, and the second,
    // under the lock, keeps two threads that both saw null from building two DAOs. The getters
    // below follow the same pattern.
    if (_beaconDao == null) {
      synchronized (this) {
        if (_beaconDao == null) _beaconDao = new BeaconDao_Impl(this);
      }
    }
    return _beaconDao;
  }

  @Override
  public WeFiNetworkAffinityDao getNetworkAffinityDao() {
    if (_weFiNetworkAffinityDao == null) {
      synchronized (this) {
        if (_weFiNetworkAffinityDao == null) _weFiNetworkAffinityDao = new WeFiNetworkAffinityDao_Impl(this);
      }
    }
    return _weFiNetworkAffinityDao;
  }

  @Override
  public WeFiSuggestedNetworkDao getWeFiSuggestedNetworkDao() {
    if (_weFiSuggestedNetworkDao == null) {
      synchronized (this) {
        if (_weFiSuggestedNetworkDao == null) _weFiSuggestedNetworkDao = new WeFiSuggestedNetworkDao_Impl(this);
      }
    }
    return _weFiSuggestedNetworkDao;
  }

  @Override
  public WeFiPartitionsDataDao getWeFiPartitionsDataDao() {
    if (_weFiPartitionsDataDao == null) {
      synchronized (this) {
        if (_weFiPartitionsDataDao == null) _weFiPartitionsDataDao = new WeFiPartitionsDataDao_Impl(this);
      }
    }
    return _weFiPartitionsDataDao;
  }

  @Override
  public BehaviorDataIdDao getBehaviorDataIdDao() {
    if (_behaviorDataIdDao == null) {
      synchronized (this) {
        if (_behaviorDataIdDao == null) _behaviorDataIdDao = new BehaviorDataIdDao_Impl(this);
      }
    }
    return _behaviorDataIdDao;
  }

  @Override
  public BehaviorDataSentDao getBehaviorDataSentDao() {
    if (_behaviorDataSentDao == null) {
      synchronized (this) {
        if (_behaviorDataSentDao == null) _behaviorDataSentDao = new BehaviorDataSentDao_Impl(this);
      }
    }
    return _behaviorDataSentDao;
  }

  @Override
  public BehaviorSavingSettingsDao getBehaviorSavingSettingsDao() {
    if (_behaviorSavingSettingsDao == null) {
      synchronized (this) {
        if (_behaviorSavingSettingsDao == null) _behaviorSavingSettingsDao = new BehaviorSavingSettingsDao_Impl(this);
      }
    }
    return _behaviorSavingSettingsDao;
  }

  @Override
  public DeviceTagReportDao getDeviceTagReportDao() {
    if (_deviceTagReportDao == null) {
      synchronized (this) {
        if (_deviceTagReportDao == null) _deviceTagReportDao = new DeviceTagReportDao_Impl(this);
      }
    }
    return _deviceTagReportDao;
  }

  @Override
  public EventDao getEventDao() {
    if (_eventDao == null) {
      synchronized (this) {
        if (_eventDao == null) _eventDao = new EventDao_Impl(this);
      }
    }
    return _eventDao;
  }

  @Override
  public IncompleteMeasurementsDao getIncompleteMeasurementsDao() {
    if (_incompleteMeasurementsDao == null) {
      synchronized (this) {
        if (_incompleteMeasurementsDao == null) _incompleteMeasurementsDao = new IncompleteMeasurementsDao_Impl(this);
      }
    }
    return _incompleteMeasurementsDao;
  }

  @Override
  public InetStateHistoryDao getInetStateHistoryDao() {
    if (_inetStateHistoryDao == null) {
      synchronized (this) {
        if (_inetStateHistoryDao == null) _inetStateHistoryDao = new InetStateHistoryDao_Impl(this);
      }
    }
    return _inetStateHistoryDao;
  }

  @Override
  public InetStateTracerDao getInetStateTracerDao() {
    if (_inetStateTracerDao == null) {
      synchronized (this) {
        if (_inetStateTracerDao == null) _inetStateTracerDao = new InetStateTracerDao_Impl(this);
      }
    }
    return _inetStateTracerDao;
  }

  @Override
  public NoConnMeasurementDao getNoConnMeasurementDao() {
    if (_noConnMeasurementDao == null) {
      synchronized (this) {
        if (_noConnMeasurementDao == null) _noConnMeasurementDao = new NoConnMeasurementDao_Impl(this);
      }
    }
    return _noConnMeasurementDao;
  }

  @Override
  public CellMeasurementDao getCellMeasurementDao() {
    if (_cellMeasurementDao == null) {
      synchronized (this) {
        if (_cellMeasurementDao == null) _cellMeasurementDao = new CellMeasurementDao_Impl(this);
      }
    }
    return _cellMeasurementDao;
  }

  @Override
  public WifiMeasurementDao getWifiMeasurementDao() {
    if (_wifiMeasurementDao == null) {
      synchronized (this) {
        if (_wifiMeasurementDao == null) _wifiMeasurementDao = new WifiMeasurementDao_Impl(this);
      }
    }
    return _wifiMeasurementDao;
  }

  @Override
  public WimaxMeasurementDao getWimaxMeasurementDao() {
    // All getters lock on this database, so building one DAO briefly holds up the first call of
    // any other.
    if (_wimaxMeasurementDao == null) {
      synchronized (this) {
        if (_wimaxMeasurementDao == null) _wimaxMeasurementDao = new WimaxMeasurementDao_Impl(this);
      }
    }
    return _wimaxMeasurementDao;
  }
}
