/*
 * Converts CellMeasurementEntity1 objects to and from JSON objects with Moshi, recognising 110
 * property names, one for each entry in the options list. Reading makes a single pass over the
 * object and keeps each recognised value in a local variable. It then builds the entity in two
 * stages: first the seven constructor properties, through either the plain constructor or a
 * reflective defaults constructor chosen by a presence bit mask, and then every other property,
 * which is assigned only when the JSON supplied it. Writing emits every property in a fixed order
 * through per-type delegate adapters. The delegates are fetched from the Moshi instance once, at
 * construction, and the only state kept between calls is the cached reflective constructor.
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
 * Each instance resolves its delegates against the Moshi it was built with, so any custom adapters
 * registered on that Moshi for the nested types or enums are used here. Apart from the constructor
 * cache, fromJson and toJson keep all their working state in locals, so a single adapter instance
 * can be reused for many reads and writes.
 */
public class CellMeasurementEntity1JsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CellMeasurementEntity1>() {
  /**
   * Holds the defaults constructor once the first read that lacks any of the seven constructor
   * properties has looked it up. Volatile makes a stored constructor visible to other threads. If
   * two threads race here, each looks up an equivalent Constructor and stores it, so the race only
   * costs a repeated lookup.
   */
  @Volatile
  private var constructorRef: Constructor<CellMeasurementEntity1>? = null

  /**
   * Names are matched by position: selectName returns the index of the matching string, and the
   * when branches 0 to 109 in fromJson assume exactly this order. Inserting or reordering a name
   * here would shift every later branch onto the wrong property. A key that is not in the list
   * yields -1. Because the names are encoded once in advance, the reader can compare the raw key
   * bytes instead of decoding each key into a String.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "cellSubTech",
      "cellSubTechDataMap", "cellTech", "cellTechChanged", "mobileHs", "telephonyDisplayInfo",
      "activeMode", "avgLinkSpeed", "avgRssi", "bestCandidateGradeCnr", "bestCandidateType", "bw",
      "capexTrafficCost", "connectedGrade", "createExtraVirtualSessions", "curRssi",
      "deviceSupports5g", "disconnectReason", "endAbsRx", "endAbsTx", "exitBer", "exitEcio",
      "exitLinkSpeed", "ignoreThis", "incRx", "incTx", "latency", "mCapex", "mOpex", "mVirtual",
      "maxBer", "maxLinkSpeed", "maxRssi", "maxRxThrpt", "maxRxThrptBytes", "maxTxThrpt",
      "maxTxThrptBytes", "minEcio", "minLinkSpeed", "minRssi", "mvalidRssiFound", "negDeltaRx",
      "negDeltaTx", "opexTrafficCost", "opnNetworkId", "posDeltaRx", "posDeltaTx", "rx",
      "startAbsRx", "startAbsTx", "startBer", "startEcio", "startLinkSpeed", "startRssi",
      "tInetState", "thrptTimeMilli", "tx", "usedApi", "wAvgLatency", "wAvgRxThrpt", "wAvgTxThrpt",
      "wefiEngRx", "wefiEngTx", "wefiRx", "wefiTx", "apList", "batteryChargingDuration",
      "batteryChargingStartTime", "batteryPercentBegin", "batteryPercentEnd", "bgFetchCount",
      "candidatesWiFi", "cellData", "connFilter", "connMode", "connectionId", "crTmLcl", "crTmSrvr",
      "crTmUtc", "crashState", "distance", "duration", "group", "groups", "hostedAppPkgName",
      "hostedAppVersion", "locChangeCount", "location", "locationForDistanceCalculation",
      "mMeasurementName", "osVersion", "parentConnId", "permsBitFlag", "provId", "sessType",
      "sessionData", "wefiVersion", "wifiAround", "wifiState", "wimaxData", "deleted",
      "exceptionMessage", "hessianResult", "idInIdTable", "lastAction", "processed", "read", "sent",
      "tempEntry")

  /**
   * There is one delegate per distinct type, shared by every property of that type. The last
   * argument only names the first property that needed the delegate, for Moshi to use when a
   * lookup fails, so this adapter also serves endAbsRx, rx, idInIdTable, lastAction and the other
   * non-null Long properties.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * This is a non-null enum delegate. When cellSubTech is present with a JSON null value, fromJson
   * rejects it instead of storing null.
   */
  private val cellSubTechAdapter: JsonAdapter<TCellSubTech> =
      moshi.adapter(TCellSubTech::class.java, emptySet(), "cellSubTech")

  /**
   * Int::class.javaObjectType is used because a type argument must be the boxed Integer. JSON
   * object keys are always strings, so Moshi's map adapter parses each key back into an Int: a key
   * of "3" becomes 3, and a non-numeric key fails the whole read.
   */
  private val mapOfIntCellSubTechDataAdapter: JsonAdapter<Map<Int, CellSubTechData>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      CellSubTechData::class.java), emptySet(), "cellSubTechDataMap")

  private val cellTechAdapter: JsonAdapter<TCellTech> = moshi.adapter(TCellTech::class.java,
      emptySet(), "cellTech")

  /**
   * Int::class.java is the primitive int type, so this delegate serves the non-null Int properties
   * such as cellTechChanged, telephonyDisplayInfo, bw and the RSSI, BER and Ec/Io values. The
   * nullable Int properties use nullableIntAdapter, which is built from the boxed class.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "cellTechChanged")

  /**
   * Shared by mobileHs and disconnectReason, the only two non-null Byte properties. The nullable
   * Byte properties use nullableByteAdapter.
   */
  private val byteAdapter: JsonAdapter<Byte> = moshi.adapter(Byte::class.java, emptySet(),
      "mobileHs")

  /**
   * A nullable delegate such as this one passes an explicit JSON null through as a Kotlin null.
   * fromJson stores that null into the property instead of rejecting it.
   */
  private val nullableTActiveModeTypeAdapter: JsonAdapter<TActiveModeType?> =
      moshi.adapter(TActiveModeType::class.java, emptySet(), "activeMode")

  /**
   * bestCandidateGradeCnr is read as a whole nested object through the CnrScan adapter that Moshi
   * resolves. apList reuses the same element type through its list delegate.
   */
  private val nullableCnrScanAdapter: JsonAdapter<CnrScan?> = moshi.adapter(CnrScan::class.java,
      emptySet(), "bestCandidateGradeCnr")

  private val nullableTCandidateTypeAdapter: JsonAdapter<TCandidateType?> =
      moshi.adapter(TCandidateType::class.java, emptySet(), "bestCandidateType")

  /**
   * Serves all four non-null Double properties: capexTrafficCost, mCapex, mOpex and
   * opexTrafficCost. An integer JSON number such as 12 is read as 12.0.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "capexTrafficCost")

  /**
   * Serves createExtraVirtualSessions, deviceSupports5g, ignoreThis, mVirtual, mvalidRssiFound,
   * deleted, read, sent and tempEntry, none of which can hold null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "createExtraVirtualSessions")

  private val nullableTInetStateAdapter: JsonAdapter<TInetState?> =
      moshi.adapter(TInetState::class.java, emptySet(), "tInetState")

  /**
   * Built from List and CnrScan, so apList is read element by element through the CnrScan
   * delegate. The list property itself may be null.
   */
  private val nullableListOfCnrScanAdapter: JsonAdapter<List<CnrScan>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CnrScan::class.java), emptySet(),
      "apList")

  /**
   * Long::class.javaObjectType is the boxed Long, so unlike longAdapter this delegate accepts a
   * JSON null and returns it as null. The other boxed delegates below behave the same way for
   * their types.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "batteryChargingDuration")

  private val nullableByteAdapter: JsonAdapter<Byte?> = moshi.adapter(Byte::class.javaObjectType,
      emptySet(), "batteryPercentBegin")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "bgFetchCount")

  private val nullableCellDataAdapter: JsonAdapter<CellData?> = moshi.adapter(CellData::class.java,
      emptySet(), "cellData")

  private val nullableTConnFilterAdapter: JsonAdapter<TConnFilter?> =
      moshi.adapter(TConnFilter::class.java, emptySet(), "connFilter")

  private val nullableTConnModeAdapter: JsonAdapter<TConnMode?> = moshi.adapter(TConnMode::class.java,
      emptySet(), "connMode")

  private val nullableTCrashStateAdapter: JsonAdapter<TCrashState?> =
      moshi.adapter(TCrashState::class.java, emptySet(), "crashState")

  /**
   * String::class.java is the same Java class whether the Kotlin type is nullable or not. The
   * difference between this delegate and stringAdapter lies only in the Kotlin type, and it is the
   * null check in the exceptionMessage branch that keeps that property non-null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "groups")

  /**
   * This one delegate is shared by location and locationForDistanceCalculation, which have the
   * same type.
   */
  private val nullableLocationAndAccuracyAdapter: JsonAdapter<LocationAndAccuracy?> =
      moshi.adapter(LocationAndAccuracy::class.java, emptySet(), "location")

  private val nullableOsVersionAdapter: JsonAdapter<OsVersion?> = moshi.adapter(OsVersion::class.java,
      emptySet(), "osVersion")

  private val nullableTSessTypeAdapter: JsonAdapter<TSessType?> = moshi.adapter(TSessType::class.java,
      emptySet(), "sessType")

  private val nullableSessionDataAdapter: JsonAdapter<SessionData?> =
      moshi.adapter(SessionData::class.java, emptySet(), "sessionData")

  private val nullableTWiFiAroundTypeAdapter: JsonAdapter<TWiFiAroundType?> =
      moshi.adapter(TWiFiAroundType::class.java, emptySet(), "wifiAround")

  private val nullableTWiFiStateTypeAdapter: JsonAdapter<TWiFiStateType?> =
      moshi.adapter(TWiFiStateType::class.java, emptySet(), "wifiState")

  private val nullableWimaxDataAdapter: JsonAdapter<WimaxData?> =
      moshi.adapter(WimaxData::class.java, emptySet(), "wimaxData")

  /**
   * Used only for exceptionMessage, whose branch in fromJson rejects a JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "exceptionMessage")

  private val nullableTHesResultAdapter: JsonAdapter<THesResult?> =
      moshi.adapter(THesResult::class.java, emptySet(), "hessianResult")

  /**
   * processed is non-null in the entity. fromJson throws if this delegate yields null, so a JSON
   * null for processed ends the read.
   */
  private val behaviorProcessedStatusAdapter: JsonAdapter<BehaviorProcessedStatus> =
      moshi.adapter(BehaviorProcessedStatus::class.java, emptySet(), "processed")

  /**
   * The capacity of 44 equals the length of the finished text: 21 characters for
   * GeneratedJsonAdapter( and its parenthesis, 22 for CellMeasurementEntity1, and 1 for the
   * closing parenthesis. The builder therefore never has to grow.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("CellMeasurementEntity1").append(')') }

  /**
   * The reader must be positioned at the start of an object. Duplicate keys are accepted and the
   * last one wins, because each branch simply overwrites its local. An empty object is also
   * accepted: every local keeps its initial value, mask1 stays -1, and the entity is built
   * entirely from defaults through the reflective path.
   */
  public override fun fromJson(reader: JsonReader): CellMeasurementEntity1 {
      // id, cellTechChanged, mobileHs and telephonyDisplayInfo start at 0 rather than null. When
      // such a key is absent, the defaults constructor still receives 0 as a placeholder, and the
      // set mask bit tells it to use the declared default instead of that argument.
      var id: Long? = 0L
      // The object-typed constructor properties start as null. When one of them is absent, its
      // null reaches the defaults constructor together with a set mask bit, so the null is never
      // used as a value.
      var cellSubTech: TCellSubTech? = null
      var cellSubTechDataMap: Map<Int, CellSubTechData>? = null
      var cellTech: TCellTech? = null
      var cellTechChanged: Int? = 0
      var mobileHs: Byte? = 0
      var telephonyDisplayInfo: Int? = 0
      // Presence mask for the seven constructor properties. It starts with every bit set
      // (0xFFFFFFFF), and reading constructor property n clears bit n, from id at bit 0 to
      // telephonyDisplayInfo at bit 6. After the loop, any of those low bits that is still set
      // marks a property that must take its default.
      var mask1 = -1
      var activeMode: TActiveModeType? = null
      // The _set flags tell an absent key apart from a key whose value was JSON null. Both cases
      // leave the local null, but only the second overwrites the property on the built entity.
      var activeMode_set = false
      // Non-null body properties need no flag. Their branches reject JSON null, so a null local
      // can only mean the key was absent, and in that case the entity's own initial value is kept.
      var avgLinkSpeed: Int? = null
      var avgRssi: Int? = null
      var bestCandidateGradeCnr: CnrScan? = null
      var bestCandidateGradeCnr_set = false
      var bestCandidateType: TCandidateType? = null
      var bestCandidateType_set = false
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
      var tInetState_set = false
      var tInetState: TInetState? = null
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
      var apList_set = false
      var apList: List<CnrScan>? = null
      var batteryChargingDuration_set = false
      var batteryChargingDuration: Long? = null
      var batteryChargingStartTime_set = false
      var batteryChargingStartTime: Long? = null
      var batteryPercentBegin_set = false
      var batteryPercentBegin: Byte? = null
      var batteryPercentEnd_set = false
      var batteryPercentEnd: Byte? = null
      var bgFetchCount_set = false
      var bgFetchCount: Int? = null
      var candidatesWiFi_set = false
      var candidatesWiFi: Byte? = null
      var cellData_set = false
      var cellData: CellData? = null
      var connFilter_set = false
      var connFilter: TConnFilter? = null
      var connMode_set = false
      var connMode: TConnMode? = null
      var connectionId_set = false
      var connectionId: Long? = null
      var crTmLcl_set = false
      var crTmLcl: Long? = null
      var crTmSrvr_set = false
      var crTmSrvr: Long? = null
      var crTmUtc_set = false
      var crTmUtc: Long? = null
      var crashState_set = false
      var crashState: TCrashState? = null
      var distance_set = false
      var distance: Int? = null
      var duration_set = false
      var duration: Long? = null
      var group_set = false
      var group: Int? = null
      var groups_set = false
      var groups: String? = null
      var hostedAppPkgName_set = false
      var hostedAppPkgName: String? = null
      var hostedAppVersion_set = false
      var hostedAppVersion: Long? = null
      var locChangeCount_set = false
      var locChangeCount: Int? = null
      var location_set = false
      var location: LocationAndAccuracy? = null
      var locationForDistanceCalculation_set = false
      var locationForDistanceCalculation: LocationAndAccuracy? = null
      var mMeasurementName_set = false
      var mMeasurementName: String? = null
      var osVersion_set = false
      var osVersion: OsVersion? = null
      var parentConnId_set = false
      var parentConnId: Long? = null
      var permsBitFlag_set = false
      var permsBitFlag: Long? = null
      var provId_set = false
      var provId: Int? = null
      var sessType_set = false
      var sessType: TSessType? = null
      var sessionData_set = false
      var sessionData: SessionData? = null
      var wefiVersion_set = false
      var wefiVersion: Long? = null
      var wifiAround_set = false
      var wifiAround: TWiFiAroundType? = null
      var wifiState_set = false
      var wifiState: TWiFiStateType? = null
      var wimaxData_set = false
      var wimaxData: WimaxData? = null
      // deleted through tempEntry, apart from hessianResult, follow the same rule as the non-null
      // numeric properties above: an absent key keeps the default, and a present null is an error.
      var deleted: Boolean? = null
      var exceptionMessage: String? = null
      var hessianResult_set = false
      var hessianResult: THesResult? = null
      var idInIdTable: Long? = null
      var lastAction: Long? = null
      var processed: BehaviorProcessedStatus? = null
      var read: Boolean? = null
      var sent: Boolean? = null
      var tempEntry: Boolean? = null
      // Consumes the opening brace. A JSON array, null or scalar at this position fails the read
      // before any property is examined.
      reader.beginObject()
      // Runs until the closing brace. Keys may arrive in any order, since each branch depends only
      // on its own index.
      while (reader.hasNext()) {
        // A matched key is already consumed when selectName returns, so each branch only reads the
        // value.
        when (reader.selectName(options)) {
          0 -> {
              // A present but null id is treated as an error, not as a request for the default.
              // Moshi's unexpectedNull builds an exception naming the property, its JSON key and
              // the reader path; the first two are equal here because no property is renamed.
              id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
              // Clears bit 0 so the constructor receives the parsed id rather than its default.
              // For example, mask1 goes from -1 (0xFFFFFFFF) to 0xFFFFFFFE.
              mask1 = mask1 and 0x00000001.inv()
          }
          1 -> {
              cellSubTech = cellSubTechAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cellSubTech", "cellSubTech", reader)
              // Each constructor branch clears its own bit: 0x2, 0x4, 0x8, 0x10, 0x20 and 0x40 for
              // indices 1 to 6. This matches the parameter order of the defaults constructor, so a
              // bit must never be moved without moving its parameter too.
              mask1 = mask1 and 0x00000002.inv()
          }
          2 -> {
              // The whole nested map is parsed here. A failure inside any entry aborts the entire
              // read, not just this property.
              cellSubTechDataMap = mapOfIntCellSubTechDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cellSubTechDataMap", "cellSubTechDataMap", reader)
              mask1 = mask1 and 0x00000004.inv()
          }
          3 -> {
              cellTech = cellTechAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cellTech", "cellTech", reader)
              mask1 = mask1 and 0x00000008.inv()
          }
          4 -> {
              cellTechChanged = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cellTechChanged", "cellTechChanged", reader)
              mask1 = mask1 and 0x00000010.inv()
          }
          5 -> {
              mobileHs = byteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mobileHs", "mobileHs", reader)
              mask1 = mask1 and 0x00000020.inv()
          }
          6 -> {
              telephonyDisplayInfo = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("telephonyDisplayInfo", "telephonyDisplayInfo", reader)
              mask1 = mask1 and 0x00000040.inv()
          }
          7 -> {
              // Nullable branches never throw on null. They store whatever the delegate returns
              // and record that the key was seen.
              activeMode = nullableTActiveModeTypeAdapter.fromJson(reader)
              activeMode_set = true
          }
          8 -> {
              // No mask bit is touched here. Body properties are assigned after construction, so
              // presence is tracked only by whether the local is null.
              avgLinkSpeed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avgLinkSpeed", "avgLinkSpeed", reader)
          }
          9 -> {
              avgRssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avgRssi", "avgRssi", reader)
          }
          10 -> {
              // The nested CnrScan object is parsed completely here, so a malformed inner object
              // fails the whole entity.
              bestCandidateGradeCnr = nullableCnrScanAdapter.fromJson(reader)
              bestCandidateGradeCnr_set = true
          }
          11 -> {
              bestCandidateType = nullableTCandidateTypeAdapter.fromJson(reader)
              bestCandidateType_set = true
          }
          12 -> {
              bw = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bw", "bw", reader)
          }
          13 -> {
              // The value is read as a Double. An integer in the JSON, such as 12, therefore
              // arrives as 12.0.
              capexTrafficCost = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("capexTrafficCost", "capexTrafficCost", reader)
          }
          14 -> {
              connectedGrade = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("connectedGrade", "connectedGrade", reader)
          }
          15 -> {
              createExtraVirtualSessions = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createExtraVirtualSessions", "createExtraVirtualSessions", reader)
          }
          16 -> {
              curRssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("curRssi", "curRssi", reader)
          }
          17 -> {
              deviceSupports5g = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceSupports5g", "deviceSupports5g", reader)
          }
          18 -> {
              // disconnectReason shares byteAdapter with mobileHs but, unlike it, has no mask bit
              // because it is assigned after construction.
              disconnectReason = byteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("disconnectReason", "disconnectReason", reader)
          }
          19 -> {
              endAbsRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endAbsRx", "endAbsRx", reader)
          }
          20 -> {
              endAbsTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endAbsTx", "endAbsTx", reader)
          }
          21 -> {
              exitBer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exitBer", "exitBer", reader)
          }
          22 -> {
              exitEcio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exitEcio", "exitEcio", reader)
          }
          23 -> {
              exitLinkSpeed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exitLinkSpeed", "exitLinkSpeed", reader)
          }
          24 -> {
              ignoreThis = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ignoreThis", "ignoreThis", reader)
          }
          25 -> {
              incRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("incRx", "incRx", reader)
          }
          26 -> {
              incTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("incTx", "incTx", reader)
          }
          27 -> {
              latency = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latency", "latency", reader)
          }
          28 -> {
              mCapex = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mCapex", "mCapex", reader)
          }
          29 -> {
              mOpex = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mOpex", "mOpex", reader)
          }
          30 -> {
              mVirtual = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mVirtual", "mVirtual", reader)
          }
          31 -> {
              maxBer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxBer", "maxBer", reader)
          }
          32 -> {
              maxLinkSpeed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxLinkSpeed", "maxLinkSpeed", reader)
          }
          33 -> {
              maxRssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxRssi", "maxRssi", reader)
          }
          34 -> {
              // longAdapter reads with nextLong, which keeps the full 64-bit range. A number with
              // a fractional part, such as 1.5, fails the read instead of being truncated.
              maxRxThrpt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxRxThrpt", "maxRxThrpt", reader)
          }
          35 -> {
              maxRxThrptBytes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxRxThrptBytes", "maxRxThrptBytes", reader)
          }
          36 -> {
              maxTxThrpt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxTxThrpt", "maxTxThrpt", reader)
          }
          37 -> {
              maxTxThrptBytes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxTxThrptBytes", "maxTxThrptBytes", reader)
          }
          38 -> {
              minEcio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minEcio", "minEcio", reader)
          }
          39 -> {
              minLinkSpeed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minLinkSpeed", "minLinkSpeed", reader)
          }
          40 -> {
              minRssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minRssi", "minRssi", reader)
          }
          41 -> {
              mvalidRssiFound = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mvalidRssiFound", "mvalidRssiFound", reader)
          }
          42 -> {
              negDeltaRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("negDeltaRx", "negDeltaRx", reader)
          }
          43 -> {
              negDeltaTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("negDeltaTx", "negDeltaTx", reader)
          }
          44 -> {
              opexTrafficCost = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("opexTrafficCost", "opexTrafficCost", reader)
          }
          45 -> {
              opnNetworkId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("opnNetworkId", "opnNetworkId", reader)
          }
          46 -> {
              posDeltaRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("posDeltaRx", "posDeltaRx", reader)
          }
          47 -> {
              posDeltaTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("posDeltaTx", "posDeltaTx", reader)
          }
          48 -> {
              rx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rx", "rx", reader)
          }
          49 -> {
              startAbsRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startAbsRx", "startAbsRx", reader)
          }
          50 -> {
              startAbsTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startAbsTx", "startAbsTx", reader)
          }
          51 -> {
              startBer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startBer", "startBer", reader)
          }
          52 -> {
              startEcio = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startEcio", "startEcio", reader)
          }
          53 -> {
              startLinkSpeed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startLinkSpeed", "startLinkSpeed", reader)
          }
          54 -> {
              startRssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startRssi", "startRssi", reader)
          }
          55 -> {
              // tInetState is the only nullable property among the measurement values, which is
              // why it alone in this run of branches carries a _set flag.
              tInetState = nullableTInetStateAdapter.fromJson(reader)
              tInetState_set = true
          }
          56 -> {
              thrptTimeMilli = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thrptTimeMilli", "thrptTimeMilli", reader)
          }
          57 -> {
              tx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tx", "tx", reader)
          }
          58 -> {
              usedApi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("usedApi", "usedApi", reader)
          }
          59 -> {
              wAvgLatency = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wAvgLatency", "wAvgLatency", reader)
          }
          60 -> {
              wAvgRxThrpt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wAvgRxThrpt", "wAvgRxThrpt", reader)
          }
          61 -> {
              wAvgTxThrpt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wAvgTxThrpt", "wAvgTxThrpt", reader)
          }
          62 -> {
              wefiEngRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wefiEngRx", "wefiEngRx", reader)
          }
          63 -> {
              wefiEngTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wefiEngTx", "wefiEngTx", reader)
          }
          64 -> {
              wefiRx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wefiRx", "wefiRx", reader)
          }
          65 -> {
              wefiTx = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wefiTx", "wefiTx", reader)
          }
          66 -> {
              // An explicit null clears apList, while an empty array yields an empty list. Both
              // are stored as read.
              apList = nullableListOfCnrScanAdapter.fromJson(reader)
              apList_set = true
          }
          67 -> {
              // The boxed Long delegate lets batteryChargingDuration, and every later nullable
              // Long property, take a JSON null without an error.
              batteryChargingDuration = nullableLongAdapter.fromJson(reader)
              batteryChargingDuration_set = true
          }
          68 -> {
              batteryChargingStartTime = nullableLongAdapter.fromJson(reader)
              batteryChargingStartTime_set = true
          }
          69 -> {
              batteryPercentBegin = nullableByteAdapter.fromJson(reader)
              batteryPercentBegin_set = true
          }
          70 -> {
              batteryPercentEnd = nullableByteAdapter.fromJson(reader)
              batteryPercentEnd_set = true
          }
          71 -> {
              bgFetchCount = nullableIntAdapter.fromJson(reader)
              bgFetchCount_set = true
          }
          72 -> {
              candidatesWiFi = nullableByteAdapter.fromJson(reader)
              candidatesWiFi_set = true
          }
          73 -> {
              // cellData is parsed as a nested object through the CellData delegate. A null value
              // here means the key was present but empty, not that it was missing.
              cellData = nullableCellDataAdapter.fromJson(reader)
              cellData_set = true
          }
          74 -> {
              connFilter = nullableTConnFilterAdapter.fromJson(reader)
              connFilter_set = true
          }
          75 -> {
              connMode = nullableTConnModeAdapter.fromJson(reader)
              connMode_set = true
          }
          76 -> {
              // connectionId and parentConnId are separate keys at indices 76 and 92, each with
              // its own flag, even though they have the same type.
              connectionId = nullableLongAdapter.fromJson(reader)
              connectionId_set = true
          }
          77 -> {
              crTmLcl = nullableLongAdapter.fromJson(reader)
              crTmLcl_set = true
          }
          78 -> {
              crTmSrvr = nullableLongAdapter.fromJson(reader)
              crTmSrvr_set = true
          }
          79 -> {
              crTmUtc = nullableLongAdapter.fromJson(reader)
              crTmUtc_set = true
          }
          80 -> {
              // If the JSON carries a string that names no TCrashState constant, the enum delegate
              // fails the read instead of falling back to null.
              crashState = nullableTCrashStateAdapter.fromJson(reader)
              crashState_set = true
          }
          81 -> {
              distance = nullableIntAdapter.fromJson(reader)
              distance_set = true
          }
          82 -> {
              duration = nullableLongAdapter.fromJson(reader)
              duration_set = true
          }
          83 -> {
              // group and groups are distinct keys with different types, Int and String. options
              // keeps them at indices 83 and 84, so they never collide.
              group = nullableIntAdapter.fromJson(reader)
              group_set = true
          }
          84 -> {
              groups = nullableStringAdapter.fromJson(reader)
              groups_set = true
          }
          85 -> {
              hostedAppPkgName = nullableStringAdapter.fromJson(reader)
              hostedAppPkgName_set = true
          }
          86 -> {
              hostedAppVersion = nullableLongAdapter.fromJson(reader)
              hostedAppVersion_set = true
          }
          87 -> {
              locChangeCount = nullableIntAdapter.fromJson(reader)
              locChangeCount_set = true
          }
          88 -> {
              location = nullableLocationAndAccuracyAdapter.fromJson(reader)
              location_set = true
          }
          89 -> {
              // This property uses the same delegate as location but keeps its own local and flag,
              // so either one may be null or absent independently of the other.
              locationForDistanceCalculation = nullableLocationAndAccuracyAdapter.fromJson(reader)
              locationForDistanceCalculation_set = true
          }
          90 -> {
              mMeasurementName = nullableStringAdapter.fromJson(reader)
              mMeasurementName_set = true
          }
          91 -> {
              osVersion = nullableOsVersionAdapter.fromJson(reader)
              osVersion_set = true
          }
          92 -> {
              parentConnId = nullableLongAdapter.fromJson(reader)
              parentConnId_set = true
          }
          93 -> {
              permsBitFlag = nullableLongAdapter.fromJson(reader)
              permsBitFlag_set = true
          }
          94 -> {
              provId = nullableIntAdapter.fromJson(reader)
              provId_set = true
          }
          95 -> {
              sessType = nullableTSessTypeAdapter.fromJson(reader)
              sessType_set = true
          }
          96 -> {
              // sessionData is read as a full nested object. Its flag keeps an explicit null
              // distinct from an absent key, so the entity's initial value survives only when the
              // key is missing.
              sessionData = nullableSessionDataAdapter.fromJson(reader)
              sessionData_set = true
          }
          97 -> {
              wefiVersion = nullableLongAdapter.fromJson(reader)
              wefiVersion_set = true
          }
          98 -> {
              wifiAround = nullableTWiFiAroundTypeAdapter.fromJson(reader)
              wifiAround_set = true
          }
          99 -> {
              wifiState = nullableTWiFiStateTypeAdapter.fromJson(reader)
              wifiState_set = true
          }
          100 -> {
              wimaxData = nullableWimaxDataAdapter.fromJson(reader)
              wimaxData_set = true
          }
          101 -> {
              // Booleans must be JSON true or false. A null value is rejected here, and a string
              // such as "true" fails inside the delegate.
              deleted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deleted", "deleted", reader)
          }
          102 -> {
              // The only non-null String property. An explicit null fails the read, while an
              // absent key leaves the entity's initial message in place.
              exceptionMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exceptionMessage", "exceptionMessage", reader)
          }
          103 -> {
              // hessianResult is the one nullable property among the trailing record-state fields,
              // so it alone among them has a _set flag.
              hessianResult = nullableTHesResultAdapter.fromJson(reader)
              hessianResult_set = true
          }
          104 -> {
              idInIdTable = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idInIdTable", "idInIdTable", reader)
          }
          105 -> {
              lastAction = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastAction", "lastAction", reader)
          }
          106 -> {
              // The enum delegate fails on a string that names no BehaviorProcessedStatus
              // constant, so an unrecognised status aborts the read instead of falling back.
              processed = behaviorProcessedStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("processed", "processed", reader)
          }
          107 -> {
              read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read", reader)
          }
          108 -> {
              sent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sent", "sent", reader)
          }
          109 -> {
              tempEntry = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tempEntry", "tempEntry", reader)
          }
          -1 -> {
              // Unknown name, skip.
              reader.skipName()
              // skipValue discards the whole value, including any nested objects or arrays, so an
              // unrecognised key never leaves the reader out of step with the object's structure.
              reader.skipValue()
          }
        }
      }
      // Consumes the closing brace, which leaves the reader just past this object and ready for
      // the next token of any enclosing structure.
      reader.endObject()
      // 0xFFFFFF80 is -1 with its low seven bits cleared, a value that is reached only when all
      // seven constructor keys were read. For example, if telephonyDisplayInfo is missing, bit 6
      // stays set, mask1 ends as 0xFFFFFFC0, and the reflective branch runs.
      if (mask1 == 0xFFFFFF80.toInt()) {
          // The casts cannot fail here. All seven bits being clear means every constructor branch
          // ran, and those branches throw instead of storing null.
          @Suppress("UNCHECKED_CAST")
          return CellMeasurementEntity1(
              id = id ?: throw Util.missingProperty("id", "id", reader),
              cellSubTech = cellSubTech as TCellSubTech,
              cellSubTechDataMap = cellSubTechDataMap as Map<Int, CellSubTechData>,
              cellTech = cellTech as TCellTech,
              cellTechChanged = cellTechChanged ?: throw Util.missingProperty("cellTechChanged", "cellTechChanged", reader),
              mobileHs = mobileHs ?: throw Util.missingProperty("mobileHs", "mobileHs", reader),
              telephonyDisplayInfo = telephonyDisplayInfo ?: throw Util.missingProperty("telephonyDisplayInfo", "telephonyDisplayInfo", reader)
          ).apply {
              // Body properties are set after the constructor runs, so each ?: fallback reads the
              // value the class itself initialised. The same assignment sequence is repeated in
              // the reflective branch, and the two must be kept in step whenever a property is
              // added.
              if (activeMode_set) {
                  this.activeMode = activeMode
              }
              // Example: JSON without avgLinkSpeed leaves the local null, so the property is
              // assigned its own current value and is left unchanged.
              this.avgLinkSpeed = avgLinkSpeed ?: this.avgLinkSpeed
              this.avgRssi = avgRssi ?: this.avgRssi
              // JSON containing "bestCandidateGradeCnr": null sets the flag and stores null,
              // replacing any non-null initial value. Leaving the key out keeps the initial value.
              if (bestCandidateGradeCnr_set) {
                  this.bestCandidateGradeCnr = bestCandidateGradeCnr
              }
              if (bestCandidateType_set) {
                  this.bestCandidateType = bestCandidateType
              }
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
              // Needs the flag test rather than a ?: fallback, because an explicit null must be
              // able to clear the property.
              if (tInetState_set) {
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
              // The flag-guarded assignments from here to wimaxData cover every nullable body
              // property. Each one writes only when its key appeared in the JSON.
              if (apList_set) {
                  this.apList = apList
              }
              if (batteryChargingDuration_set) {
                  this.batteryChargingDuration = batteryChargingDuration
              }
              if (batteryChargingStartTime_set) {
                  this.batteryChargingStartTime = batteryChargingStartTime
              }
              if (batteryPercentBegin_set) {
                  this.batteryPercentBegin = batteryPercentBegin
              }
              if (batteryPercentEnd_set) {
                  this.batteryPercentEnd = batteryPercentEnd
              }
              if (bgFetchCount_set) {
                  this.bgFetchCount = bgFetchCount
              }
              if (candidatesWiFi_set) {
                  this.candidatesWiFi = candidatesWiFi
              }
              if (cellData_set) {
                  this.cellData = cellData
              }
              if (connFilter_set) {
                  this.connFilter = connFilter
              }
              if (connMode_set) {
                  this.connMode = connMode
              }
              if (connectionId_set) {
                  this.connectionId = connectionId
              }
              if (crTmLcl_set) {
                  this.crTmLcl = crTmLcl
              }
              if (crTmSrvr_set) {
                  this.crTmSrvr = crTmSrvr
              }
              if (crTmUtc_set) {
                  this.crTmUtc = crTmUtc
              }
              if (crashState_set) {
                  this.crashState = crashState
              }
              if (distance_set) {
                  this.distance = distance
              }
              if (duration_set) {
                  this.duration = duration
              }
              if (group_set) {
                  this.group = group
              }
              if (groups_set) {
                  this.groups = groups
              }
              if (hostedAppPkgName_set) {
                  this.hostedAppPkgName = hostedAppPkgName
              }
              if (hostedAppVersion_set) {
                  this.hostedAppVersion = hostedAppVersion
              }
              if (locChangeCount_set) {
                  this.locChangeCount = locChangeCount
              }
              if (location_set) {
                  this.location = location
              }
              if (locationForDistanceCalculation_set) {
                  this.locationForDistanceCalculation = locationForDistanceCalculation
              }
              if (mMeasurementName_set) {
                  this.mMeasurementName = mMeasurementName
              }
              if (osVersion_set) {
                  this.osVersion = osVersion
              }
              if (parentConnId_set) {
                  this.parentConnId = parentConnId
              }
              if (permsBitFlag_set) {
                  this.permsBitFlag = permsBitFlag
              }
              if (provId_set) {
                  this.provId = provId
              }
              if (sessType_set) {
                  this.sessType = sessType
              }
              if (sessionData_set) {
                  this.sessionData = sessionData
              }
              if (wefiVersion_set) {
                  this.wefiVersion = wefiVersion
              }
              if (wifiAround_set) {
                  this.wifiAround = wifiAround
              }
              if (wifiState_set) {
                  this.wifiState = wifiState
              }
              if (wimaxData_set) {
                  this.wimaxData = wimaxData
              }
              // The record-state fields at the end use the ?: form, so an entity read from JSON
              // that omits them keeps the values the class starts with.
              this.deleted = deleted ?: this.deleted
              this.exceptionMessage = exceptionMessage ?: this.exceptionMessage
              if (hessianResult_set) {
                  this.hessianResult = hessianResult
              }
              this.idInIdTable = idInIdTable ?: this.idInIdTable
              this.lastAction = lastAction ?: this.lastAction
              // processed falls back to the entity's initial status when the key is absent. A
              // present key always holds a valid constant, because other values fail during the
              // read.
              this.processed = processed ?: this.processed
              this.read = read ?: this.read
              this.sent = sent ?: this.sent
              this.tempEntry = tempEntry ?: this.tempEntry
          }
      } else {
          // For a constructor with default arguments, Kotlin also provides a synthetic constructor
          // that takes the normal parameters followed by an Int bit mask and a
          // DefaultConstructorMarker, where set mask bits select defaults. It can only be reached
          // reflectively from here. Long::class.java and Int::class.java are the primitive types,
          // matching the non-null parameters, and Map::class.java is the erased map type.
          @Suppress("UNCHECKED_CAST")
          val localConstructor: Constructor<CellMeasurementEntity1> = this.constructorRef ?:
              CellMeasurementEntity1::class.java.getDeclaredConstructor(Long::class.java,
              TCellSubTech::class.java, Map::class.java, TCellTech::class.java, Int::class.java,
              Byte::class.java, Int::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // Caching the constructor means the reflective lookup happens only once per adapter,
              // on the first incomplete object, rather than on every incomplete read.
              this.constructorRef = it
          }
          // Arguments follow the looked-up parameter order. mask1 is passed unchanged. For
          // example, if only id and cellTech were read, mask1 is 0xFFFFFFF6, and the constructor
          // ignores the null or 0 passed for the other five properties and uses their defaults. An
          // exception thrown inside the constructor arrives wrapped in InvocationTargetException,
          // unlike the direct call in the other branch.
          val `localInstance`: CellMeasurementEntity1 = localConstructor.newInstance(
              /* id = */
              id ?: throw Util.missingProperty("id", "id", reader),
              /* cellSubTech = */
              cellSubTech,
              /* cellSubTechDataMap = */
              cellSubTechDataMap,
              /* cellTech = */
              cellTech,
              /* cellTechChanged = */
              cellTechChanged ?: throw Util.missingProperty("cellTechChanged", "cellTechChanged",
              reader),
              /* mobileHs = */
              mobileHs ?: throw Util.missingProperty("mobileHs", "mobileHs", reader),
              /* telephonyDisplayInfo = */
              telephonyDisplayInfo ?: throw Util.missingProperty("telephonyDisplayInfo",
              "telephonyDisplayInfo", reader),
              /* mask1 = */
              mask1,
              /* DefaultConstructorMarker = */
              null
          )
          // From here the assignments mirror the apply block above, applied to the instance built
          // reflectively.
          if (activeMode_set) {
              localInstance.activeMode = activeMode
          }
          // As in the other branch, a null local means the key was absent, so the instance keeps
          // the avgLinkSpeed the constructor gave it.
          localInstance.avgLinkSpeed = avgLinkSpeed ?: localInstance.avgLinkSpeed
          localInstance.avgRssi = avgRssi ?: localInstance.avgRssi
          if (bestCandidateGradeCnr_set) {
              localInstance.bestCandidateGradeCnr = bestCandidateGradeCnr
          }
          if (bestCandidateType_set) {
              localInstance.bestCandidateType = bestCandidateType
          }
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
          if (tInetState_set) {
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
          // An explicit null for apList replaces whatever list the constructor set, while an
          // absent key leaves that list untouched.
          if (apList_set) {
              localInstance.apList = apList
          }
          if (batteryChargingDuration_set) {
              localInstance.batteryChargingDuration = batteryChargingDuration
          }
          if (batteryChargingStartTime_set) {
              localInstance.batteryChargingStartTime = batteryChargingStartTime
          }
          if (batteryPercentBegin_set) {
              localInstance.batteryPercentBegin = batteryPercentBegin
          }
          if (batteryPercentEnd_set) {
              localInstance.batteryPercentEnd = batteryPercentEnd
          }
          if (bgFetchCount_set) {
              localInstance.bgFetchCount = bgFetchCount
          }
          if (candidatesWiFi_set) {
              localInstance.candidatesWiFi = candidatesWiFi
          }
          if (cellData_set) {
              localInstance.cellData = cellData
          }
          if (connFilter_set) {
              localInstance.connFilter = connFilter
          }
          if (connMode_set) {
              localInstance.connMode = connMode
          }
          if (connectionId_set) {
              localInstance.connectionId = connectionId
          }
          if (crTmLcl_set) {
              localInstance.crTmLcl = crTmLcl
          }
          if (crTmSrvr_set) {
              localInstance.crTmSrvr = crTmSrvr
          }
          if (crTmUtc_set) {
              localInstance.crTmUtc = crTmUtc
          }
          if (crashState_set) {
              localInstance.crashState = crashState
          }
          if (distance_set) {
              localInstance.distance = distance
          }
          if (duration_set) {
              localInstance.duration = duration
          }
          if (group_set) {
              localInstance.group = group
          }
          if (groups_set) {
              localInstance.groups = groups
          }
          if (hostedAppPkgName_set) {
              localInstance.hostedAppPkgName = hostedAppPkgName
          }
          if (hostedAppVersion_set) {
              localInstance.hostedAppVersion = hostedAppVersion
          }
          if (locChangeCount_set) {
              localInstance.locChangeCount = locChangeCount
          }
          if (location_set) {
              localInstance.location = location
          }
          if (locationForDistanceCalculation_set) {
              localInstance.locationForDistanceCalculation = locationForDistanceCalculation
          }
          if (mMeasurementName_set) {
              localInstance.mMeasurementName = mMeasurementName
          }
          if (osVersion_set) {
              localInstance.osVersion = osVersion
          }
          if (parentConnId_set) {
              localInstance.parentConnId = parentConnId
          }
          if (permsBitFlag_set) {
              localInstance.permsBitFlag = permsBitFlag
          }
          if (provId_set) {
              localInstance.provId = provId
          }
          if (sessType_set) {
              localInstance.sessType = sessType
          }
          if (sessionData_set) {
              localInstance.sessionData = sessionData
          }
          if (wefiVersion_set) {
              localInstance.wefiVersion = wefiVersion
          }
          if (wifiAround_set) {
              localInstance.wifiAround = wifiAround
          }
          if (wifiState_set) {
              localInstance.wifiState = wifiState
          }
          if (wimaxData_set) {
              localInstance.wimaxData = wimaxData
          }
          // The trailing non-null fields fall back to the instance's own values here as well, so
          // both branches yield the same entity for the same JSON.
          localInstance.deleted = deleted ?: localInstance.deleted
          localInstance.exceptionMessage = exceptionMessage ?: localInstance.exceptionMessage
          if (hessianResult_set) {
              localInstance.hessianResult = hessianResult
          }
          localInstance.idInIdTable = idInIdTable ?: localInstance.idInIdTable
          localInstance.lastAction = lastAction ?: localInstance.lastAction
          localInstance.processed = processed ?: localInstance.processed
          localInstance.read = read ?: localInstance.read
          localInstance.sent = sent ?: localInstance.sent
          localInstance.tempEntry = tempEntry ?: localInstance.tempEntry
          // The two branches return equivalent entities for the same input. They differ only in
          // how the seven constructor properties receive their defaults.
          return localInstance
      }
  }

  /**
   * Writes every property in the order of the options list, including the ones fromJson treats as
   * optional. fromJson matches keys by name, so the output can be read back field for field.
   * Nullable delegates write a null property as JSON null, and whether that key then appears at
   * all depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: CellMeasurementEntity1?) {
      // The check comes before beginObject, so nothing is written for a null entity and the
      // writer's state is left unchanged.
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("id")
      // The seven constructor properties are written first, matching the first seven option names.
      // Reordering the writes would not affect fromJson, which matches by name, but it would
      // change the output text.
      longAdapter.toJson(writer, value_.id)
      writer.name("cellSubTech")
      cellSubTechAdapter.toJson(writer, value_.cellSubTech)
      writer.name("cellSubTechDataMap")
      mapOfIntCellSubTechDataAdapter.toJson(writer, value_.cellSubTechDataMap)
      writer.name("cellTech")
      cellTechAdapter.toJson(writer, value_.cellTech)
      writer.name("cellTechChanged")
      intAdapter.toJson(writer, value_.cellTechChanged)
      writer.name("mobileHs")
      byteAdapter.toJson(writer, value_.mobileHs)
      writer.name("telephonyDisplayInfo")
      intAdapter.toJson(writer, value_.telephonyDisplayInfo)
      writer.name("activeMode")
      // activeMode may be null, and only this nullable delegate will write it. Using a non-null
      // delegate for such a property would fail on null.
      nullableTActiveModeTypeAdapter.toJson(writer, value_.activeMode)
      writer.name("avgLinkSpeed")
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
      // Moshi's writer rejects NaN and infinite doubles unless it is lenient, so a non-finite cost
      // value makes serialization throw.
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
      // tInetState is written through its nullable delegate, so a null state is sent as null, and
      // fromJson restores it as an explicit null.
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
      // A null apList is written as null and an empty list as [], and fromJson tells these two
      // apart on the way back.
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
      // Nested objects such as cellData are written in full by their own delegates, so any failure
      // inside them surfaces from this call.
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
      // location and locationForDistanceCalculation go through the same delegate and are written
      // as two independent keys.
      nullableLocationAndAccuracyAdapter.toJson(writer, value_.location)
      writer.name("locationForDistanceCalculation")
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
      // The non-null Boolean record fields are always written as true or false, never as null.
      booleanAdapter.toJson(writer, value_.deleted)
      writer.name("exceptionMessage")
      // exceptionMessage goes through the non-null String delegate, matching the null rejection on
      // the read side.
      stringAdapter.toJson(writer, value_.exceptionMessage)
      writer.name("hessianResult")
      nullableTHesResultAdapter.toJson(writer, value_.hessianResult)
      writer.name("idInIdTable")
      // idInIdTable and lastAction use the non-null Long delegate, so they are always written as
      // numbers.
      longAdapter.toJson(writer, value_.idInIdTable)
      writer.name("lastAction")
      longAdapter.toJson(writer, value_.lastAction)
      writer.name("processed")
      // Written as the enum constant's JSON name, which the same enum delegate maps back to the
      // constant on read.
      behaviorProcessedStatusAdapter.toJson(writer, value_.processed)
      writer.name("read")
      booleanAdapter.toJson(writer, value_.read)
      writer.name("sent")
      booleanAdapter.toJson(writer, value_.sent)
      writer.name("tempEntry")
      booleanAdapter.toJson(writer, value_.tempEntry)
      // Closes the object. If any delegate throws before this point, the writer is left inside an
      // unfinished object, and the partial output cannot be read back.
      writer.endObject()
  }
}
