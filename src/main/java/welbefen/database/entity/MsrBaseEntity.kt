/*
 * Holds one measurement's network, battery, location, app and session fields as nullable, mutable
 * properties, and flattens them into a list of label/value string pairs. The class is open and
 * extends BehaviorBaseEntity, so subclasses inherit the fields and the listing. Session data is
 * kept as a nested object and expanded by its own asPairsList rather than appearing as one entry.
 * The base class's pairs are appended after this class's, giving callers one combined list.
 */
package welbefen.database.entity

import com.bratenor.Util
import com.bratenor.types.TConnMode
import com.bratenor.types.hes.TConnFilter
import com.bratenor.types.hes.TCrashState
import com.bratenor.types.hes.TSessType
import com.bratenor.types.hes.TWiFiAroundType
import com.bratenor.types.hes.TWiFiStateType
import welbefen.database.entity.behavior.BehaviorBaseEntity
import wefi.cl.CellData
import wefi.cl.CnrScan
import wefi.cl.LocationAndAccuracy
import wefi.cl.OsVersion
import wefi.cl.SessionData
import wefi.cl.WimaxData

/**
 * Every property has a default, so the class can be built with no arguments. Numbers start at 0
 * except wefiVersion at -1, and enums start at their stated members. sessionData gets a new
 * SessionData per instance, since a default expression is evaluated on each constructor call.
 */
open class MsrBaseEntity(
  var apList: List<CnrScan>? = null,
  var batteryChargingDuration: Long? = 0,
  var batteryChargingStartTime: Long? = 0,
  var batteryPercentBegin: Byte? = 0,
  var batteryPercentEnd: Byte? = 0,
  var bgFetchCount: Int? = 0,
  var candidatesWiFi: Byte? = 0,
  var cellData: CellData? = null,
  var connectionId: Long? = 0,
  var connFilter: TConnFilter? = TConnFilter.CFR_WESPOT,
  var connMode: TConnMode? = TConnMode.WCM_MONITOR_MODE,
  var crashState: TCrashState? = TCrashState.CRS_UNKNOWN,
  var crTmLcl: Long? = 0,
  var crTmSrvr: Long? = 0,
  var crTmUtc: Long? = 0,
  var distance: Int? = 0,
  var duration: Long? = 0,
  var group: Int? = 0,
  var groups: String? = null,
  var hostedAppPkgName: String? = null,
  var hostedAppVersion: Long? = 0,
  var location: LocationAndAccuracy? = null,
  var locationForDistanceCalculation: LocationAndAccuracy? = null,
  var locChangeCount: Int? = 0,
  var mMeasurementName: String? = null,
  var osVersion: OsVersion? = null,
  var parentConnId: Long? = 0,
  var permsBitFlag: Long? = 0,
  var provId: Int? = 0,
  var sessionData: SessionData? = SessionData(),
  var sessType: TSessType? = TSessType.TST_NOT_DECIDED_BY_WEFI,
  var wefiVersion: Long? = -1,
  var wifiAround: TWiFiAroundType? = TWiFiAroundType.WAT_UNKNOWN,
  var wifiState: TWiFiStateType? = TWiFiStateType.WST_UNKNOWN,
  var wimaxData: WimaxData? = null
) : BehaviorBaseEntity() {

  override fun asPairsList(): List<Pair<String, String>> {
    // A null field renders as the text "null" through Kotlin's nullable toString, while the three
    // creation times go through Util.formatDate under their own labels.
    val list: MutableList<Pair<String, String>> = mutableListOf(
      Pair("apList", apList.toString()),
      Pair("batteryChargingDuration", batteryChargingDuration.toString()),
      Pair("batteryChargingStartTime ", batteryChargingStartTime.toString()),
      Pair("batteryPercentBegin", batteryPercentBegin.toString()),
      Pair("batteryPercentEnd", batteryPercentEnd.toString()),
      Pair("bgFetchCount", bgFetchCount.toString()),
      Pair("candidatesWiFi", candidatesWiFi.toString()),
      Pair("cellData", cellData.toString()),
      Pair("connectionId", connectionId.toString()),
      Pair("connFilter", connFilter.toString()),
      Pair("connMode", connMode.toString()),
      Pair("crashState", crashState.toString()),
      Pair("Local Time", Util.formatDate(crTmLcl)),
      Pair("Server Time", Util.formatDate(crTmSrvr)),
      Pair("UTC Time", Util.formatDate(crTmUtc)),
      Pair("distance", distance.toString()),
      Pair("duration ", duration.toString()),
      Pair("group", group.toString()),
      Pair("groups ", groups.toString()),
      Pair("hostedAppPkgName ", hostedAppPkgName.toString()),
      Pair("hostedAppVersion ", hostedAppVersion.toString()),
      Pair("location", location.toString()),
      Pair("locationForDistanceCalculation", locationForDistanceCalculation.toString()),
      Pair("locChangeCount", locChangeCount.toString()),
      Pair("mMeasurementName", mMeasurementName.toString()),
      Pair("osVersion", osVersion.toString()),
      Pair("parentConnId", parentConnId.toString()),
      Pair("permsBitFlag", permsBitFlag.toString()),
      Pair("provId", provId.toString()),
      Pair("sessType", sessType.toString()),
      Pair("wefiVersion", wefiVersion.toString()),
      Pair("wifiAround", wifiAround.toString()),
      Pair("wifiState", wifiState.toString()),
      Pair("wimaxData ", wimaxData.toString())
    )
    // Safe calls skip the session block when sessionData is null or its listing returns null, so
    // no entry is added for it.
    sessionData?.asPairsList()?.let { list.addAll(it) }
    // Base pairs go last, so the order is this class's fields, then session data, then the base
    // class's entries.
    list.addAll(super.asPairsList())
    return list
  }
}
