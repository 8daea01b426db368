/*
 * Maps the CellMeasurement table to CellMeasurementEntity by giving an EntityTable a column list,
 * the id getter and the entity constructor, then routing every DAO call through that one table
 * object. Whole-entity writes and reads go through insert, update, delete, query and querySingle.
 * Status changes are plain SQL run with execute and bound positional arguments. The column list
 * holds the six cell-specific columns, then the connection measurement, common measurement and
 * status columns from MeasurementColumns. The status columns this SQL names therefore come from
 * MeasurementColumns.base.
 */
package welbefen.database.dao.behavior;

import androidx.room.RoomDatabase;

import com.bratenor.hessian.THesResult;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbefen.database.converter.CellSubTechDataMapConvertor;
import welbefen.database.dao.EntityTable;
import welbefen.database.dao.EntityTable.Column;
import welbefen.database.entity.behavior.CellMeasurementEntity;
import welbefen.database.enums.BehaviorProcessedStatus;

import static welbefen.database.dao.behavior.MeasurementColumns.enumeration;
import static welbefen.database.dao.behavior.MeasurementColumns.integer;
import static welbefen.database.dao.behavior.MeasurementColumns.json;

/**
 * Room DAO for the CellMeasurement table: the cell columns, then the connection measurement ones.
 */
public final class CellMeasurementDao_Impl implements CellMeasurementDao {
  /**
   * Static because the static columns() method builds lambdas that use it; one converter serves
   * every DAO instance.
   */
  private static final CellSubTechDataMapConvertor subTechDataMapConvertor = new CellSubTechDataMapConvertor();

  private final EntityTable<CellMeasurementEntity> table;

  public CellMeasurementDao_Impl(RoomDatabase db) {
    // The column list is built once per DAO instance and handed to EntityTable with the id getter
    // and the constructor reference.
    table = new EntityTable<CellMeasurementEntity>(db, "CellMeasurement", columns(),
        CellMeasurementEntity::getId, CellMeasurementEntity::new);
  }

  /**
   * Builds a fresh list on each call. cellSubTech and cellTech are NOT NULL columns stored by enum
   * name, so reading a row whose name is no longer a constant fails in Enum.valueOf.
   * cellSubTechDataMap is NOT NULL JSON text made by the converter.
   */
  public static List<Column<CellMeasurementEntity>> columns() {
    List<Column<CellMeasurementEntity>> c = new ArrayList<Column<CellMeasurementEntity>>();
    c.add(enumeration("cellSubTech", true, TCellSubTech.class, CellMeasurementEntity::getCellSubTech, CellMeasurementEntity::setCellSubTech));
    c.add(json("cellSubTechDataMap", true, e -> subTechDataMapConvertor.mapToJsonString(e.getCellSubTechDataMap()),
        subTechDataMapConvertor::jsonStringToMap, CellMeasurementEntity::setCellSubTechDataMap));
    c.add(enumeration("cellTech", true, TCellTech.class, CellMeasurementEntity::getCellTech, CellMeasurementEntity::setCellTech));
    c.add(integer("cellTechChanged", CellMeasurementEntity::getCellTechChanged, (e, v) -> e.setCellTechChanged((int) v)));
    // Getters widen to long for binding and setters narrow back with casts that keep only the low
    // bits, so a stored mobileHs of 300 reads back as the byte 44.
    c.add(integer("mobileHs", CellMeasurementEntity::getMobileHs, (e, v) -> e.setMobileHs((byte) v)));
    c.add(integer("telephonyDisplayInfo", CellMeasurementEntity::getTelephonyDisplayInfo, (e, v) -> e.setTelephonyDisplayInfo((int) v)));
    c.addAll(MeasurementColumns.<CellMeasurementEntity>connMeasurement());
    return c;
  }

  @Override
  public Long create(final CellMeasurementEntity item) {
    return table.insert(item);
  }

  @Override
  public List<Long> create(final List<CellMeasurementEntity> items) {
    return table.insert(items);
  }

  @Override
  public Integer delete(final CellMeasurementEntity item) {
    return table.delete(item);
  }

  @Override
  public Integer update(final CellMeasurementEntity item) {
    return table.update(item);
  }

  @Override
  public void delete(final long id) {
    table.execute("delete from CellMeasurement where id = ?", id);
  }

  @Override
  public void deleteAll() {
    table.execute("Delete from CellMeasurement");
  }

  @Override
  public List<CellMeasurementEntity> read() {
    return table.query("SELECT * FROM CellMeasurement");
  }

  @Override
  public List<CellMeasurementEntity> readDescending() {
    return table.query("SELECT * FROM CellMeasurement order by id desc");
  }

  @Override
  public CellMeasurementEntity read(final long id) {
    return table.querySingle("Select * from CellMeasurement where id = ? Limit 1", id);
  }

  @Override
  public void delete(final BehaviorProcessedStatus status) {
    // Statuses are stored by constant name, so the parameter is bound as name() to match what the
    // processed column writer stores.
    table.execute("DELETE FROM CellMeasurement where processed = ?", status.name());
  }

  @Override
  public void markRead(final long id, final boolean read, final long timeStamp) {
    table.execute("Update CellMeasurement set read = ?, lastAction = ? where id = ?", read, timeStamp, id);
  }

  @Override
  public void markRead(final boolean read, final long timeStamp) {
    // There is no where clause, so every row in the table gets the read flag and the same
    // lastAction.
    table.execute("Update CellMeasurement set read = ?, lastAction = ?", read, timeStamp);
  }

  @Override
  public void markSent(final long id, final boolean sent, final long timeStamp) {
    table.execute("Update CellMeasurement set sent = ?, lastAction = ? where id = ?", sent, timeStamp, id);
  }

  @Override
  public void markProcessed(final long id, final BehaviorProcessedStatus processed, final long timeStamp, final String exceptionMessage) {
    table.execute("Update CellMeasurement set processed = ?, lastAction = ?, exceptionMessage = ? where id = ?",
        processed.name(), timeStamp, exceptionMessage, id);
  }

  @Override
  public void markProcessedByTime(final long crTmLc, final BehaviorProcessedStatus processed, final long timeStamp, final String exceptionMessage) {
    // Matches on crTmLcl rather than id, so every row sharing that creation time is updated
    // together.
    table.execute("Update CellMeasurement set processed = ?, lastAction = ?, exceptionMessage = ? where crTmLcl = ?",
        processed.name(), timeStamp, exceptionMessage, crTmLc);
  }

  @Override
  public void markWaitingBeforeTimestamp(final long maxTimestamp, final long newTimestamp, final BehaviorProcessedStatus newStatus) {
    // Moves every row last touched before maxTimestamp to newStatus and stamps it with
    // newTimestamp. With maxTimestamp 1000, a row at lastAction 900 is updated and one at 1000 is
    // not.
    table.execute("Update CellMeasurement set processed = ?, lastAction = ? where lastAction < ?",
        newStatus.name(), newTimestamp, maxTimestamp);
  }

  @Override
  public void markDeleted(final long id, final long timeStamp) {
    // Soft delete: the row stays and only its deleted flag and lastAction change, while
    // deleteTemps and delete(id) remove rows.
    table.execute("Update CellMeasurement set deleted = 1, lastAction = ? where id = ?", timeStamp, id);
  }

  @Override
  public void recordHessianResult(final long crTmLc, final THesResult hessianResult, final long timeStamp, final String exceptionMessage) {
    table.execute("Update CellMeasurement set hessianResult = ?, lastAction = ?, exceptionMessage = ? where crTmLcl = ?",
        hessianResult.name(), timeStamp, exceptionMessage, crTmLc);
  }

  @Override
  public void updateIdInIdTable(final long id, final long idInIdTable) {
    table.execute("Update CellMeasurement set idInIdTable = ? where id = ?", idInIdTable, id);
  }

  @Override
  public int countTemps() {
    return table.queryInt("select count(*) from CellMeasurement where tempEntry = 1");
  }

  @Override
  public int countNonTemps() {
    // tempEntry is written only as 0 or 1, so this count and countTemps together cover every row.
    return table.queryInt("select count(*) from CellMeasurement where tempEntry = 0");
  }

  @Override
  public void deleteTemps() {
    table.execute("Delete from CellMeasurement where tempEntry = 1");
  }

  @Override
  public void markDeletedTemps(final long timeStamp) {
    table.execute("Update CellMeasurement set deleted = 1, lastAction = ? where tempEntry = 1", timeStamp);
  }

  @Override
  public CellMeasurementEntity readTemp() {
    // Sorting ids descending and keeping the first row yields the newest temporary row.
    return table.querySingle("Select * from CellMeasurement where tempEntry = 1 order by id desc Limit 1");
  }

  /**
   * Returns an immutable empty list, since no extra type converter classes are declared for this
   * table.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
