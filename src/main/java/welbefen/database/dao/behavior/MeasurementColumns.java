/*
 * Builds the column definitions that the measurement DAOs hand to EntityTable. Each definition
 * pairs a column name, SQL type, NOT NULL flag and default with a writer that binds an entity
 * field into a statement and a reader that copies a cursor value back. The kind factories set the
 * storage form: integers and booleans as INTEGER, doubles as REAL, and strings, enum names and
 * converter JSON as TEXT. The set builders combine these kinds into lists, and connMeasurement
 * appends msrBase and then base. Each table thus gets its own columns, then the shared measurement
 * columns, then the status columns.
 */
package welbefen.database.dao.behavior;

import com.bratenor.hessian.THesResult;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TActiveModeType;
import com.bratenor.types.hes.TCandidateType;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TCrashState;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ObjLongConsumer;
import java.util.function.ToDoubleFunction;
import java.util.function.ToLongFunction;

import welbefen.database.converter.CellDataConvertor;
import welbefen.database.converter.CnrScanArrayConvertor;
import welbefen.database.converter.CnrScanConvertor;
import welbefen.database.converter.LocationAndAccuracyConvertor;
import welbefen.database.converter.OsVersionConvertor;
import welbefen.database.converter.SessionDataConvertor;
import welbefen.database.converter.WimaxDataConvertor;
import welbefen.database.dao.EntityTable.Column;
import welbefen.database.entity.MsrBaseEntity;
import welbefen.database.entity.behavior.BehaviorBaseEntity;
import welbefen.database.entity.behavior.ConnMeasurementEntity;
import welbefen.database.enums.BehaviorProcessedStatus;

/**
 * The columns of the measurement tables, as the entities define them: enums are stored by name,
 * nested objects as the JSON of their converters, booleans as 0 or 1. Boxed (nullable) fields map
 * to nullable columns.
 */
public final class MeasurementColumns {

  /**
   * Each converter is created once and captured by the lambdas of every column list built below,
   * across all DAOs.
   */
  private static final CnrScanArrayConvertor cnrScanArrayConvertor = new CnrScanArrayConvertor();
  private static final CnrScanConvertor cnrScanConvertor = new CnrScanConvertor();
  private static final CellDataConvertor cellDataConvertor = new CellDataConvertor();
  private static final LocationAndAccuracyConvertor locationConvertor = new LocationAndAccuracyConvertor();
  private static final OsVersionConvertor osVersionConvertor = new OsVersionConvertor();
  private static final SessionDataConvertor sessionDataConvertor = new SessionDataConvertor();
  private static final WimaxDataConvertor wimaxDataConvertor = new WimaxDataConvertor();

  private MeasurementColumns() {
  }

  // -----------------------------------------------------------------------------------------------
  // column kinds

  /** A non-null integer field (long, int, byte or boolean). */
  public static <E> Column<E> integer(String name, ToLongFunction<E> get, ObjLongConsumer<E> set) {
    // Passes null as the default, so the column gets no default value.
    return integer(name, null, get, set);
  }

  /**
   * Always NOT NULL and given no null handler. The value is bound with bindLong and read with
   * getLong, so callers supply the long conversion, for example mapping a boolean to 1 or 0.
   */
  public static <E> Column<E> integer(String name, String defaultValue, ToLongFunction<E> get, ObjLongConsumer<E> set) {
    return new Column<E>(name, "INTEGER", true, defaultValue,
        (stmt, i, e) -> stmt.bindLong(i, get.applyAsLong(e)),
        (c, i, e) -> set.accept(e, c.getLong(i)), null);
  }

  /**
   * REAL counterpart of integer: NOT NULL with no default, bound with bindDouble and read with
   * getDouble.
   */
  public static <E> Column<E> real(String name, ToDoubleFunction<E> get, ObjDoubleConsumer<E> set) {
    return new Column<E>(name, "REAL", true, null,
        (stmt, i, e) -> stmt.bindDouble(i, get.applyAsDouble(e)),
        (c, i, e) -> set.accept(e, c.getDouble(i)), null);
  }

  /** A nullable integer field; the setter gets the stored value, or null. */
  public static <E> Column<E> nullableInteger(String name, Function<E, ? extends Number> get, BiConsumer<E, Long> set) {
    // Nullable INTEGER column. A null boxed value is bound as SQL NULL and a present one is
    // widened through longValue, so Integer 7 and Byte 7 are both bound as 7. The last argument is
    // a handler that passes null to the setter, while the normal read path uses getLong.
    return new Column<E>(name, "INTEGER", false, null,
        (stmt, i, e) -> {
          Number value = get.apply(e);
          if (value == null) stmt.bindNull(i); else stmt.bindLong(i, value.longValue());
        },
        (c, i, e) -> set.accept(e, c.getLong(i)), e -> set.accept(e, null));
  }

  /**
   * TEXT column in which a null string is bound as SQL NULL. Only nullable columns get the handler
   * that passes null to the setter; for a NOT NULL column that argument is null. The default is
   * passed on unchanged, so it must already be written as SQL.
   */
  public static <E> Column<E> text(String name, boolean notNull, String defaultValue, Function<E, String> get, BiConsumer<E, String> set) {
    return new Column<E>(name, "TEXT", notNull, defaultValue,
        (stmt, i, e) -> {
          String value = get.apply(e);
          if (value == null) stmt.bindNull(i); else stmt.bindString(i, value);
        },
        (c, i, e) -> set.accept(e, c.getString(i)), notNull ? null : e -> set.accept(e, null));
  }

  /**
   * Same as the five-argument form, with no default.
   */
  public static <E> Column<E> text(String name, boolean notNull, Function<E, String> get, BiConsumer<E, String> set) {
    return text(name, notNull, null, get, set);
  }

  /** An enum stored by its constant's name. */
  public static <E, X extends Enum<X>> Column<E> enumeration(String name, boolean notNull, Class<X> type, Function<E, X> get, BiConsumer<E, X> set) {
    // Stores name() rather than the ordinal, so reordering an enum's constants keeps old rows
    // readable, but renaming one does not: Enum.valueOf throws IllegalArgumentException on a
    // stored name that is no longer a constant. A null enum value becomes SQL NULL and reads back
    // as null.
    return text(name, notNull, e -> {
      X value = get.apply(e);
      return value == null ? null : value.name();
    }, (e, s) -> set.accept(e, s == null ? null : Enum.valueOf(type, s)));
  }

  /** A nested object kept as the JSON text of its converter; a NULL column reads as null. */
  public static <E, X> Column<E> json(String name, boolean notNull, Function<E, String> toJson, Function<String, X> parse, BiConsumer<E, X> set) {
    // toJson takes the whole entity and returns text, and a null result is bound as NULL. On read,
    // parsing is skipped for a NULL column, so parse never receives null.
    return text(name, notNull, toJson, (e, s) -> set.accept(e, s == null ? null : parse.apply(s)));
  }

  // -----------------------------------------------------------------------------------------------
  // column sets

  /** The status columns every behaviour table has. */
  public static <E extends BehaviorBaseEntity> List<Column<E>> base() {
    // Booleans are written as 1 or 0 and read back as true for any non-zero value, so a stored 2
    // also reads as true. processed is NOT NULL and hessianResult is nullable. The DAOs' mark,
    // count and delete statements update and filter on these columns.
    List<Column<E>> c = new ArrayList<Column<E>>();
    c.add(integer("read", e -> e.getRead() ? 1 : 0, (e, v) -> e.setRead(v != 0)));
    c.add(enumeration("processed", true, BehaviorProcessedStatus.class, E::getProcessed, E::setProcessed));
    c.add(enumeration("hessianResult", false, THesResult.class, E::getHessianResult, E::setHessianResult));
    c.add(integer("sent", e -> e.getSent() ? 1 : 0, (e, v) -> e.setSent(v != 0)));
    c.add(integer("deleted", e -> e.getDeleted() ? 1 : 0, (e, v) -> e.setDeleted(v != 0)));
    c.add(integer("tempEntry", e -> e.getTempEntry() ? 1 : 0, (e, v) -> e.setTempEntry(v != 0)));
    c.add(integer("lastAction", E::getLastAction, E::setLastAction));
    // Unlike the other status integers, idInIdTable declares a default of 0.
    c.add(integer("idInIdTable", "0", E::getIdInIdTable, E::setIdInIdTable));
    // The default is raw SQL, hence the inner quotes: it is a string literal, not a bare token.
    c.add(text("exceptionMessage", true, "''", E::getExceptionMessage, E::setExceptionMessage));
    return c;
  }

  /** The common measurement columns, all nullable. */
  public static <E extends MsrBaseEntity> List<Column<E>> msrBase() {
    // Every column here is nullable. Boxed numbers go through nullableInteger, and strings, enums
    // and JSON go through text with notNull false, so unset entity fields round-trip as nulls.
    List<Column<E>> c = new ArrayList<Column<E>>();
    c.add(json("apList", false, e -> cnrScanArrayConvertor.listToJsonString(e.getApList()), cnrScanArrayConvertor::jsonStringToList, E::setApList));
    c.add(nullableInteger("batteryChargingDuration", E::getBatteryChargingDuration, E::setBatteryChargingDuration));
    c.add(nullableInteger("batteryChargingStartTime", E::getBatteryChargingStartTime, E::setBatteryChargingStartTime));
    // The setter receives a Long, so narrower boxed fields are converted with byteValue or
    // intValue after the null check. byteValue keeps the low eight bits, so 300 would become 44.
    c.add(nullableInteger("batteryPercentBegin", E::getBatteryPercentBegin, (e, v) -> e.setBatteryPercentBegin(v == null ? null : v.byteValue())));
    c.add(nullableInteger("batteryPercentEnd", E::getBatteryPercentEnd, (e, v) -> e.setBatteryPercentEnd(v == null ? null : v.byteValue())));
    c.add(nullableInteger("bgFetchCount", E::getBgFetchCount, (e, v) -> e.setBgFetchCount(v == null ? null : v.intValue())));
    c.add(nullableInteger("candidatesWiFi", E::getCandidatesWiFi, (e, v) -> e.setCandidatesWiFi(v == null ? null : v.byteValue())));
    c.add(json("cellData", false, e -> cellDataConvertor.fromCellData(e.getCellData()), cellDataConvertor::toCellData, E::setCellData));
    c.add(nullableInteger("connectionId", E::getConnectionId, E::setConnectionId));
    c.add(enumeration("connFilter", false, TConnFilter.class, E::getConnFilter, E::setConnFilter));
    c.add(enumeration("connMode", false, TConnMode.class, E::getConnMode, E::setConnMode));
    c.add(enumeration("crashState", false, TCrashState.class, E::getCrashState, E::setCrashState));
    // crTmLcl is the column that the DAOs' markProcessedByTime and recordHessianResult statements
    // match on.
    c.add(nullableInteger("crTmLcl", E::getCrTmLcl, E::setCrTmLcl));
    c.add(nullableInteger("crTmSrvr", E::getCrTmSrvr, E::setCrTmSrvr));
    c.add(nullableInteger("crTmUtc", E::getCrTmUtc, E::setCrTmUtc));
    c.add(nullableInteger("distance", E::getDistance, (e, v) -> e.setDistance(v == null ? null : v.intValue())));
    c.add(nullableInteger("duration", E::getDuration, E::setDuration));
    c.add(nullableInteger("group", E::getGroup, (e, v) -> e.setGroup(v == null ? null : v.intValue())));
    c.add(text("groups", false, E::getGroups, E::setGroups));
    c.add(text("hostedAppPkgName", false, E::getHostedAppPkgName, E::setHostedAppPkgName));
    c.add(nullableInteger("hostedAppVersion", E::getHostedAppVersion, E::setHostedAppVersion));
    // Both location columns share one converter; the getter called in each lambda decides which
    // entity field is written.
    c.add(json("location", false, e -> locationConvertor.fromLocationAndAccuracy(e.getLocation()), locationConvertor::toLocationAndAccuracy, E::setLocation));
    c.add(json("locationForDistanceCalculation", false, e -> locationConvertor.fromLocationAndAccuracy(e.getLocationForDistanceCalculation()),
        locationConvertor::toLocationAndAccuracy, E::setLocationForDistanceCalculation));
    c.add(nullableInteger("locChangeCount", E::getLocChangeCount, (e, v) -> e.setLocChangeCount(v == null ? null : v.intValue())));
    c.add(text("mMeasurementName", false, E::getMMeasurementName, E::setMMeasurementName));
    c.add(json("osVersion", false, e -> osVersionConvertor.fromOsVersion(e.getOsVersion()), osVersionConvertor::toOsVersion, E::setOsVersion));
    c.add(nullableInteger("parentConnId", E::getParentConnId, E::setParentConnId));
    c.add(nullableInteger("permsBitFlag", E::getPermsBitFlag, E::setPermsBitFlag));
    c.add(nullableInteger("provId", E::getProvId, (e, v) -> e.setProvId(v == null ? null : v.intValue())));
    c.add(json("sessionData", false, e -> sessionDataConvertor.fromSessionData(e.getSessionData()), sessionDataConvertor::toSessionData, E::setSessionData));
    c.add(enumeration("sessType", false, TSessType.class, E::getSessType, E::setSessType));
    c.add(nullableInteger("wefiVersion", E::getWefiVersion, E::setWefiVersion));
    c.add(enumeration("wifiAround", false, TWiFiAroundType.class, E::getWifiAround, E::setWifiAround));
    c.add(enumeration("wifiState", false, TWiFiStateType.class, E::getWifiState, E::setWifiState));
    c.add(json("wimaxData", false, e -> wimaxDataConvertor.fromWimaxData(e.getWimaxData()), wimaxDataConvertor::toWimaxData, E::setWimaxData));
    return c;
  }

  /** The connection measurement columns, then the common measurement and status columns. */
  public static <E extends ConnMeasurementEntity> List<Column<E>> connMeasurement() {
    // Unlike msrBase, most columns here are NOT NULL primitives built with integer and real; only
    // the enum and JSON columns are nullable.
    List<Column<E>> c = new ArrayList<Column<E>>();
    c.add(enumeration("activeMode", false, TActiveModeType.class, E::getActiveMode, E::setActiveMode));
    // The getter widens int to long for binding, and the setter casts back with (int), which keeps
    // the low 32 bits.
    c.add(integer("avgLinkSpeed", E::getAvgLinkSpeed, (e, v) -> e.setAvgLinkSpeed((int) v)));
    c.add(integer("avgRssi", E::getAvgRssi, (e, v) -> e.setAvgRssi((int) v)));
    c.add(json("bestCandidateGradeCnr", false, e -> cnrScanConvertor.cnrScanToJsonString(e.getBestCandidateGradeCnr()),
        cnrScanConvertor::jsonStringToCnrScan, E::setBestCandidateGradeCnr));
    c.add(enumeration("bestCandidateType", false, TCandidateType.class, E::getBestCandidateType, E::setBestCandidateType));
    c.add(integer("bw", E::getBw, (e, v) -> e.setBw((int) v)));
    c.add(real("capexTrafficCost", E::getCapexTrafficCost, E::setCapexTrafficCost));
    c.add(integer("connectedGrade", E::getConnectedGrade, (e, v) -> e.setConnectedGrade((int) v)));
    // Declared with a default of 0, unlike the other boolean columns here, which have no default.
    c.add(integer("createExtraVirtualSessions", "0", e -> e.getCreateExtraVirtualSessions() ? 1 : 0, (e, v) -> e.setCreateExtraVirtualSessions(v != 0)));
    c.add(integer("curRssi", E::getCurRssi, (e, v) -> e.setCurRssi((int) v)));
    c.add(integer("deviceSupports5g", e -> e.getDeviceSupports5g() ? 1 : 0, (e, v) -> e.setDeviceSupports5g(v != 0)));
    // The (byte) cast wraps values outside -128..127, so a stored 200 reads back as -56.
    c.add(integer("disconnectReason", E::getDisconnectReason, (e, v) -> e.setDisconnectReason((byte) v)));
    // Long fields pass straight through as method references, because their getters and setters
    // already match the long forms.
    c.add(integer("endAbsRx", E::getEndAbsRx, E::setEndAbsRx));
    c.add(integer("endAbsTx", E::getEndAbsTx, E::setEndAbsTx));
    c.add(integer("exitBer", E::getExitBer, (e, v) -> e.setExitBer((int) v)));
    c.add(integer("exitEcio", E::getExitEcio, (e, v) -> e.setExitEcio((int) v)));
    c.add(integer("exitLinkSpeed", E::getExitLinkSpeed, (e, v) -> e.setExitLinkSpeed((int) v)));
    c.add(integer("ignoreThis", e -> e.getIgnoreThis() ? 1 : 0, (e, v) -> e.setIgnoreThis(v != 0)));
    c.add(integer("incRx", E::getIncRx, E::setIncRx));
    c.add(integer("incTx", E::getIncTx, E::setIncTx));
    c.add(integer("latency", E::getLatency, (e, v) -> e.setLatency((int) v)));
    c.add(integer("maxBer", E::getMaxBer, (e, v) -> e.setMaxBer((int) v)));
    c.add(integer("maxLinkSpeed", E::getMaxLinkSpeed, (e, v) -> e.setMaxLinkSpeed((int) v)));
    c.add(integer("maxRssi", E::getMaxRssi, (e, v) -> e.setMaxRssi((int) v)));
    c.add(integer("maxRxThrpt", E::getMaxRxThrpt, E::setMaxRxThrpt));
    c.add(integer("maxRxThrptBytes", E::getMaxRxThrptBytes, E::setMaxRxThrptBytes));
    c.add(integer("maxTxThrpt", E::getMaxTxThrpt, E::setMaxTxThrpt));
    c.add(integer("maxTxThrptBytes", E::getMaxTxThrptBytes, E::setMaxTxThrptBytes));
    c.add(real("mCapex", E::getMCapex, E::setMCapex));
    c.add(integer("minEcio", E::getMinEcio, (e, v) -> e.setMinEcio((int) v)));
    c.add(integer("minLinkSpeed", E::getMinLinkSpeed, (e, v) -> e.setMinLinkSpeed((int) v)));
    c.add(integer("minRssi", E::getMinRssi, (e, v) -> e.setMinRssi((int) v)));
    c.add(real("mOpex", E::getMOpex, E::setMOpex));
    c.add(integer("mvalidRssiFound", e -> e.getMvalidRssiFound() ? 1 : 0, (e, v) -> e.setMvalidRssiFound(v != 0)));
    c.add(integer("mVirtual", e -> e.getMVirtual() ? 1 : 0, (e, v) -> e.setMVirtual(v != 0)));
    c.add(integer("negDeltaRx", E::getNegDeltaRx, E::setNegDeltaRx));
    c.add(integer("negDeltaTx", E::getNegDeltaTx, E::setNegDeltaTx));
    c.add(real("opexTrafficCost", E::getOpexTrafficCost, E::setOpexTrafficCost));
    c.add(integer("opnNetworkId", E::getOpnNetworkId, (e, v) -> e.setOpnNetworkId((int) v)));
    c.add(integer("posDeltaRx", E::getPosDeltaRx, E::setPosDeltaRx));
    c.add(integer("posDeltaTx", E::getPosDeltaTx, E::setPosDeltaTx));
    c.add(integer("rx", E::getRx, E::setRx));
    c.add(integer("startAbsRx", E::getStartAbsRx, E::setStartAbsRx));
    c.add(integer("startAbsTx", E::getStartAbsTx, E::setStartAbsTx));
    c.add(integer("startBer", E::getStartBer, (e, v) -> e.setStartBer((int) v)));
    c.add(integer("startEcio", E::getStartEcio, (e, v) -> e.setStartEcio((int) v)));
    c.add(integer("startLinkSpeed", E::getStartLinkSpeed, (e, v) -> e.setStartLinkSpeed((int) v)));
    c.add(integer("startRssi", E::getStartRssi, (e, v) -> e.setStartRssi((int) v)));
    c.add(integer("thrptTimeMilli", E::getThrptTimeMilli, E::setThrptTimeMilli));
    c.add(enumeration("tInetState", false, TInetState.class, E::getTInetState, E::setTInetState));
    c.add(integer("tx", E::getTx, E::setTx));
    c.add(integer("usedApi", E::getUsedApi, (e, v) -> e.setUsedApi((int) v)));
    c.add(integer("wAvgLatency", E::getWAvgLatency, (e, v) -> e.setWAvgLatency((int) v)));
    c.add(integer("wAvgRxThrpt", E::getWAvgRxThrpt, E::setWAvgRxThrpt));
    c.add(integer("wAvgTxThrpt", E::getWAvgTxThrpt, E::setWAvgTxThrpt));
    c.add(integer("wefiEngRx", E::getWefiEngRx, E::setWefiEngRx));
    c.add(integer("wefiEngTx", E::getWefiEngTx, E::setWefiEngTx));
    c.add(integer("wefiRx", E::getWefiRx, E::setWefiRx));
    c.add(integer("wefiTx", E::getWefiTx, E::setWefiTx));
    // Appended after the connection columns, with the status columns last. Each call builds new
    // Column objects, so no column instance is shared between tables.
    c.addAll(MeasurementColumns.<E>msrBase());
    c.addAll(MeasurementColumns.<E>base());
    return c;
  }
}
