/*
 * Converts CellMeasurementEntity to and from JSON objects through Moshi, with one JSON key per
 * entity property and one child adapter per property type, each fetched once from the Moshi
 * instance when the adapter is built. fromJson reads keys in any order into local variables. A bit
 * mask records which of the seven constructor parameters appeared, and per-property flags record
 * which nullable properties appeared. It then builds the entity, either by calling the constructor
 * directly or, when some constructor arguments are missing, through a cached reflective
 * constructor that fills in their defaults, and afterwards assigns every other property it read.
 * toJson writes all properties in one fixed order under the same key names that fromJson accepts,
 * and the cached constructor is the adapter's only mutable state.
 */
package welbefen.database.entity.behavior

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.bratenor.hessian.THesResult
import com.bratenor.types.TConnMode
import com.bratenor.types.hes.TActiveModeType
import com.bratenor.types.hes.TCandidateType
import com.bratenor.types.hes.TCellSubTech
import com.bratenor.types.hes.TCellTech
import com.bratenor.types.hes.TConnFilter
import com.bratenor.types.hes.TCrashState
import com.bratenor.types.hes.TInetState
import com.bratenor.types.hes.TSessType
import com.bratenor.types.hes.TWiFiAroundType
import com.bratenor.types.hes.TWiFiStateType
import java.lang.reflect.Constructor
import welbefen.database.enums.BehaviorProcessedStatus
import wefi.cl.CellData
import wefi.cl.CellSubTechData
import wefi.cl.CnrScan
import wefi.cl.LocationAndAccuracy
import wefi.cl.OsVersion
import wefi.cl.SessionData
import wefi.cl.WimaxData

/**
 * Build this with the Moshi instance that will serve it, because every child adapter below is
 * resolved from that instance in the property initializers. Moshi throws during construction if
 * any property type has no adapter, so a missing adapter shows up when this adapter is created,
 * not on the first read.
 */
public class CellMeasurementEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<CellMeasurementEntity>() {
  /**
   * The capacity 43 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(",
   * 21 for the entity name and one for the closing parenthesis.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("CellMeasurementEntity").append(')') }

  /**
   * selectName returns the position of a key in this list, and fromJson's when branches use those
   * positions. For example, "id" at position 0 goes to branch 0 and "tempEntry" at position 109
   * goes to branch 109. Inserting, removing or reordering a key shifts every later branch, so
   * fromJson must change with it. The first seven keys are the constructor parameters tracked by
   * bits 0 to 6 of mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "cellSubTech", "cellSubTechDataMap", "cellTech",
      "cellTechChanged", "mobileHs", "telephonyDisplayInfo", "activeMode", "avgLinkSpeed",
      "avgRssi", "bestCandidateGradeCnr", "bestCandidateType", "bw", "capexTrafficCost",
      "connectedGrade", "createExtraVirtualSessions", "curRssi", "deviceSupports5g",
      "disconnectReason", "endAbsRx", "endAbsTx", "exitBer", "exitEcio", "exitLinkSpeed",
      "ignoreThis", "incRx", "incTx", "latency", "mCapex", "mOpex", "mVirtual", "maxBer",
      "maxLinkSpeed", "maxRssi", "maxRxThrpt", "maxRxThrptBytes", "maxTxThrpt", "maxTxThrptBytes",
      "minEcio", "minLinkSpeed", "minRssi", "mvalidRssiFound", "negDeltaRx", "negDeltaTx",
      "opexTrafficCost", "opnNetworkId", "posDeltaRx", "posDeltaTx", "rx", "startAbsRx",
      "startAbsTx", "startBer", "startEcio", "startLinkSpeed", "startRssi", "tInetState",
      "thrptTimeMilli", "tx", "usedApi", "wAvgLatency", "wAvgRxThrpt", "wAvgTxThrpt", "wefiEngRx",
      "wefiEngTx", "wefiRx", "wefiTx", "apList", "batteryChargingDuration",
      "batteryChargingStartTime", "batteryPercentBegin", "batteryPercentEnd", "bgFetchCount",
      "candidatesWiFi", "cellData", "connFilter", "connMode", "connectionId", "crTmLcl", "crTmSrvr",
      "crTmUtc", "crashState", "distance", "duration", "group", "groups", "hostedAppPkgName",
      "hostedAppVersion", "locChangeCount", "location", "locationForDistanceCalculation",
      "mMeasurementName", "osVersion", "parentConnId", "permsBitFlag", "provId", "sessType",
      "sessionData", "wefiVersion", "wifiAround", "wifiState", "wimaxData", "deleted",
      "exceptionMessage", "hessianResult", "idInIdTable", "lastAction", "processed", "read", "sent",
      "tempEntry")

  /**
   * A non-null adapter looked up with the primitive long class. It serves id and every other
   * non-null Long property. The third argument only names the property in Moshi's error messages,
   * so reusing the adapter for other keys does not change how it reads or writes.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * The non-null enum adapter for the cellSubTech constructor parameter. fromJson throws if it
   * yields null, so that parameter is never given a null value.
   */
  private val tCellSubTechAdapter: JsonAdapter<TCellSubTech> =
      moshi.adapter(TCellSubTech::class.java, emptySet(), "cellSubTech")

  /**
   * The type is built as a parameterized Map with boxed Integer keys, because a generic type
   * argument cannot be the primitive int. The reflective constructor lookup later names only the
   * raw Map class, since the type arguments are erased.
   */
  private val mapOfIntCellSubTechDataAdapter: JsonAdapter<Map<Int, CellSubTechData>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Integer::class.javaObjectType,
      CellSubTechData::class.java), emptySet(), "cellSubTechDataMap")

  /**
   * The non-null adapter for cellTech, the fourth constructor parameter.
   */
  private val tCellTechAdapter: JsonAdapter<TCellTech> =
      moshi.adapter(TCellTech::class.java, emptySet(), "cellTech")

  /**
   * Shared by cellTechChanged, telephonyDisplayInfo and every non-null Int property outside the
   * constructor, such as avgLinkSpeed, bw and the RSSI fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "cellTechChanged")

  /**
   * Shared by mobileHs, which is a constructor parameter, and disconnectReason, which is assigned
   * after construction.
   */
  private val byteAdapter: JsonAdapter<Byte> = moshi.adapter(Byte::class.java, emptySet(),
      "mobileHs")

  /**
   * It is declared with a nullable type so that fromJson can store a null result as a real value
   * instead of rejecting it, as it does with the non-null adapters.
   */
  private val nullableTActiveModeTypeAdapter: JsonAdapter<TActiveModeType?> =
      moshi.adapter(TActiveModeType::class.java, emptySet(), "activeMode")

  /**
   * Also used in toJson for bestCandidateGradeCnr. The list form for apList is a separate adapter,
   * built from a parameterized List type.
   */
  private val nullableCnrScanAdapter: JsonAdapter<CnrScan?> = moshi.adapter(CnrScan::class.java,
      emptySet(), "bestCandidateGradeCnr")

  private val nullableTCandidateTypeAdapter: JsonAdapter<TCandidateType?> =
      moshi.adapter(TCandidateType::class.java, emptySet(), "bestCandidateType")

  /**
   * Shared by every non-null Double property: capexTrafficCost, mCapex, mOpex and opexTrafficCost.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "capexTrafficCost")

  /**
   * Shared by every non-null Boolean property, from createExtraVirtualSessions through the
   * trailing deleted, read, sent and tempEntry flags.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "createExtraVirtualSessions")

  private val nullableTInetStateAdapter: JsonAdapter<TInetState?> =
      moshi.adapter(TInetState::class.java, emptySet(), "tInetState")

  /**
   * Built from List parameterized with CnrScan, so each element is read and written by Moshi's
   * CnrScan adapter.
   */
  private val nullableListOfCnrScanAdapter: JsonAdapter<List<CnrScan>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CnrScan::class.java), emptySet(),
      "apList")

  /**
   * Looked up with the boxed Long class, unlike longAdapter's primitive class, which is how the
   * two forms are requested from Moshi. It serves the nullable Long properties, such as
   * connectionId, the crTm timestamps and duration.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "batteryChargingDuration")

  /**
   * The boxed-Byte counterpart of byteAdapter, used for batteryPercentBegin, batteryPercentEnd and
   * candidatesWiFi.
   */
  private val nullableByteAdapter: JsonAdapter<Byte?> = moshi.adapter(Byte::class.javaObjectType,
      emptySet(), "batteryPercentBegin")

  /**
   * The boxed-Int counterpart of intAdapter, used for bgFetchCount, distance, group,
   * locChangeCount and provId.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "bgFetchCount")

  private val nullableCellDataAdapter: JsonAdapter<CellData?> =
      moshi.adapter(CellData::class.java, emptySet(), "cellData")

  private val nullableTConnFilterAdapter: JsonAdapter<TConnFilter?> =
      moshi.adapter(TConnFilter::class.java, emptySet(), "connFilter")

  private val nullableTConnModeAdapter: JsonAdapter<TConnMode?> =
      moshi.adapter(TConnMode::class.java, emptySet(), "connMode")

  private val nullableTCrashStateAdapter: JsonAdapter<TCrashState?> =
      moshi.adapter(TCrashState::class.java, emptySet(), "crashState")

  /**
   * The same String lookup as stringAdapter, declared nullable so that groups, hostedAppPkgName
   * and mMeasurementName can hold null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "groups")

  /**
   * One adapter serves both location and locationForDistanceCalculation.
   */
  private val nullableLocationAndAccuracyAdapter: JsonAdapter<LocationAndAccuracy?> =
      moshi.adapter(LocationAndAccuracy::class.java, emptySet(), "location")

  private val nullableOsVersionAdapter: JsonAdapter<OsVersion?> =
      moshi.adapter(OsVersion::class.java, emptySet(), "osVersion")

  private val nullableTSessTypeAdapter: JsonAdapter<TSessType?> =
      moshi.adapter(TSessType::class.java, emptySet(), "sessType")

  private val nullableSessionDataAdapter: JsonAdapter<SessionData?> =
      moshi.adapter(SessionData::class.java, emptySet(), "sessionData")

  private val nullableTWiFiAroundTypeAdapter: JsonAdapter<TWiFiAroundType?> =
      moshi.adapter(TWiFiAroundType::class.java, emptySet(), "wifiAround")

  private val nullableTWiFiStateTypeAdapter: JsonAdapter<TWiFiStateType?> =
      moshi.adapter(TWiFiStateType::class.java, emptySet(), "wifiState")

  private val nullableWimaxDataAdapter: JsonAdapter<WimaxData?> =
      moshi.adapter(WimaxData::class.java, emptySet(), "wimaxData")

  /**
   * The same lookup as nullableStringAdapter, but fromJson treats a null result for
   * exceptionMessage as an error and does not store it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "exceptionMessage")

  /**
   * hessianResult is the only nullable property among the trailing bookkeeping fields, so it is
   * the only one there with a presence flag in fromJson.
   */
  private val nullableTHesResultAdapter: JsonAdapter<THesResult?> =
      moshi.adapter(THesResult::class.java, emptySet(), "hessianResult")

  /**
   * The non-null enum adapter for processed. A JSON null for that key is rejected in fromJson.
   */
  private val behaviorProcessedStatusAdapter: JsonAdapter<BehaviorProcessedStatus> =
      moshi.adapter(BehaviorProcessedStatus::class.java, emptySet(), "processed")

  @Volatile
  private var constructorRef: Constructor<CellMeasurementEntity>? = null

  /**
   * Reads one JSON object and returns a new entity. It does not return null and does not accept a
   * null token in place of the object. Key order does not matter, keys not in options are skipped,
   * and a repeated key keeps its last value. Example: {} leaves mask0 at -1, takes the reflective
   * branch with every constructor default, and assigns nothing afterwards.
   */
  public override fun fromJson(reader: JsonReader): CellMeasurementEntity {
    // The primitive constructor parameters (id, cellTechChanged, mobileHs and
    // telephonyDisplayInfo) start at 0 rather than null. On the reflective path they are unboxed
    // into primitive parameter slots, and the zeros are ignored there while their mask bit is
    // still set.
    var id: Long? = 0
    // Object-typed constructor parameters start as null, which the reflective constructor accepts
    // for them because their set mask bits make it use its own defaults.
    var cellSubTech: TCellSubTech? = null
    var cellSubTechDataMap: Map<Int, CellSubTechData>? = null
    var cellTech: TCellTech? = null
    var cellTechChanged: Int? = 0
    var mobileHs: Byte? = 0
    var telephonyDisplayInfo: Int? = 0
    var activeMode: TActiveModeType? = null
    // Each Set flag belongs to a nullable property. The flag tells an absent key, which keeps the
    // entity's own value, apart from an explicit JSON null, which overwrites that value with null.
    // For example, {"activeMode":null} sets this flag, and afterwards activeMode is null.
    var activeModeSet: Boolean = false
    // Non-null properties outside the constructor have no flag. Their adapters' null results are
    // rejected, so a local that is still null can only mean the key was absent.
    var avgLinkSpeed: Int? = null
    var avgRssi: Int? = null
    var bestCandidateGradeCnr: CnrScan? = null
    var bestCandidateGradeCnrSet: Boolean = false
    var bestCandidateType: TCandidateType? = null
    var bestCandidateTypeSet: Boolean = false
    var bw: Int? = null
    var capexTrafficCost: Double? = null
    var connectedGrade: Int? = null
    var createExtraVirtualSessions: Boolean? = null
    var curRssi: Int? = null
    var deviceSupports5g: Boolean? = null
    var disconnectReason: Byte? = null
    var endAbsRx: Long? = null
    var endAbsTx: Long? = null
    var exitBer: Int? = null
    var exitEcio: Int? = null
    var exitLinkSpeed: Int? = null
    var ignoreThis: Boolean? = null
    var incRx: Long? = null
    var incTx: Long? = null
    var latency: Int? = null
    var mCapex: Double? = null
    var mOpex: Double? = null
    var mVirtual: Boolean? = null
    var maxBer: Int? = null
    var maxLinkSpeed: Int? = null
    var maxRssi: Int? = null
    var maxRxThrpt: Long? = null
    var maxRxThrptBytes: Long? = null
    var maxTxThrpt: Long? = null
    var maxTxThrptBytes: Long? = null
    var minEcio: Int? = null
    var minLinkSpeed: Int? = null
    var minRssi: Int? = null
    var mvalidRssiFound: Boolean? = null
    var negDeltaRx: Long? = null
    var negDeltaTx: Long? = null
    var opexTrafficCost: Double? = null
    var opnNetworkId: Int? = null
    var posDeltaRx: Long? = null
    var posDeltaTx: Long? = null
    var rx: Long? = null
    var startAbsRx: Long? = null
    var startAbsTx: Long? = null
    var startBer: Int? = null
    var startEcio: Int? = null
    var startLinkSpeed: Int? = null
    var startRssi: Int? = null
    var tInetState: TInetState? = null
    var tInetStateSet: Boolean = false
    var thrptTimeMilli: Long? = null
    var tx: Long? = null
    var usedApi: Int? = null
    var wAvgLatency: Int? = null
    var wAvgRxThrpt: Long? = null
    var wAvgTxThrpt: Long? = null
    var wefiEngRx: Long? = null
    var wefiEngTx: Long? = null
    var wefiRx: Long? = null
    var wefiTx: Long? = null
    var apList: List<CnrScan>? = null
    var apListSet: Boolean = false
    var batteryChargingDuration: Long? = null
    var batteryChargingDurationSet: Boolean = false
    var batteryChargingStartTime: Long? = null
    var batteryChargingStartTimeSet: Boolean = false
    var batteryPercentBegin: Byte? = null
    var batteryPercentBeginSet: Boolean = false
    var batteryPercentEnd: Byte? = null
    var batteryPercentEndSet: Boolean = false
    var bgFetchCount: Int? = null
    var bgFetchCountSet: Boolean = false
    var candidatesWiFi: Byte? = null
    var candidatesWiFiSet: Boolean = false
    var cellData: CellData? = null
    var cellDataSet: Boolean = false
    var connFilter: TConnFilter? = null
    var connFilterSet: Boolean = false
    var connMode: TConnMode? = null
    var connModeSet: Boolean = false
    var connectionId: Long? = null
    var connectionIdSet: Boolean = false
    var crTmLcl: Long? = null
    var crTmLclSet: Boolean = false
    var crTmSrvr: Long? = null
    var crTmSrvrSet: Boolean = false
    var crTmUtc: Long? = null
    var crTmUtcSet: Boolean = false
    var crashState: TCrashState? = null
    var crashStateSet: Boolean = false
    var distance: Int? = null
    var distanceSet: Boolean = false
    var duration: Long? = null
    var durationSet: Boolean = false
    var group: Int? = null
    var groupSet: Boolean = false
    var groups: String? = null
    var groupsSet: Boolean = false
    var hostedAppPkgName: String? = null
    var hostedAppPkgNameSet: Boolean = false
    var hostedAppVersion: Long? = null
    var hostedAppVersionSet: Boolean = false
    var locChangeCount: Int? = null
    var locChangeCountSet: Boolean = false
    var location: LocationAndAccuracy? = null
    var locationSet: Boolean = false
    var locationForDistanceCalculation: LocationAndAccuracy? = null
    var locationForDistanceCalculationSet: Boolean = false
    var mMeasurementName: String? = null
    var mMeasurementNameSet: Boolean = false
    var osVersion: OsVersion? = null
    var osVersionSet: Boolean = false
    var parentConnId: Long? = null
    var parentConnIdSet: Boolean = false
    var permsBitFlag: Long? = null
    var permsBitFlagSet: Boolean = false
    var provId: Int? = null
    var provIdSet: Boolean = false
    var sessType: TSessType? = null
    var sessTypeSet: Boolean = false
    var sessionData: SessionData? = null
    var sessionDataSet: Boolean = false
    var wefiVersion: Long? = null
    var wefiVersionSet: Boolean = false
    var wifiAround: TWiFiAroundType? = null
    var wifiAroundSet: Boolean = false
    var wifiState: TWiFiStateType? = null
    var wifiStateSet: Boolean = false
    var wimaxData: WimaxData? = null
    var wimaxDataSet: Boolean = false
    // This tail follows the same two rules: non-null properties use a null local to mean absent,
    // and hessianResult has a presence flag.
    var deleted: Boolean? = null
    var exceptionMessage: String? = null
    var hessianResult: THesResult? = null
    var hessianResultSet: Boolean = false
    var idInIdTable: Long? = null
    var lastAction: Long? = null
    var processed: BehaviorProcessedStatus? = null
    var read: Boolean? = null
    var sent: Boolean? = null
    var tempEntry: Boolean? = null
    // -1 has all 32 bits set. To the reflective constructor, a set bit means "use the default" for
    // the parameter at that position. Reading each of the first seven keys clears its bit, and
    // bits 7 to 31 are never cleared.
    var mask0 = -1
    // Throws if the next token is not the start of an object, so a JSON array, string or null
    // token fails before any property is read.
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the key's position in options, or -1 for a name that is not in the list. Each
      // branch must read exactly one value so that the reader stays aligned for the next name.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for id fails through Util.unexpectedNull, which names the property and the
          // reader's path, instead of falling back to the default.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          // (1 shl 0).inv() has every bit set except bit 0, so the AND clears only id's bit: -1
          // becomes -2 (0xFFFFFFFE). A repeated "id" key clears the same bit again and has no
          // further effect.
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          cellSubTech = tCellSubTechAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("cellSubTech", "cellSubTech", reader)
          // Clearing bit 1 (value 2) after id leaves 0xFFFFFFFC.
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          cellSubTechDataMap = mapOfIntCellSubTechDataAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("cellSubTechDataMap", "cellSubTechDataMap", reader)
          // Bit 2 (value 4). Reading the map also reads every nested CellSubTechData value.
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          cellTech = tCellTechAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("cellTech", "cellTech", reader)
          // Bit 3 (value 8). For example, with only id and cellTech read, mask0 is -1 with bits 0
          // and 3 cleared, which is 0xFFFFFFF6.
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          cellTechChanged = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("cellTechChanged", "cellTechChanged", reader)
          // Bit 4 (value 16) marks cellTechChanged as supplied.
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          mobileHs = byteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mobileHs",
              "mobileHs", reader)
          // Bit 5 (value 32). A value outside the Byte range is rejected by the byte adapter, not
          // truncated.
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          telephonyDisplayInfo = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "telephonyDisplayInfo", "telephonyDisplayInfo", reader)
          // Bit 6 (value 64) is the last constructor bit. Once bits 0 to 6 are all clear, mask0
          // equals 0xFFFFFF80, the value tested after the loop.
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          // The value is stored even when it is null, and the flag alone records that the key was
          // present.
          activeMode = nullableTActiveModeTypeAdapter.fromJson(reader)
          activeModeSet = true
        }
        8 -> {
          // Not a constructor parameter, so no mask bit changes. The value is applied to the
          // entity after construction, and a JSON null is rejected here, not later.
          avgLinkSpeed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avgLinkSpeed",
              "avgLinkSpeed", reader)
        }
        9 -> {
          avgRssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avgRssi", "avgRssi",
              reader)
        }
        10 -> {
          // A nested object parsed by Moshi's CnrScan adapter. A JSON null is kept as an explicit
          // null.
          bestCandidateGradeCnr = nullableCnrScanAdapter.fromJson(reader)
          bestCandidateGradeCnrSet = true
        }
        11 -> {
          bestCandidateType = nullableTCandidateTypeAdapter.fromJson(reader)
          bestCandidateTypeSet = true
        }
        12 -> {
          // From here to the tInetState branch, every property is a non-null primitive that is
          // read, checked for null, and kept in a local until construction.
          bw = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bw", "bw", reader)
        }
        13 -> {
          // capexTrafficCost and the other Double properties use the shared doubleAdapter.
          capexTrafficCost = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("capexTrafficCost", "capexTrafficCost", reader)
        }
        14 -> {
          connectedGrade = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("connectedGrade", "connectedGrade", reader)
        }
        15 -> {
          createExtraVirtualSessions = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("createExtraVirtualSessions", "createExtraVirtualSessions",
              reader)
        }
        16 -> {
          curRssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("curRssi", "curRssi",
              reader)
        }
        17 -> {
          deviceSupports5g = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceSupports5g", "deviceSupports5g", reader)
        }
        18 -> {
          // The same byteAdapter as mobileHs, but this property has no mask bit because it is
          // assigned after construction.
          disconnectReason = byteAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("disconnectReason", "disconnectReason", reader)
        }
        19 -> {
          endAbsRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endAbsRx",
              "endAbsRx", reader)
        }
        20 -> {
          endAbsTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endAbsTx",
              "endAbsTx", reader)
        }
        21 -> {
          exitBer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exitBer", "exitBer",
              reader)
        }
        22 -> {
          exitEcio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exitEcio",
              "exitEcio", reader)
        }
        23 -> {
          exitLinkSpeed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exitLinkSpeed",
              "exitLinkSpeed", reader)
        }
        24 -> {
          ignoreThis = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ignoreThis",
              "ignoreThis", reader)
        }
        25 -> {
          incRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("incRx", "incRx",
              reader)
        }
        26 -> {
          incTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("incTx", "incTx",
              reader)
        }
        27 -> {
          latency = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latency", "latency",
              reader)
        }
        28 -> {
          mCapex = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mCapex", "mCapex",
              reader)
        }
        29 -> {
          mOpex = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mOpex", "mOpex",
              reader)
        }
        30 -> {
          mVirtual = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mVirtual",
              "mVirtual", reader)
        }
        31 -> {
          maxBer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxBer", "maxBer",
              reader)
        }
        32 -> {
          maxLinkSpeed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxLinkSpeed",
              "maxLinkSpeed", reader)
        }
        33 -> {
          maxRssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxRssi", "maxRssi",
              reader)
        }
        34 -> {
          maxRxThrpt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxRxThrpt",
              "maxRxThrpt", reader)
        }
        35 -> {
          maxRxThrptBytes = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("maxRxThrptBytes", "maxRxThrptBytes", reader)
        }
        36 -> {
          maxTxThrpt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxTxThrpt",
              "maxTxThrpt", reader)
        }
        37 -> {
          maxTxThrptBytes = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("maxTxThrptBytes", "maxTxThrptBytes", reader)
        }
        38 -> {
          minEcio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minEcio", "minEcio",
              reader)
        }
        39 -> {
          minLinkSpeed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minLinkSpeed",
              "minLinkSpeed", reader)
        }
        40 -> {
          minRssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minRssi", "minRssi",
              reader)
        }
        41 -> {
          mvalidRssiFound = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("mvalidRssiFound", "mvalidRssiFound", reader)
        }
        42 -> {
          negDeltaRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("negDeltaRx",
              "negDeltaRx", reader)
        }
        43 -> {
          negDeltaTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("negDeltaTx",
              "negDeltaTx", reader)
        }
        44 -> {
          opexTrafficCost = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("opexTrafficCost", "opexTrafficCost", reader)
        }
        45 -> {
          opnNetworkId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("opnNetworkId",
              "opnNetworkId", reader)
        }
        46 -> {
          posDeltaRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("posDeltaRx",
              "posDeltaRx", reader)
        }
        47 -> {
          posDeltaTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("posDeltaTx",
              "posDeltaTx", reader)
        }
        48 -> {
          rx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rx", "rx", reader)
        }
        49 -> {
          startAbsRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startAbsRx",
              "startAbsRx", reader)
        }
        50 -> {
          startAbsTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startAbsTx",
              "startAbsTx", reader)
        }
        51 -> {
          startBer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startBer",
              "startBer", reader)
        }
        52 -> {
          startEcio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startEcio",
              "startEcio", reader)
        }
        53 -> {
          startLinkSpeed = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("startLinkSpeed", "startLinkSpeed", reader)
        }
        54 -> {
          startRssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startRssi",
              "startRssi", reader)
        }
        55 -> {
          // The only nullable property between the block of non-null primitive measurements and
          // the later block of nullable fields, so it has its own presence flag.
          tInetState = nullableTInetStateAdapter.fromJson(reader)
          tInetStateSet = true
        }
        56 -> {
          // From here to wefiTx the non-null rule applies again: null is rejected, and an absent
          // key leaves the local null so the entity's value is kept.
          thrptTimeMilli = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("thrptTimeMilli", "thrptTimeMilli", reader)
        }
        57 -> {
          tx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tx", "tx", reader)
        }
        58 -> {
          usedApi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usedApi", "usedApi",
              reader)
        }
        59 -> {
          wAvgLatency = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wAvgLatency",
              "wAvgLatency", reader)
        }
        60 -> {
          wAvgRxThrpt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wAvgRxThrpt",
              "wAvgRxThrpt", reader)
        }
        61 -> {
          wAvgTxThrpt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wAvgTxThrpt",
              "wAvgTxThrpt", reader)
        }
        62 -> {
          wefiEngRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wefiEngRx",
              "wefiEngRx", reader)
        }
        63 -> {
          wefiEngTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wefiEngTx",
              "wefiEngTx", reader)
        }
        64 -> {
          wefiRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wefiRx", "wefiRx",
              reader)
        }
        65 -> {
          wefiTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wefiTx", "wefiTx",
              reader)
        }
        66 -> {
          // Branches 66 to 100 are all nullable properties. Each stores the adapter result
          // unchecked and sets its flag.
          apList = nullableListOfCnrScanAdapter.fromJson(reader)
          apListSet = true
        }
        67 -> {
          // A JSON null or a missing key both leave this local null, and only
          // batteryChargingDurationSet records which of the two happened.
          batteryChargingDuration = nullableLongAdapter.fromJson(reader)
          batteryChargingDurationSet = true
        }
        68 -> {
          batteryChargingStartTime = nullableLongAdapter.fromJson(reader)
          batteryChargingStartTimeSet = true
        }
        69 -> {
          batteryPercentBegin = nullableByteAdapter.fromJson(reader)
          batteryPercentBeginSet = true
        }
        70 -> {
          batteryPercentEnd = nullableByteAdapter.fromJson(reader)
          batteryPercentEndSet = true
        }
        71 -> {
          bgFetchCount = nullableIntAdapter.fromJson(reader)
          bgFetchCountSet = true
        }
        72 -> {
          candidatesWiFi = nullableByteAdapter.fromJson(reader)
          candidatesWiFiSet = true
        }
        73 -> {
          // A nested CellData object is read in full, and any key inside it is handled by
          // CellData's own adapter.
          cellData = nullableCellDataAdapter.fromJson(reader)
          cellDataSet = true
        }
        74 -> {
          connFilter = nullableTConnFilterAdapter.fromJson(reader)
          connFilterSet = true
        }
        75 -> {
          connMode = nullableTConnModeAdapter.fromJson(reader)
          connModeSet = true
        }
        76 -> {
          connectionId = nullableLongAdapter.fromJson(reader)
          connectionIdSet = true
        }
        77 -> {
          crTmLcl = nullableLongAdapter.fromJson(reader)
          crTmLclSet = true
        }
        78 -> {
          crTmSrvr = nullableLongAdapter.fromJson(reader)
          crTmSrvrSet = true
        }
        79 -> {
          crTmUtc = nullableLongAdapter.fromJson(reader)
          crTmUtcSet = true
        }
        80 -> {
          crashState = nullableTCrashStateAdapter.fromJson(reader)
          crashStateSet = true
        }
        81 -> {
          distance = nullableIntAdapter.fromJson(reader)
          distanceSet = true
        }
        82 -> {
          duration = nullableLongAdapter.fromJson(reader)
          durationSet = true
        }
        83 -> {
          group = nullableIntAdapter.fromJson(reader)
          groupSet = true
        }
        84 -> {
          // Reads through the nullable String adapter, so a JSON null becomes null instead of an
          // error.
          groups = nullableStringAdapter.fromJson(reader)
          groupsSet = true
        }
        85 -> {
          hostedAppPkgName = nullableStringAdapter.fromJson(reader)
          hostedAppPkgNameSet = true
        }
        86 -> {
          hostedAppVersion = nullableLongAdapter.fromJson(reader)
          hostedAppVersionSet = true
        }
        87 -> {
          locChangeCount = nullableIntAdapter.fromJson(reader)
          locChangeCountSet = true
        }
        88 -> {
          location = nullableLocationAndAccuracyAdapter.fromJson(reader)
          locationSet = true
        }
        89 -> {
          // Uses the same adapter as location, so both keys accept the same nested shape.
          locationForDistanceCalculation = nullableLocationAndAccuracyAdapter.fromJson(reader)
          locationForDistanceCalculationSet = true
        }
        90 -> {
          mMeasurementName = nullableStringAdapter.fromJson(reader)
          mMeasurementNameSet = true
        }
        91 -> {
          osVersion = nullableOsVersionAdapter.fromJson(reader)
          osVersionSet = true
        }
        92 -> {
          parentConnId = nullableLongAdapter.fromJson(reader)
          parentConnIdSet = true
        }
        93 -> {
          permsBitFlag = nullableLongAdapter.fromJson(reader)
          permsBitFlagSet = true
        }
        94 -> {
          provId = nullableIntAdapter.fromJson(reader)
          provIdSet = true
        }
        95 -> {
          sessType = nullableTSessTypeAdapter.fromJson(reader)
          sessTypeSet = true
        }
        96 -> {
          sessionData = nullableSessionDataAdapter.fromJson(reader)
          sessionDataSet = true
        }
        97 -> {
          wefiVersion = nullableLongAdapter.fromJson(reader)
          wefiVersionSet = true
        }
        98 -> {
          wifiAround = nullableTWiFiAroundTypeAdapter.fromJson(reader)
          wifiAroundSet = true
        }
        99 -> {
          wifiState = nullableTWiFiStateTypeAdapter.fromJson(reader)
          wifiStateSet = true
        }
        100 -> {
          wimaxData = nullableWimaxDataAdapter.fromJson(reader)
          wimaxDataSet = true
        }
        101 -> {
          // Branches 101 to 109 return to non-null properties, and hessianResult in branch 103 is
          // the only flagged one among them.
          deleted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deleted",
              "deleted", reader)
        }
        102 -> {
          // A JSON null for exceptionMessage is rejected, so the entity keeps its own initial
          // message only when the key is absent.
          exceptionMessage = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("exceptionMessage", "exceptionMessage", reader)
        }
        103 -> {
          hessianResult = nullableTHesResultAdapter.fromJson(reader)
          hessianResultSet = true
        }
        104 -> {
          idInIdTable = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idInIdTable",
              "idInIdTable", reader)
        }
        105 -> {
          lastAction = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastAction",
              "lastAction", reader)
        }
        106 -> {
          // A null result for processed is rejected. A string that names no
          // BehaviorProcessedStatus constant is rejected inside Moshi's enum adapter before this
          // check.
          processed = behaviorProcessedStatusAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("processed", "processed", reader)
        }
        107 -> {
          read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
              reader)
        }
        108 -> {
          sent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sent", "sent",
              reader)
        }
        109 -> {
          tempEntry = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tempEntry",
              "tempEntry", reader)
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          // skipValue consumes the whole value, including nested objects and arrays, so unknown
          // keys of any shape are ignored without breaking alignment.
          reader.skipValue()
        }
      }
    }
    // Throws if the object is not properly closed. Nothing is constructed until the whole object
    // has been read.
    reader.endObject()
    // 0xFFFFFF80 as an Int is -128, with bits 0 to 6 clear, which means all seven constructor keys
    // were read. The `!!` operators below rely on this, because each bit was cleared only after a
    // non-null read. Example: JSON with all seven keys gives -128 and a direct call. Without
    // mobileHs, bit 5 stays set, which gives -96 and the reflective branch.
    if (mask0 == 0xFFFFFF80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly.
      return CellMeasurementEntity(
          id = id!!,
          cellSubTech = cellSubTech ?: throw NullPointerException("null cannot be cast to non-null type com.bratenor.types.hes.TCellSubTech"),
          cellSubTechDataMap = cellSubTechDataMap ?: throw
              NullPointerException("null cannot be cast to non-null type kotlin.collections.Map<kotlin.Int, wefi.cl.CellSubTechData>"),
          cellTech = cellTech ?: throw NullPointerException("null cannot be cast to non-null type com.bratenor.types.hes.TCellTech"),
          cellTechChanged = cellTechChanged!!,
          mobileHs = mobileHs!!,
          telephonyDisplayInfo = telephonyDisplayInfo!!
      ).apply {
        // Properties outside the constructor are applied in key order. Flagged ones are assigned
        // whenever their key appeared, even with null. The others are assigned their read value or
        // reassigned their current one, so their setters run in both cases.
        if (activeModeSet) {
          this.activeMode = activeMode
        }
        // When the key was absent, avgLinkSpeed ?: this.avgLinkSpeed writes back the value set by
        // the constructor, so the default survives.
        this.avgLinkSpeed = avgLinkSpeed ?: this.avgLinkSpeed
        this.avgRssi = avgRssi ?: this.avgRssi
        if (bestCandidateGradeCnrSet) {
          this.bestCandidateGradeCnr = bestCandidateGradeCnr
        }
        if (bestCandidateTypeSet) {
          this.bestCandidateType = bestCandidateType
        }
        // The same fallback pattern repeats for each non-null measurement down to startRssi.
        this.bw = bw ?: this.bw
        this.capexTrafficCost = capexTrafficCost ?: this.capexTrafficCost
        this.connectedGrade = connectedGrade ?: this.connectedGrade
        this.createExtraVirtualSessions = createExtraVirtualSessions ?: this.createExtraVirtualSessions
        this.curRssi = curRssi ?: this.curRssi
        this.deviceSupports5g = deviceSupports5g ?: this.deviceSupports5g
        this.disconnectReason = disconnectReason ?: this.disconnectReason
        this.endAbsRx = endAbsRx ?: this.endAbsRx
        this.endAbsTx = endAbsTx ?: this.endAbsTx
        this.exitBer = exitBer ?: this.exitBer
        this.exitEcio = exitEcio ?: this.exitEcio
        this.exitLinkSpeed = exitLinkSpeed ?: this.exitLinkSpeed
        this.ignoreThis = ignoreThis ?: this.ignoreThis
        this.incRx = incRx ?: this.incRx
        this.incTx = incTx ?: this.incTx
        this.latency = latency ?: this.latency
        this.mCapex = mCapex ?: this.mCapex
        this.mOpex = mOpex ?: this.mOpex
        this.mVirtual = mVirtual ?: this.mVirtual
        this.maxBer = maxBer ?: this.maxBer
        this.maxLinkSpeed = maxLinkSpeed ?: this.maxLinkSpeed
        this.maxRssi = maxRssi ?: this.maxRssi
        this.maxRxThrpt = maxRxThrpt ?: this.maxRxThrpt
        this.maxRxThrptBytes = maxRxThrptBytes ?: this.maxRxThrptBytes
        this.maxTxThrpt = maxTxThrpt ?: this.maxTxThrpt
        this.maxTxThrptBytes = maxTxThrptBytes ?: this.maxTxThrptBytes
        this.minEcio = minEcio ?: this.minEcio
        this.minLinkSpeed = minLinkSpeed ?: this.minLinkSpeed
        this.minRssi = minRssi ?: this.minRssi
        this.mvalidRssiFound = mvalidRssiFound ?: this.mvalidRssiFound
        this.negDeltaRx = negDeltaRx ?: this.negDeltaRx
        this.negDeltaTx = negDeltaTx ?: this.negDeltaTx
        this.opexTrafficCost = opexTrafficCost ?: this.opexTrafficCost
        this.opnNetworkId = opnNetworkId ?: this.opnNetworkId
        this.posDeltaRx = posDeltaRx ?: this.posDeltaRx
        this.posDeltaTx = posDeltaTx ?: this.posDeltaTx
        this.rx = rx ?: this.rx
        this.startAbsRx = startAbsRx ?: this.startAbsRx
        this.startAbsTx = startAbsTx ?: this.startAbsTx
        this.startBer = startBer ?: this.startBer
        this.startEcio = startEcio ?: this.startEcio
        this.startLinkSpeed = startLinkSpeed ?: this.startLinkSpeed
        this.startRssi = startRssi ?: this.startRssi
        // The flag, not the value, decides the assignment, so an explicit JSON null replaces the
        // constructor default with null.
        if (tInetStateSet) {
          this.tInetState = tInetState
        }
        this.thrptTimeMilli = thrptTimeMilli ?: this.thrptTimeMilli
        this.tx = tx ?: this.tx
        this.usedApi = usedApi ?: this.usedApi
        this.wAvgLatency = wAvgLatency ?: this.wAvgLatency
        this.wAvgRxThrpt = wAvgRxThrpt ?: this.wAvgRxThrpt
        this.wAvgTxThrpt = wAvgTxThrpt ?: this.wAvgTxThrpt
        this.wefiEngRx = wefiEngRx ?: this.wefiEngRx
        this.wefiEngTx = wefiEngTx ?: this.wefiEngTx
        this.wefiRx = wefiRx ?: this.wefiRx
        this.wefiTx = wefiTx ?: this.wefiTx
        // From here to wimaxData, every assignment is guarded by its flag, matching branches 66 to
        // 100 of the loop.
        if (apListSet) {
          this.apList = apList
        }
        if (batteryChargingDurationSet) {
          this.batteryChargingDuration = batteryChargingDuration
        }
        if (batteryChargingStartTimeSet) {
          this.batteryChargingStartTime = batteryChargingStartTime
        }
        if (batteryPercentBeginSet) {
          this.batteryPercentBegin = batteryPercentBegin
        }
        if (batteryPercentEndSet) {
          this.batteryPercentEnd = batteryPercentEnd
        }
        if (bgFetchCountSet) {
          this.bgFetchCount = bgFetchCount
        }
        if (candidatesWiFiSet) {
          this.candidatesWiFi = candidatesWiFi
        }
        if (cellDataSet) {
          this.cellData = cellData
        }
        if (connFilterSet) {
          this.connFilter = connFilter
        }
        if (connModeSet) {
          this.connMode = connMode
        }
        if (connectionIdSet) {
          this.connectionId = connectionId
        }
        if (crTmLclSet) {
          this.crTmLcl = crTmLcl
        }
        if (crTmSrvrSet) {
          this.crTmSrvr = crTmSrvr
        }
        if (crTmUtcSet) {
          this.crTmUtc = crTmUtc
        }
        if (crashStateSet) {
          this.crashState = crashState
        }
        if (distanceSet) {
          this.distance = distance
        }
        if (durationSet) {
          this.duration = duration
        }
        if (groupSet) {
          this.group = group
        }
        if (groupsSet) {
          this.groups = groups
        }
        if (hostedAppPkgNameSet) {
          this.hostedAppPkgName = hostedAppPkgName
        }
        if (hostedAppVersionSet) {
          this.hostedAppVersion = hostedAppVersion
        }
        if (locChangeCountSet) {
          this.locChangeCount = locChangeCount
        }
        if (locationSet) {
          this.location = location
        }
        if (locationForDistanceCalculationSet) {
          this.locationForDistanceCalculation = locationForDistanceCalculation
        }
        if (mMeasurementNameSet) {
          this.mMeasurementName = mMeasurementName
        }
        if (osVersionSet) {
          this.osVersion = osVersion
        }
        if (parentConnIdSet) {
          this.parentConnId = parentConnId
        }
        if (permsBitFlagSet) {
          this.permsBitFlag = permsBitFlag
        }
        if (provIdSet) {
          this.provId = provId
        }
        if (sessTypeSet) {
          this.sessType = sessType
        }
        if (sessionDataSet) {
          this.sessionData = sessionData
        }
        if (wefiVersionSet) {
          this.wefiVersion = wefiVersion
        }
        if (wifiAroundSet) {
          this.wifiAround = wifiAround
        }
        if (wifiStateSet) {
          this.wifiState = wifiState
        }
        if (wimaxDataSet) {
          this.wimaxData = wimaxData
        }
        // The trailing non-null fields use the fallback pattern again. hessianResult below is the
        // one flagged assignment among them.
        this.deleted = deleted ?: this.deleted
        this.exceptionMessage = exceptionMessage ?: this.exceptionMessage
        if (hessianResultSet) {
          this.hessianResult = hessianResult
        }
        this.idInIdTable = idInIdTable ?: this.idInIdTable
        this.lastAction = lastAction ?: this.lastAction
        // processed keeps the constructor's BehaviorProcessedStatus when the key was absent.
        this.processed = processed ?: this.processed
        this.read = read ?: this.read
        this.sent = sent ?: this.sent
        this.tempEntry = tempEntry ?: this.tempEntry
      }
    } else {
      // The reflective constructor takes the seven declared parameter types, then an Int mask,
      // then the default-constructor marker class. Primitive classes are named where the parameter
      // is primitive, and the Map slot is the raw class. The lookup runs only on a first miss and
      // throws if no constructor has this exact signature.
      val localConstructor: Constructor<CellMeasurementEntity> = this.constructorRef ?:
          CellMeasurementEntity::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          TCellSubTech::class.java, Map::class.java, TCellTech::class.java,
          Int::class.javaPrimitiveType, Byte::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // Stores the constructor found, so that later reflective reads skip the lookup.
              this.constructorRef = it }
      // mask0 is passed whole, so each set bit from 0 to 6 makes the constructor use its default
      // for that parameter, and the final null fills the marker slot. Example: {} passes -1, and
      // all seven parameters take their defaults. An exception thrown inside the constructor
      // reaches the caller wrapped by reflection.
      val `localInstance`: CellMeasurementEntity = localConstructor.newInstance(
          id,
          cellSubTech,
          cellSubTechDataMap,
          cellTech,
          cellTechChanged,
          mobileHs,
          telephonyDisplayInfo,
          mask0,
          null
      )
      // Apply any explicitly set values afterwards
      if (activeModeSet) {
        // This list of assignments mirrors the one in the direct branch exactly. A property added
        // to one branch must be added to the other, or it will be lost on one of the two paths.
        localInstance.activeMode = activeMode
      }
      // The fallback pattern keeps the defaults from the reflective constructor when the key was
      // absent.
      localInstance.avgLinkSpeed = avgLinkSpeed ?: localInstance.avgLinkSpeed
      localInstance.avgRssi = avgRssi ?: localInstance.avgRssi
      if (bestCandidateGradeCnrSet) {
        localInstance.bestCandidateGradeCnr = bestCandidateGradeCnr
      }
      if (bestCandidateTypeSet) {
        localInstance.bestCandidateType = bestCandidateType
      }
      // The non-null measurements continue with the same read-or-keep assignment through
      // startRssi.
      localInstance.bw = bw ?: localInstance.bw
      localInstance.capexTrafficCost = capexTrafficCost ?: localInstance.capexTrafficCost
      localInstance.connectedGrade = connectedGrade ?: localInstance.connectedGrade
      localInstance.createExtraVirtualSessions = createExtraVirtualSessions ?:
          localInstance.createExtraVirtualSessions
      localInstance.curRssi = curRssi ?: localInstance.curRssi
      localInstance.deviceSupports5g = deviceSupports5g ?: localInstance.deviceSupports5g
      localInstance.disconnectReason = disconnectReason ?: localInstance.disconnectReason
      localInstance.endAbsRx = endAbsRx ?: localInstance.endAbsRx
      localInstance.endAbsTx = endAbsTx ?: localInstance.endAbsTx
      localInstance.exitBer = exitBer ?: localInstance.exitBer
      localInstance.exitEcio = exitEcio ?: localInstance.exitEcio
      localInstance.exitLinkSpeed = exitLinkSpeed ?: localInstance.exitLinkSpeed
      localInstance.ignoreThis = ignoreThis ?: localInstance.ignoreThis
      localInstance.incRx = incRx ?: localInstance.incRx
      localInstance.incTx = incTx ?: localInstance.incTx
      localInstance.latency = latency ?: localInstance.latency
      localInstance.mCapex = mCapex ?: localInstance.mCapex
      localInstance.mOpex = mOpex ?: localInstance.mOpex
      localInstance.mVirtual = mVirtual ?: localInstance.mVirtual
      localInstance.maxBer = maxBer ?: localInstance.maxBer
      localInstance.maxLinkSpeed = maxLinkSpeed ?: localInstance.maxLinkSpeed
      localInstance.maxRssi = maxRssi ?: localInstance.maxRssi
      localInstance.maxRxThrpt = maxRxThrpt ?: localInstance.maxRxThrpt
      localInstance.maxRxThrptBytes = maxRxThrptBytes ?: localInstance.maxRxThrptBytes
      localInstance.maxTxThrpt = maxTxThrpt ?: localInstance.maxTxThrpt
      localInstance.maxTxThrptBytes = maxTxThrptBytes ?: localInstance.maxTxThrptBytes
      localInstance.minEcio = minEcio ?: localInstance.minEcio
      localInstance.minLinkSpeed = minLinkSpeed ?: localInstance.minLinkSpeed
      localInstance.minRssi = minRssi ?: localInstance.minRssi
      localInstance.mvalidRssiFound = mvalidRssiFound ?: localInstance.mvalidRssiFound
      localInstance.negDeltaRx = negDeltaRx ?: localInstance.negDeltaRx
      localInstance.negDeltaTx = negDeltaTx ?: localInstance.negDeltaTx
      localInstance.opexTrafficCost = opexTrafficCost ?: localInstance.opexTrafficCost
      localInstance.opnNetworkId = opnNetworkId ?: localInstance.opnNetworkId
      localInstance.posDeltaRx = posDeltaRx ?: localInstance.posDeltaRx
      localInstance.posDeltaTx = posDeltaTx ?: localInstance.posDeltaTx
      localInstance.rx = rx ?: localInstance.rx
      localInstance.startAbsRx = startAbsRx ?: localInstance.startAbsRx
      localInstance.startAbsTx = startAbsTx ?: localInstance.startAbsTx
      localInstance.startBer = startBer ?: localInstance.startBer
      localInstance.startEcio = startEcio ?: localInstance.startEcio
      localInstance.startLinkSpeed = startLinkSpeed ?: localInstance.startLinkSpeed
      localInstance.startRssi = startRssi ?: localInstance.startRssi
      // An explicit JSON null for tInetState replaces whatever the constructor set.
      if (tInetStateSet) {
        localInstance.tInetState = tInetState
      }
      localInstance.thrptTimeMilli = thrptTimeMilli ?: localInstance.thrptTimeMilli
      localInstance.tx = tx ?: localInstance.tx
      localInstance.usedApi = usedApi ?: localInstance.usedApi
      localInstance.wAvgLatency = wAvgLatency ?: localInstance.wAvgLatency
      localInstance.wAvgRxThrpt = wAvgRxThrpt ?: localInstance.wAvgRxThrpt
      localInstance.wAvgTxThrpt = wAvgTxThrpt ?: localInstance.wAvgTxThrpt
      localInstance.wefiEngRx = wefiEngRx ?: localInstance.wefiEngRx
      localInstance.wefiEngTx = wefiEngTx ?: localInstance.wefiEngTx
      localInstance.wefiRx = wefiRx ?: localInstance.wefiRx
      localInstance.wefiTx = wefiTx ?: localInstance.wefiTx
      // The flag-guarded block for branches 66 to 100 starts here, in the same order as in the
      // direct branch.
      if (apListSet) {
        localInstance.apList = apList
      }
      if (batteryChargingDurationSet) {
        localInstance.batteryChargingDuration = batteryChargingDuration
      }
      if (batteryChargingStartTimeSet) {
        localInstance.batteryChargingStartTime = batteryChargingStartTime
      }
      if (batteryPercentBeginSet) {
        localInstance.batteryPercentBegin = batteryPercentBegin
      }
      if (batteryPercentEndSet) {
        localInstance.batteryPercentEnd = batteryPercentEnd
      }
      if (bgFetchCountSet) {
        localInstance.bgFetchCount = bgFetchCount
      }
      if (candidatesWiFiSet) {
        localInstance.candidatesWiFi = candidatesWiFi
      }
      if (cellDataSet) {
        localInstance.cellData = cellData
      }
      if (connFilterSet) {
        localInstance.connFilter = connFilter
      }
      if (connModeSet) {
        localInstance.connMode = connMode
      }
      if (connectionIdSet) {
        localInstance.connectionId = connectionId
      }
      if (crTmLclSet) {
        localInstance.crTmLcl = crTmLcl
      }
      if (crTmSrvrSet) {
        localInstance.crTmSrvr = crTmSrvr
      }
      if (crTmUtcSet) {
        localInstance.crTmUtc = crTmUtc
      }
      if (crashStateSet) {
        localInstance.crashState = crashState
      }
      if (distanceSet) {
        localInstance.distance = distance
      }
      if (durationSet) {
        localInstance.duration = duration
      }
      if (groupSet) {
        localInstance.group = group
      }
      if (groupsSet) {
        localInstance.groups = groups
      }
      if (hostedAppPkgNameSet) {
        localInstance.hostedAppPkgName = hostedAppPkgName
      }
      if (hostedAppVersionSet) {
        localInstance.hostedAppVersion = hostedAppVersion
      }
      if (locChangeCountSet) {
        localInstance.locChangeCount = locChangeCount
      }
      if (locationSet) {
        localInstance.location = location
      }
      if (locationForDistanceCalculationSet) {
        localInstance.locationForDistanceCalculation = locationForDistanceCalculation
      }
      if (mMeasurementNameSet) {
        localInstance.mMeasurementName = mMeasurementName
      }
      if (osVersionSet) {
        localInstance.osVersion = osVersion
      }
      if (parentConnIdSet) {
        localInstance.parentConnId = parentConnId
      }
      if (permsBitFlagSet) {
        localInstance.permsBitFlag = permsBitFlag
      }
      if (provIdSet) {
        localInstance.provId = provId
      }
      if (sessTypeSet) {
        localInstance.sessType = sessType
      }
      if (sessionDataSet) {
        localInstance.sessionData = sessionData
      }
      if (wefiVersionSet) {
        localInstance.wefiVersion = wefiVersion
      }
      if (wifiAroundSet) {
        localInstance.wifiAround = wifiAround
      }
      if (wifiStateSet) {
        localInstance.wifiState = wifiState
      }
      if (wimaxDataSet) {
        localInstance.wimaxData = wimaxData
      }
      // The trailing non-null fields keep the entity's values when they are absent, just as they
      // do in the direct branch.
      localInstance.deleted = deleted ?: localInstance.deleted
      localInstance.exceptionMessage = exceptionMessage ?: localInstance.exceptionMessage
      if (hessianResultSet) {
        localInstance.hessianResult = hessianResult
      }
      localInstance.idInIdTable = idInIdTable ?: localInstance.idInIdTable
      localInstance.lastAction = lastAction ?: localInstance.lastAction
      localInstance.processed = processed ?: localInstance.processed
      localInstance.read = read ?: localInstance.read
      localInstance.sent = sent ?: localInstance.sent
      localInstance.tempEntry = tempEntry ?: localInstance.tempEntry
      // Returns the instance built reflectively. Every property read from JSON has been applied by
      // this point.
      return localInstance
    }
  }

  /**
   * Writes one JSON object that holds every property of the entity, using exactly the key names
   * that options lists for reading.
   */
  public override fun toJson(writer: JsonWriter, value_: CellMeasurementEntity?) {
    if (value_ == null) {
      // Rejecting null keeps every property access below valid. A caller that needs JSON null for
      // a missing entity wraps this adapter with nullSafe(), which writes null itself and does not
      // call this method with null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in a fixed order that matches options. Order does not matter to fromJson,
    // but it keeps the output stable for the same entity.
    writer.beginObject()
    writer.name("id")
    // The constructor parameters are written first, through the same non-null adapters fromJson
    // uses, so their output can be read back by the matching branches.
    longAdapter.toJson(writer, value_.id)
    writer.name("cellSubTech")
    tCellSubTechAdapter.toJson(writer, value_.cellSubTech)
    writer.name("cellSubTechDataMap")
    mapOfIntCellSubTechDataAdapter.toJson(writer, value_.cellSubTechDataMap)
    writer.name("cellTech")
    tCellTechAdapter.toJson(writer, value_.cellTech)
    writer.name("cellTechChanged")
    intAdapter.toJson(writer, value_.cellTechChanged)
    writer.name("mobileHs")
    byteAdapter.toJson(writer, value_.mobileHs)
    writer.name("telephonyDisplayInfo")
    intAdapter.toJson(writer, value_.telephonyDisplayInfo)
    writer.name("activeMode")
    // A null activeMode goes through a nullable adapter. With a JsonWriter whose serializeNulls is
    // off, which is Moshi's default, the name and the null are both left out of the output.
    nullableTActiveModeTypeAdapter.toJson(writer, value_.activeMode)
    writer.name("avgLinkSpeed")
    // Non-null measurements always produce a value, so they round-trip through the fallback
    // assignments in fromJson.
    intAdapter.toJson(writer, value_.avgLinkSpeed)
    writer.name("avgRssi")
    intAdapter.toJson(writer, value_.avgRssi)
    writer.name("bestCandidateGradeCnr")
    nullableCnrScanAdapter.toJson(writer, value_.bestCandidateGradeCnr)
    writer.name("bestCandidateType")
    nullableTCandidateTypeAdapter.toJson(writer, value_.bestCandidateType)
    writer.name("bw")
    intAdapter.toJson(writer, value_.bw)
    writer.name("capexTrafficCost")
    doubleAdapter.toJson(writer, value_.capexTrafficCost)
    writer.name("connectedGrade")
    intAdapter.toJson(writer, value_.connectedGrade)
    writer.name("createExtraVirtualSessions")
    booleanAdapter.toJson(writer, value_.createExtraVirtualSessions)
    writer.name("curRssi")
    intAdapter.toJson(writer, value_.curRssi)
    writer.name("deviceSupports5g")
    booleanAdapter.toJson(writer, value_.deviceSupports5g)
    writer.name("disconnectReason")
    byteAdapter.toJson(writer, value_.disconnectReason)
    writer.name("endAbsRx")
    longAdapter.toJson(writer, value_.endAbsRx)
    writer.name("endAbsTx")
    longAdapter.toJson(writer, value_.endAbsTx)
    writer.name("exitBer")
    intAdapter.toJson(writer, value_.exitBer)
    writer.name("exitEcio")
    intAdapter.toJson(writer, value_.exitEcio)
    writer.name("exitLinkSpeed")
    intAdapter.toJson(writer, value_.exitLinkSpeed)
    writer.name("ignoreThis")
    booleanAdapter.toJson(writer, value_.ignoreThis)
    writer.name("incRx")
    longAdapter.toJson(writer, value_.incRx)
    writer.name("incTx")
    longAdapter.toJson(writer, value_.incTx)
    writer.name("latency")
    intAdapter.toJson(writer, value_.latency)
    writer.name("mCapex")
    doubleAdapter.toJson(writer, value_.mCapex)
    writer.name("mOpex")
    doubleAdapter.toJson(writer, value_.mOpex)
    writer.name("mVirtual")
    booleanAdapter.toJson(writer, value_.mVirtual)
    writer.name("maxBer")
    intAdapter.toJson(writer, value_.maxBer)
    writer.name("maxLinkSpeed")
    intAdapter.toJson(writer, value_.maxLinkSpeed)
    writer.name("maxRssi")
    intAdapter.toJson(writer, value_.maxRssi)
    writer.name("maxRxThrpt")
    longAdapter.toJson(writer, value_.maxRxThrpt)
    writer.name("maxRxThrptBytes")
    longAdapter.toJson(writer, value_.maxRxThrptBytes)
    writer.name("maxTxThrpt")
    longAdapter.toJson(writer, value_.maxTxThrpt)
    writer.name("maxTxThrptBytes")
    longAdapter.toJson(writer, value_.maxTxThrptBytes)
    writer.name("minEcio")
    intAdapter.toJson(writer, value_.minEcio)
    writer.name("minLinkSpeed")
    intAdapter.toJson(writer, value_.minLinkSpeed)
    writer.name("minRssi")
    intAdapter.toJson(writer, value_.minRssi)
    writer.name("mvalidRssiFound")
    booleanAdapter.toJson(writer, value_.mvalidRssiFound)
    writer.name("negDeltaRx")
    longAdapter.toJson(writer, value_.negDeltaRx)
    writer.name("negDeltaTx")
    longAdapter.toJson(writer, value_.negDeltaTx)
    writer.name("opexTrafficCost")
    doubleAdapter.toJson(writer, value_.opexTrafficCost)
    writer.name("opnNetworkId")
    intAdapter.toJson(writer, value_.opnNetworkId)
    writer.name("posDeltaRx")
    longAdapter.toJson(writer, value_.posDeltaRx)
    writer.name("posDeltaTx")
    longAdapter.toJson(writer, value_.posDeltaTx)
    writer.name("rx")
    longAdapter.toJson(writer, value_.rx)
    writer.name("startAbsRx")
    longAdapter.toJson(writer, value_.startAbsRx)
    writer.name("startAbsTx")
    longAdapter.toJson(writer, value_.startAbsTx)
    writer.name("startBer")
    intAdapter.toJson(writer, value_.startBer)
    writer.name("startEcio")
    intAdapter.toJson(writer, value_.startEcio)
    writer.name("startLinkSpeed")
    intAdapter.toJson(writer, value_.startLinkSpeed)
    writer.name("startRssi")
    intAdapter.toJson(writer, value_.startRssi)
    writer.name("tInetState")
    // tInetState can be null and follows the same serializeNulls rule as activeMode.
    nullableTInetStateAdapter.toJson(writer, value_.tInetState)
    writer.name("thrptTimeMilli")
    longAdapter.toJson(writer, value_.thrptTimeMilli)
    writer.name("tx")
    longAdapter.toJson(writer, value_.tx)
    writer.name("usedApi")
    intAdapter.toJson(writer, value_.usedApi)
    writer.name("wAvgLatency")
    intAdapter.toJson(writer, value_.wAvgLatency)
    writer.name("wAvgRxThrpt")
    longAdapter.toJson(writer, value_.wAvgRxThrpt)
    writer.name("wAvgTxThrpt")
    longAdapter.toJson(writer, value_.wAvgTxThrpt)
    writer.name("wefiEngRx")
    longAdapter.toJson(writer, value_.wefiEngRx)
    writer.name("wefiEngTx")
    longAdapter.toJson(writer, value_.wefiEngTx)
    writer.name("wefiRx")
    longAdapter.toJson(writer, value_.wefiRx)
    writer.name("wefiTx")
    longAdapter.toJson(writer, value_.wefiTx)
    writer.name("apList")
    // The nullable block starts here. When nulls are left out, a property that was null is absent
    // on the next read, so it keeps the entity's default instead of becoming null.
    nullableListOfCnrScanAdapter.toJson(writer, value_.apList)
    writer.name("batteryChargingDuration")
    nullableLongAdapter.toJson(writer, value_.batteryChargingDuration)
    writer.name("batteryChargingStartTime")
    nullableLongAdapter.toJson(writer, value_.batteryChargingStartTime)
    writer.name("batteryPercentBegin")
    nullableByteAdapter.toJson(writer, value_.batteryPercentBegin)
    writer.name("batteryPercentEnd")
    nullableByteAdapter.toJson(writer, value_.batteryPercentEnd)
    writer.name("bgFetchCount")
    nullableIntAdapter.toJson(writer, value_.bgFetchCount)
    writer.name("candidatesWiFi")
    nullableByteAdapter.toJson(writer, value_.candidatesWiFi)
    writer.name("cellData")
    // Nested objects are written by their own adapters, in whatever form those adapters use.
    nullableCellDataAdapter.toJson(writer, value_.cellData)
    writer.name("connFilter")
    nullableTConnFilterAdapter.toJson(writer, value_.connFilter)
    writer.name("connMode")
    nullableTConnModeAdapter.toJson(writer, value_.connMode)
    writer.name("connectionId")
    nullableLongAdapter.toJson(writer, value_.connectionId)
    writer.name("crTmLcl")
    nullableLongAdapter.toJson(writer, value_.crTmLcl)
    writer.name("crTmSrvr")
    nullableLongAdapter.toJson(writer, value_.crTmSrvr)
    writer.name("crTmUtc")
    nullableLongAdapter.toJson(writer, value_.crTmUtc)
    writer.name("crashState")
    nullableTCrashStateAdapter.toJson(writer, value_.crashState)
    writer.name("distance")
    nullableIntAdapter.toJson(writer, value_.distance)
    writer.name("duration")
    nullableLongAdapter.toJson(writer, value_.duration)
    writer.name("group")
    nullableIntAdapter.toJson(writer, value_.group)
    writer.name("groups")
    nullableStringAdapter.toJson(writer, value_.groups)
    writer.name("hostedAppPkgName")
    nullableStringAdapter.toJson(writer, value_.hostedAppPkgName)
    writer.name("hostedAppVersion")
    nullableLongAdapter.toJson(writer, value_.hostedAppVersion)
    writer.name("locChangeCount")
    nullableIntAdapter.toJson(writer, value_.locChangeCount)
    writer.name("location")
    nullableLocationAndAccuracyAdapter.toJson(writer, value_.location)
    writer.name("locationForDistanceCalculation")
    // Both location properties go through the same adapter, so they share one JSON shape.
    nullableLocationAndAccuracyAdapter.toJson(writer, value_.locationForDistanceCalculation)
    writer.name("mMeasurementName")
    nullableStringAdapter.toJson(writer, value_.mMeasurementName)
    writer.name("osVersion")
    nullableOsVersionAdapter.toJson(writer, value_.osVersion)
    writer.name("parentConnId")
    nullableLongAdapter.toJson(writer, value_.parentConnId)
    writer.name("permsBitFlag")
    nullableLongAdapter.toJson(writer, value_.permsBitFlag)
    writer.name("provId")
    nullableIntAdapter.toJson(writer, value_.provId)
    writer.name("sessType")
    nullableTSessTypeAdapter.toJson(writer, value_.sessType)
    writer.name("sessionData")
    nullableSessionDataAdapter.toJson(writer, value_.sessionData)
    writer.name("wefiVersion")
    nullableLongAdapter.toJson(writer, value_.wefiVersion)
    writer.name("wifiAround")
    nullableTWiFiAroundTypeAdapter.toJson(writer, value_.wifiAround)
    writer.name("wifiState")
    nullableTWiFiStateTypeAdapter.toJson(writer, value_.wifiState)
    writer.name("wimaxData")
    nullableWimaxDataAdapter.toJson(writer, value_.wimaxData)
    writer.name("deleted")
    booleanAdapter.toJson(writer, value_.deleted)
    writer.name("exceptionMessage")
    // exceptionMessage is non-null, so it is always written as a string, and fromJson accepts it
    // back without a null check failing.
    stringAdapter.toJson(writer, value_.exceptionMessage)
    writer.name("hessianResult")
    // hessianResult is the one nullable value in the trailing group, so it can be left out when it
    // is null.
    nullableTHesResultAdapter.toJson(writer, value_.hessianResult)
    writer.name("idInIdTable")
    longAdapter.toJson(writer, value_.idInIdTable)
    writer.name("lastAction")
    longAdapter.toJson(writer, value_.lastAction)
    writer.name("processed")
    // Written by the enum adapter, which fromJson's processed branch reads back.
    behaviorProcessedStatusAdapter.toJson(writer, value_.processed)
    writer.name("read")
    booleanAdapter.toJson(writer, value_.read)
    writer.name("sent")
    booleanAdapter.toJson(writer, value_.sent)
    writer.name("tempEntry")
    booleanAdapter.toJson(writer, value_.tempEntry)
    // Closes the object. The writer throws if a nesting error from a child adapter left it inside
    // another structure.
    writer.endObject()
  }
}
