/*
 * Maps the WifiMeasurement table to WifiMeasurementEntity through one EntityTable. Its columns are
 * the Wi-Fi ones followed by the connection, common measurement and status columns from
 * MeasurementColumns. Create, update and delete of whole entities go to EntityTable. Status
 * transitions, soft and hard deletes, counts and temp-entry lookups are SQL run with bound
 * positional arguments. Beyond the other measurement DAOs, it can find and delete rows without an
 * SSID, and it can change the internet state of rows for one SSID, guarded by the old state and
 * status.
 */
package welbefen.database.dao.behavior;

import androidx.room.RoomDatabase;

import com.bratenor.hessian.THesResult;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TInetState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welbefen.database.converter.BssidConvertor;
import welbefen.database.converter.SsidConvertor;
import welbefen.database.dao.EntityTable;
import welbefen.database.dao.EntityTable.Column;
import welbefen.database.entity.behavior.WifiMeasurementEntity;
import welbefen.database.enums.BehaviorProcessedStatus;

import static welbefen.database.dao.behavior.MeasurementColumns.enumeration;
import static welbefen.database.dao.behavior.MeasurementColumns.integer;
import static welbefen.database.dao.behavior.MeasurementColumns.json;
import static welbefen.database.dao.behavior.MeasurementColumns.text;

/**
 * Room DAO for the WifiMeasurement table: the Wi-Fi columns, then the connection measurement ones.
 */
public final class WifiMeasurementDao_Impl implements WifiMeasurementDao {
  /**
   * Static so the lambdas built in the static columns() method can use them; one instance of each
   * serves every DAO.
   */
  private static final BssidConvertor bssidConvertor = new BssidConvertor();
  private static final SsidConvertor ssidConvertor = new SsidConvertor();

  private final EntityTable<WifiMeasurementEntity> table;

  public WifiMeasurementDao_Impl(RoomDatabase db) {
    table = new EntityTable<WifiMeasurementEntity>(db, "WifiMeasurement", columns(),
        WifiMeasurementEntity::getId, WifiMeasurementEntity::new);
  }

  /**
   * Builds a fresh list on each call. bssid and ssid are stored as the JSON text of their
   * converters, so SQL that compares ssid, as deleteEmpties and updateTInetState do, works on that
   * stored text.
   */
  public static List<Column<WifiMeasurementEntity>> columns() {
    List<Column<WifiMeasurementEntity>> c = new ArrayList<Column<WifiMeasurementEntity>>();
    c.add(integer("timeStamp", WifiMeasurementEntity::getTimeStamp, WifiMeasurementEntity::setTimeStamp));
    c.add(text("apIpAddress", false, WifiMeasurementEntity::getApIpAddress, WifiMeasurementEntity::setApIpAddress));
    c.add(integer("apConnTm", WifiMeasurementEntity::getApConnTm, WifiMeasurementEntity::setApConnTm));
    c.add(json("bssid", false, e -> bssidConvertor.fromBssid(e.getBssid()), bssidConvertor::toBssid, WifiMeasurementEntity::setBssid));
    c.add(integer("cnr", WifiMeasurementEntity::getCnr, WifiMeasurementEntity::setCnr));
    c.add(integer("connDev", WifiMeasurementEntity::getConnDev, (e, v) -> e.setConnDev((int) v)));
    c.add(integer("connDevMask", WifiMeasurementEntity::getConnDevMask, WifiMeasurementEntity::setConnDevMask));
    // Booleans are stored as 1 or 0 and read back as true for any non-zero value.
    c.add(integer("connected", e -> e.getConnected() ? 1 : 0, (e, v) -> e.setConnected(v != 0)));
    c.add(integer("connectedTime", WifiMeasurementEntity::getConnectedTime, WifiMeasurementEntity::setConnectedTime));
    c.add(enumeration("encType", false, TEncMode.class, WifiMeasurementEntity::getEncType, WifiMeasurementEntity::setEncType));
    c.add(integer("internetFailure", e -> e.getInternetFailure() ? 1 : 0, (e, v) -> e.setInternetFailure(v != 0)));
    c.add(text("operatorFriendlyName", false, WifiMeasurementEntity::getOperatorFriendlyName, WifiMeasurementEntity::setOperatorFriendlyName));
    // The (byte) cast keeps the low eight bits, so a stored 200 reads back as -56.
    c.add(integer("profileStatus", WifiMeasurementEntity::getProfileStatus, (e, v) -> e.setProfileStatus((byte) v)));
    c.add(json("ssid", false, e -> ssidConvertor.fromSsid(e.getSsid()), ssidConvertor::toSsid, WifiMeasurementEntity::setSsid));
    c.add(text("venueName", false, WifiMeasurementEntity::getVenueName, WifiMeasurementEntity::setVenueName));
    c.add(text("inetStateTrace", false, WifiMeasurementEntity::getInetStateTrace, WifiMeasurementEntity::setInetStateTrace));
    c.addAll(MeasurementColumns.<WifiMeasurementEntity>connMeasurement());
    return c;
  }

  @Override
  public Long create(final WifiMeasurementEntity item) {
    return table.insert(item);
  }

  @Override
  public List<Long> create(final List<WifiMeasurementEntity> items) {
    return table.insert(items);
  }

  @Override
  public Integer delete(final WifiMeasurementEntity item) {
    return table.delete(item);
  }

  @Override
  public Integer update(final WifiMeasurementEntity item) {
    return table.update(item);
  }

  @Override
  public void deleteEmpties() {
    // ifNull turns a NULL ssid into empty text, so one comparison removes rows whose ssid is NULL
    // or empty; getEmpties selects the same rows.
    table.execute("Delete from WifiMeasurement where ifNull(ssid, '') = ''");
  }

  @Override
  public void delete(final long id) {
    table.execute("delete from WifiMeasurement where id = ?", id);
  }

  @Override
  public void deleteAll() {
    table.execute("Delete from WifiMeasurement");
  }

  @Override
  public List<WifiMeasurementEntity> read() {
    return table.query("SELECT * FROM WifiMeasurement");
  }

  @Override
  public List<WifiMeasurementEntity> readDescending() {
    return table.query("SELECT * FROM WifiMeasurement order by id desc");
  }

  @Override
  public WifiMeasurementEntity read(final long id) {
    return table.querySingle("Select * from WifiMeasurement where id = ? Limit 1", id);
  }

  @Override
  public void delete(final BehaviorProcessedStatus status) {
    // Bound as the constant's name, matching how the processed column is written.
    table.execute("DELETE FROM WifiMeasurement where processed = ?", status.name());
  }

  @Override
  public WifiMeasurementEntity readSingle(final long key) {
    // Same lookup as read(id) without the explicit Limit. SQLite table names are case-insensitive,
    // so WiFiMeasurement names this table.
    return table.querySingle("select * from WiFiMeasurement where id = ?", key);
  }

  @Override
  public WifiMeasurementEntity getLastTemp() {
    // The subquery picks the largest id among temp rows. With no temp rows max gives NULL, and id
    // = NULL matches nothing, so no row comes back.
    return table.querySingle("select * from WifiMeasurement where id = (select max(id) from WifiMeasurement where tempEntry = 1 )");
  }

  @Override
  public void markRead(final long id, final boolean read, final long timeStamp) {
    table.execute("Update WifiMeasurement set read = ?, lastAction = ? where id = ?", read, timeStamp, id);
  }

  @Override
  public void markRead(final boolean read, final long timeStamp) {
    // There is no where clause, so every row is marked.
    table.execute("Update WifiMeasurement set read = ?, lastAction = ?", read, timeStamp);
  }

  @Override
  public void markSent(final long id, final boolean sent, final long timeStamp) {
    table.execute("Update WifiMeasurement set sent = ?, lastAction = ? where id = ?", sent, timeStamp, id);
  }

  @Override
  public void markProcessed(final long id, final BehaviorProcessedStatus processed, final long timeStamp, final String exceptionMessage) {
    table.execute("Update WifiMeasurement set processed = ?, lastAction = ?, exceptionMessage = ? where id = ?",
        processed.name(), timeStamp, exceptionMessage, id);
  }

  @Override
  public void markProcessedByTime(final long crTmLc, final BehaviorProcessedStatus processed, final long timeStamp, final String exceptionMessage) {
    // Matches by crTmLcl, so all rows created at that local time change together.
    table.execute("Update WifiMeasurement set processed = ?, lastAction = ?, exceptionMessage = ? where crTmLcl = ?",
        processed.name(), timeStamp, exceptionMessage, crTmLc);
  }

  @Override
  public void markWaitingBeforeTimestamp(final long maxTimestamp, final long newTimestamp, final BehaviorProcessedStatus newStatus) {
    // Rows last touched before maxTimestamp move to newStatus and get newTimestamp as lastAction.
    // With maxTimestamp 1000, a row at 999 changes and one at 1000 stays.
    table.execute("Update WifiMeasurement set processed = ?, lastAction = ? where lastAction < ?",
        newStatus.name(), newTimestamp, maxTimestamp);
  }

  @Override
  public void markDeleted(final long id, final long timeStamp) {
    // Soft delete: the row stays with deleted set to 1, while deleteTemps and delete(id) remove
    // rows.
    table.execute("Update WifiMeasurement set deleted = 1, lastAction = ? where id = ?", timeStamp, id);
  }

  @Override
  public void updateTInetState(final String ssid, final TInetState tInetState, final TInetState oldTInetState,
      final BehaviorProcessedStatus status, final BehaviorProcessedStatus currentStatus) {
    // Guarded transition: only rows with this stored ssid text whose state and status equal
    // oldTInetState and currentStatus change. Moved rows match a repeat call only if the new
    // values equal the old ones. lastAction is left as it was, unlike in the other status updates.
    table.execute("Update WifiMeasurement set tInetState = ?, processed = ? where ssid = ? and tInetState = ? and processed = ?",
        tInetState.name(), status.name(), ssid, oldTInetState.name(), currentStatus.name());
  }

  @Override
  public void recordHessianResult(final long crTmLc, final THesResult hessianResult, final long timeStamp, final String exceptionMessage) {
    table.execute("Update WifiMeasurement set hessianResult = ?, lastAction = ?, exceptionMessage = ? where crTmLcl = ?",
        hessianResult.name(), timeStamp, exceptionMessage, crTmLc);
  }

  @Override
  public void updateIdInIdTable(final long id, final long idInIdTable) {
    table.execute("Update WifiMeasurement set idInIdTable = ? where id = ?", idInIdTable, id);
  }

  @Override
  public int countTemps() {
    return table.queryInt("select count(*) from WifiMeasurement where tempEntry = 1");
  }

  @Override
  public int countNonTemps() {
    // tempEntry is written only as 0 or 1, so this count and countTemps together cover every row.
    return table.queryInt("select count(*) from WifiMeasurement where tempEntry = 0");
  }

  @Override
  public void deleteTemps() {
    table.execute("Delete from WifiMeasurement where tempEntry = 1");
  }

  @Override
  public void markDeletedTemps(final long timeStamp) {
    // Flags every temp row as deleted without removing it; deleteTemps removes them outright.
    table.execute("Update WifiMeasurement set deleted = 1, lastAction = ? where tempEntry = 1", timeStamp);
  }

  @Override
  public WifiMeasurementEntity readTemp() {
    // Sorting ids descending and keeping the first row yields the newest temp row.
    return table.querySingle("Select * from WifiMeasurement where tempEntry = 1 order by id desc Limit 1");
  }

  @Override
  public List<WifiMeasurementEntity> getEmpties() {
    // Uses the same condition as deleteEmpties, so reading these first shows exactly what
    // deleteEmpties would remove.
    return table.query("select * from WiFiMeasurement where ifNull(ssid, '') = ''");
  }

  /**
   * Returns an immutable empty list, since no extra converter classes are declared for this table.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
