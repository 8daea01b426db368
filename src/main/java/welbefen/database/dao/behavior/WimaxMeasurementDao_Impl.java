/*
 * Maps the WimaxMeasurement table to WimaxMeasurementEntity with an EntityTable whose columns are
 * exactly MeasurementColumns.connMeasurement, with no table-specific columns. Entity writes go
 * through EntityTable. Status changes, deletes, counts and the newest-temp lookup are SQL run with
 * bound arguments against the status columns that connMeasurement appends last. It offers the same
 * status operations as the cell and Wi-Fi DAOs, except a descending read and recording a hessian
 * result.
 */
package welbefen.database.dao.behavior;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

import welbefen.database.dao.EntityTable;
import welbefen.database.entity.behavior.WimaxMeasurementEntity;
import welbefen.database.enums.BehaviorProcessedStatus;

/**
 * Room DAO for the WimaxMeasurement table, which has the connection measurement columns only.
 */
public final class WimaxMeasurementDao_Impl implements WimaxMeasurementDao {
  private final EntityTable<WimaxMeasurementEntity> table;

  public WimaxMeasurementDao_Impl(RoomDatabase db) {
    // connMeasurement is called with the entity type given explicitly, so the generic column list
    // is typed for WimaxMeasurementEntity; each call builds new column objects.
    table = new EntityTable<WimaxMeasurementEntity>(db, "WimaxMeasurement", MeasurementColumns.<WimaxMeasurementEntity>connMeasurement(),
        WimaxMeasurementEntity::getId, WimaxMeasurementEntity::new);
  }

  @Override
  public Long create(final WimaxMeasurementEntity item) {
    return table.insert(item);
  }

  @Override
  public List<Long> create(final List<WimaxMeasurementEntity> items) {
    return table.insert(items);
  }

  @Override
  public Integer delete(final WimaxMeasurementEntity item) {
    return table.delete(item);
  }

  @Override
  public Integer update(final WimaxMeasurementEntity item) {
    return table.update(item);
  }

  @Override
  public void delete(final long id) {
    table.execute("delete from WimaxMeasurement where id = ?", id);
  }

  @Override
  public void deleteAll() {
    table.execute("Delete from WimaxMeasurement");
  }

  @Override
  public List<WimaxMeasurementEntity> read() {
    return table.query("SELECT * FROM WimaxMeasurement");
  }

  @Override
  public WimaxMeasurementEntity read(final long id) {
    return table.querySingle("Select * from WimaxMeasurement where id = ? Limit 1", id);
  }

  @Override
  public void delete(final BehaviorProcessedStatus status) {
    // Bound as the constant's name, the form in which the processed column stores it.
    table.execute("DELETE FROM WimaxMeasurement where processed = ?", status.name());
  }

  @Override
  public void markRead(final long id, final boolean read, final long timeStamp) {
    table.execute("Update WimaxMeasurement set read = ?, lastAction = ? where id = ?", read, timeStamp, id);
  }

  @Override
  public void markRead(final boolean read, final long timeStamp) {
    // Updates every row, since there is no where clause.
    table.execute("Update WimaxMeasurement set read = ?, lastAction = ?", read, timeStamp);
  }

  @Override
  public void markSent(final long id, final boolean sent, final long timeStamp) {
    table.execute("Update WimaxMeasurement set sent = ?, lastAction = ? where id = ?", sent, timeStamp, id);
  }

  @Override
  public void markProcessed(final long id, final BehaviorProcessedStatus processed, final long timeStamp, final String exceptionMessage) {
    table.execute("Update WimaxMeasurement set processed = ?, lastAction = ?, exceptionMessage = ? where id = ?",
        processed.name(), timeStamp, exceptionMessage, id);
  }

  @Override
  public void markDeleted(final long id, final long timeStamp) {
    // Soft delete: the row is kept with deleted set to 1 and a new lastAction.
    table.execute("Update WimaxMeasurement set deleted = 1, lastAction = ? where id = ?", timeStamp, id);
  }

  @Override
  public void updateIdInIdTable(final long id, final long idInIdTable) {
    table.execute("Update WimaxMeasurement set idInIdTable = ? where id = ?", idInIdTable, id);
  }

  @Override
  public int countTemps() {
    return table.queryInt("select count(*) from WimaxMeasurement where tempEntry = 1");
  }

  @Override
  public int countNonTemps() {
    return table.queryInt("select count(*) from WimaxMeasurement where tempEntry = 0");
  }

  @Override
  public void deleteTemps() {
    // Removes temp rows outright, whereas markDeletedTemps only flags them.
    table.execute("Delete from WimaxMeasurement where tempEntry = 1");
  }

  @Override
  public void markDeletedTemps(final long timeStamp) {
    table.execute("Update WimaxMeasurement set deleted = 1, lastAction = ? where tempEntry = 1", timeStamp);
  }

  @Override
  public WimaxMeasurementEntity readTemp() {
    // Sorting ids descending and keeping the first row yields the newest temp row.
    return table.querySingle("Select * from WimaxMeasurement where tempEntry = 1 order by id desc Limit 1");
  }

  @Override
  public void markProcessedByTime(final long crTmLcl, final BehaviorProcessedStatus processed, final long timeStamp, final String exceptionMessage) {
    // Matches by crTmLcl, so every row with that creation time is updated.
    table.execute("Update WimaxMeasurement set processed = ?, lastAction = ?, exceptionMessage = ? where crTmLcl = ?",
        processed.name(), timeStamp, exceptionMessage, crTmLcl);
  }

  /**
   * Returns an immutable empty list, since this table declares no extra converter classes.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
