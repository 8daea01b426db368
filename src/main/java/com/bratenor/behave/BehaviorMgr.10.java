package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.CellNetworkDecidedByWeFi;
import com.bratenor.behave.notif.CellNetworkDisconnected;
import com.bratenor.behave.notif.TAppStartType;
import com.bratenor.behave.notif.TVisibilityState;
import com.bratenor.behave.notif.WimaxNetworkDisconnected;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.hes.TCandidateType;
import com.bratenor.types.hes.TCellAround;
import com.bratenor.types.hes.TCellDataState;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import java.util.List;
import uxt.WfUxtItf;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.WimaxData;

/**
 * Shared measurement state is changed inside synchronized(this). Values from WfBehaveMeta are read
 * before taking the lock.
 */
class BehaviorMgr implements BehaviorMgrInternalItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf,
WfAsyncItf, WfLocationMgrObserverItf{

  private IncompleteMeasurements mIncompleteMeasurements; // serialized, incomplete measurement(s)

  private WfUxtItf                      mUxt;
  private long                          mWiFiCardStateChangeLocalTime;

  /**
   * Holds -1 when there is no previously sent list to compare against.
   */
  private long mBestGradeCnrInPreviouslySentApList;

  //Find best-grade cnr and best-grade candidate cnr.
  private void FindBestGradeCnrs(ConnMeasurement conn)
  {
    TCandidateType bestCandidateType = conn.bestCandidateType;

    if (bestCandidateType == TCandidateType.CND_WIFI)
    {
        List<CnrScan> apList = conn.apList;
        int numAps = 0;

        if (null != apList)
          numAps = apList.size();
        else
        {
          if(WfLog.mLevel >=4)
            WfLog.Debug("BehaviorMgr", "AP list empty: no best-grade cnrs.");
          return;
        }

        int bestGradeQuality_1 = -1;
        CnrScan cnrWithBestGradeQuality_1 = null;
        int bestGradeQualityCandidateMode_2 = -1;
        CnrScan cnrWithBestGradeQualityAtCandidateTime_2 = null;

        // Strict comparisons keep the earliest AP on equal grades. Starting at -1 lets a grade of
        // 0 win, but grades of -1 or lower are never picked.
        for (int i = 0; i < numAps; i++)
        {
          final CnrScan cnr = apList.get(i);
          int currentQualityGrade = cnr.getQualityGrade();
          if (bestGradeQuality_1 < currentQualityGrade)
          {
            bestGradeQuality_1 = currentQualityGrade;
            cnrWithBestGradeQuality_1 =  cnr;
          }

          if (1 == cnr.getIsCandidate())
          {
            //If several candidates appear, the one having the greatest quality is kept.
            if (bestGradeQualityCandidateMode_2 < currentQualityGrade)
            {
              bestGradeQualityCandidateMode_2 = currentQualityGrade;
              cnrWithBestGradeQualityAtCandidateTime_2 = cnr;
            }
          }
        }

        // Stays null when no AP has getIsCandidate() == 1.
        conn.bestCandidateGradeCnr = cnrWithBestGradeQualityAtCandidateTime_2;
        if(WfLog.mLevel >=4)
          WfLog.Debug("BehaviorMgr", new StringBuilder("Best-grade cnr: ").append(cnrWithBestGradeQuality_1 != null ? cnrWithBestGradeQuality_1.getCnr() : -1L).append(", Best-grade candidate cnr: ").append(cnrWithBestGradeQualityAtCandidateTime_2 != null ? cnrWithBestGradeQualityAtCandidateTime_2.getCnr() : -1L));
    }
    else if (bestCandidateType == TCandidateType.CND_CELL)
    {
        if(conn.cellData == null && WfLog.mLevel >=2)
          WfLog.Warn("BehaviorMgr", "Best candidate type is cell but cell data is null.");
    }
  }

  /**
   * Drops msr.apList when it still contains the best-grade cnr of the previously sent list, so an
   * unchanged neighbourhood is not sent again. A null list resets the tracked cnr to -1. A cnr of
   * 0 is never matched or tracked. On a match the tracked cnr keeps its old value.
   */
  private void DeleteCnrListIfPreviousBestGradeCnrStillSeen(MsrBase msr)
  {
    List<CnrScan> apList = msr.apList;
    
    if (null == apList)
    {
      mBestGradeCnrInPreviouslySentApList = -1L;
      if(WfLog.mLevel >=4)
        WfLog.Debug("BehaviorMgr", "AP list empty: best-grade reset.");
      return;
    }
    else
    {

      int bestQuality = -1;
      long bestCnr = -1L;

      for (CnrScan cnr : apList)
      {
        long cnrlong = cnr.getCnr();

        if (0L != cnrlong)
        {
          if (cnrlong == mBestGradeCnrInPreviouslySentApList)
          {
            // Kept ahead of the null assignment so the list is still attached to msr when this is
            // called.
            KeepUnreportedFailureCounters(msr);
            msr.apList= null;
            if(WfLog.mLevel >=4)
              WfLog.Debug("BehaviorMgr", new StringBuilder("Best-grade cnr ").append(cnrlong).append(" in previously sent list still seen. AP list deleted."));
            return;
          }
          int currentQuality = cnr.getQualityGrade();
          if (currentQuality > bestQuality)
          {
            bestQuality = currentQuality;
            bestCnr = cnrlong;
          }
        }
      }
      // Becomes the highest-grade nonzero cnr of this list, the first one on ties. It is -1 for an
      // empty list or one holding only zero cnrs.
      mBestGradeCnrInPreviouslySentApList = bestCnr;
      if(WfLog.mLevel >=4)
        WfLog.Debug("BehaviorMgr", new StringBuilder("Best-grade cnr in AP list: ").append(mBestGradeCnrInPreviouslySentApList));

    }
  }

  private TWiFiCardState mWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;

  private TWiFiStateType ConvertWiFiCardState()
  {
    if (mWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF)
      return TWiFiStateType.WST_WIFI_OFF;
    if (mWiFiCardState == TWiFiCardState.WCD_SWITCHED_ON)
      return TWiFiStateType.WST_WIFI_ON;

    return TWiFiStateType.WST_UNKNOWN;
  }

  private void SetWifiInfo(MsrBase msr, byte candidatesWiFi, int numTotal, long apListUpdateTime)
  {
    // Must run before DecideWifiAround, which reads msr.wifiState.
    msr.wifiState = ConvertWiFiCardState();
    msr.candidatesWiFi = candidatesWiFi;
    msr.wifiAround = DecideWifiAround(apListUpdateTime, numTotal, msr);
    if(WfLog.mLevel >=4)
      WfLog.Debug("BehaviorMgr", new StringBuilder("Set wi-fi info: candidates=").append(candidatesWiFi).append(",wifiAround=").append(WfEnumToString.WiFiAroundTypeStr(msr.wifiAround)).append(",wifiState=").append(WfEnumToString.WiFiStateTypeStr(msr.wifiState)));
    // Runs last because it checks the state and around values set just above.
    ValidateWifiDataConsistency(msr, apListUpdateTime);
  }

  /**
   * A non-positive update time means no scan has been recorded, so the result is unknown. A zero
   * or negative age, meaning the scan is timed at or after now, also falls through to unknown. For
   * example, with 3 APs a scan 90000 ms old gives WAT_WIFI_AROUND, and one 150000 ms old gives
   * WAT_WIFI_AROUND_2_MIN.
   */
  private TWiFiAroundType DecideWifiAround(long apListUpdateTime, int numTotal, MsrBase msr)
  {
    if (apListUpdateTime <= 0L)
      return TWiFiAroundType.WAT_UNKNOWN;

    long now = LocalTime();
    long mmsecSinceAPListUpdate = now - apListUpdateTime;

    if(WfLog.mLevel >=4)
      WfLog.Debug("BehaviorMgr", new StringBuilder("DecideWifiAround: timeDiff=").append(mmsecSinceAPListUpdate).append(", numToatl=").append(numTotal));

    if (numTotal > 0)
    {
      if (0L < mmsecSinceAPListUpdate && mmsecSinceAPListUpdate <= 120000L)
        return TWiFiAroundType.WAT_WIFI_AROUND;
      if (120000L < mmsecSinceAPListUpdate)
        return TWiFiAroundType.WAT_WIFI_AROUND_2_MIN;
    }
    else
    {
      // With no APs and the card off, an empty scan says nothing about Wi-Fi around.
      if (msr.wifiState == TWiFiStateType.WST_WIFI_OFF)
        return TWiFiAroundType.WAT_UNKNOWN;

      if (0L < mmsecSinceAPListUpdate && mmsecSinceAPListUpdate <= 120000L)
        return TWiFiAroundType.WAT_NO_WIFI_AROUND;
      if (120000L < mmsecSinceAPListUpdate) {
        return TWiFiAroundType.WAT_NO_WIFI_AROUND_2_MIN;
      }
    }
    return TWiFiAroundType.WAT_UNKNOWN;
  }

  /**
   * Only the contradiction of card off with WAT_WIFI_AROUND is handled. The _2_MIN variant is left
   * as is. Both fields are reset to unknown before the timing check.
   */
  private void ValidateWifiDataConsistency(MsrBase msr, long apListUpdateTime)
  {
    if ( (msr.wifiState == TWiFiStateType.WST_WIFI_OFF) && (msr.wifiAround == TWiFiAroundType.WAT_WIFI_AROUND) )
    {
      msr.wifiState = TWiFiStateType.WST_UNKNOWN;
      msr.wifiAround = TWiFiAroundType.WAT_UNKNOWN;
      if(WfLog.mLevel >=4)
        WfLog.Debug("BehaviorMgr", "Wi-Fi card is off but Wi-Fi Around is true - setting both to unknown");

      // The gap is taken in either direction. For example, a card change at 1000 and a scan at
      // 40000 give an offset of 39000, which is over 30000, so a report is made.
      long offset = apListUpdateTime - mWiFiCardStateChangeLocalTime;

      if (offset < 0L)
      {
        offset = -offset;
      }

      if (offset > 30000L)
      {
        StringBuilder msg = new StringBuilder("Wi-Fi card off but AP scan list is non-empty: too much time between card state and scan results updates.");

        StringBuilder desc = new StringBuilder().append("Update times: card state=").append(mWiFiCardStateChangeLocalTime).append(", scan aresults=").append(apListUpdateTime).append(", max allowed=").append(30000L);

        if(WfLog.mLevel >=2)
        {
          msg.append(" ").append(desc.toString());
          WfLog.Warn("BehaviorMgr", msg);
        }
        // The crash report is created whatever the log level. Only the warning depends on it.
        final CrossDevException ex = new CrossDevException(msg.toString());
        WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, msg.toString(), ex, desc.toString());
      }
    }
  }

  private void SetCellData(MsrBase msr, CellData cellData)
  {
    msr.cellData = cellData;
  }

  /**
   * With null cellData, conn is left unchanged. An invalid RSSI is still stored, flagged invalid,
   * but kept out of the average. The grade is set either way.
   */
  private void SetSignalAndGrade(ConnMeasurement conn, CellData cellData, boolean virtualSession)
  {

    if (cellData != null)
    {
      int RSSI = cellData.getSignal();
      boolean isValidRssi = BehaveUtils.IsRssiValid(RSSI);

      conn.SetRssi(RSSI, isValidRssi);
      if (isValidRssi)
      {
        AddRssiToAverage(TConnType.CNT_CELL, RSSI);
      }
      conn.connectedGrade = (short)cellData.getQualityGrade();
    }
  }

  /**
   * Clamps the count into the signed byte range. Any negative value becomes -1, and values above
   * 127 become 127, so 300 is sent as 127.
   */
  private byte GetNumWiFiCandidatesInByte(BehaviorApProviderDataItf cardData)
  {
    int numSeen = cardData.GetNumWiFiCandidates();
   
    if (numSeen < 0)
      numSeen = -1;
    else if (numSeen > 127)
    {
      numSeen = 127;
    }

    return (byte)numSeen;
  }
  
  
  private CellData GetCellData_CALLSBACK()
    {
      WfCellItf wfCellItf = WfBehaveMeta.GetCellData_CALLSBACK();
      CellData ret = WfCellItf2CellData(wfCellItf);
      // The quality grade is only fetched when there is cell data to attach it to.
      if (ret != null)
      {
        ret.setQualityGrade(WfBehaveMeta.GetCellQuality_CALLSBACK());
      }
      return ret;
    }

  
   private WimaxData GetWimaxData_CALLSBACK()
    {
      WfWimaxItf wimaxItf = WfBehaveMeta.GetWimaxData_CALLSBACK();
      return WfWimaxItf2WimaxData(wimaxItf);
    }

  private int GetWimaxRssi_CALLSBACK()
  {
    WfWimaxItf wimaxItf = WfBehaveMeta.GetWimaxData_CALLSBACK();
    return wimaxItf.GetRssi_dBm();
  }
  
  
  /**
   * Returns null for null input. Otherwise copies every technology's fields, then fills plmn, lac
   * and cellId from the one technology chosen below.
   */
  private static CellData WfCellItf2CellData(final WfCellItf cellData)
    {
      if (null == cellData)
        return null;

      CellData ret = new CellData();
      TCellNetworkType networkType = cellData.GetNetworkType();
      TCellDataState cellDataState = cellData.IsDataAvailable() ? TCellDataState.CLS_CELL_DATA_ENABLED : TCellDataState.CLS_CELL_DATA_DISABLED;
      TCellAround isCellAround = cellData.IsCellAround() ? TCellAround.CAS_CELL_AROUND : TCellAround.CAS_NO_CELL_AROUND;

      ret.setApn(SingleServiceContext.getInstance().cmds().getUserPlanType());
      ret.setNetworkType(networkType.FromEnumToInt());
      ret.setSignal(cellData.GetRssi_dBm());
      ret.setCellDataState((byte) cellDataState.FromEnumToInt());
      ret.setCellAround((byte) isCellAround.FromEnumToInt());

      ret.setLteTac(cellData.GetLteTac());
      ret.setLteCi(cellData.GetLteCid());
      ret.setLteMcc(cellData.GetLteMcc());
      ret.setLteMnc(cellData.GetLteMnc());
      ret.setLtePci(cellData.GetLtePci());
      ret.setLteRsrp(cellData.GetLteRsrp());
      ret.setLteRsrq(cellData.GetLteRsrq());
      ret.setLteRssnr(cellData.GetLteRssnr());
      ret.setLteEarfcn(cellData.GetLteEarfcn());
      ret.setLteBandwidth(cellData.GetLteBandwidth());
      ret.setLteBands(cellData.GetLteBands());
      ret.setNrBands(cellData.GetNrBands());
      ret.setNrArfcn(cellData.GetNrArfcn());

      ret.setCellBandwidths(cellData.GetCellBandwidths());

      ret.setGsmMcc(cellData.GetGsmMcc());
      ret.setGsmMnc(cellData.GetGsmMnc());
      ret.setGsmLac(cellData.GetGsmLac());
      ret.setGsmCid(cellData.GetGsmCid());
      ret.setGsmArfcn(cellData.GetGsmArfcn());
      ret.setGsmBsic(cellData.GetGsmBsic());
      ret.setGsmMccString(cellData.GetGsmMccString());
      ret.setGsmMncString(cellData.GetGsmMncString());

      ret.setCdmaNetworkId(cellData.GetCdmaNid());
      ret.setCdmaSystemId(cellData.GetCdmaSid());
      ret.setCdmaBasestationId(cellData.GetCdmaBsid());
      ret.setCdmaLat(cellData.GetCdmaLat());
      ret.setCdmaLong(cellData.GetCdmaLong());

      SetCellStationLocation(cellData, ret);

      return ret;
    }

  private static WimaxData WfWimaxItf2WimaxData(final WfWimaxItf wimaxData)
    {
      if (null == wimaxData)
        return null;

      WimaxData ret = new WimaxData();

      ret.setBsid(wimaxData.GetBsid());
      ret.setNap(wimaxData.GetNap());
      ret.setNsp(wimaxData.GetNsp());

      byte wbyte = (byte) wimaxData.GetWimaxState().FromEnumToInt();
      ret.setWimaxState(wbyte);

      return ret;
    }

  /**
   * Picks which identifier triple becomes plmn, lac and cellId. CDMA tech with one of the listed
   * subtechs uses SID, NID and BSID. An LTE subtech uses PLMN, TAC and CID. Anything else falls
   * back to GSM PLMN, LAC and CID. bld holds the area code and ends up in setLac, while
   * cellStationBld holds the cell id and ends up in setCellId.
   */
  private static void SetCellStationLocation(final WfCellItf cellData, CellData CellDataFromCorGen)
    {
      StringBuilder bld = new StringBuilder();
      StringBuilder cellStationBld = new StringBuilder();
      int cellStationSystem = 0;

      TCellTech cellTech = cellData.GetTech();
      int cellSubTech = cellData.GetSubTech();
      switch (cellTech)
      {
      case CTC_CDMA:
        if ( (cellSubTech == TCellSubTech.CST_TYPE_1xRTT.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_EVDO_0.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_CDMA.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_EVDO_A.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_EVDO_B.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_TD_SCDMA.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_EDGE.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_UNKNOWN.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_IWLAN.FromEnumToInt()) ){
          cellStationSystem = cellData.GetCdmaSid();
          bld.append(cellData.GetCdmaNid());
          cellStationBld.append(cellData.GetCdmaBsid());
        }
        else
        {
          if (cellSubTech == TCellSubTech.CST_LTE.FromEnumToInt())
          {
            cellStationSystem = cellData.GetLtePlmn();
            bld.append(cellData.GetLteTac());
            cellStationBld.append(cellData.GetLteCid());
          }
          else
          {
            cellStationSystem = cellData.GetGsmPlmn();
            bld.append(cellData.GetGsmLac());
            cellStationBld.append(cellData.GetGsmCid());
          }
        }
        break;
      default:
        if (cellSubTech == TCellSubTech.CST_LTE.FromEnumToInt())
        {
          cellStationSystem = cellData.GetLtePlmn();
          bld.append(cellData.GetLteTac());
          cellStationBld.append(cellData.GetLteCid());
        }
        else
        {
          cellStationSystem = cellData.GetGsmPlmn();
          bld.append(cellData.GetGsmLac());
          cellStationBld.append(cellData.GetGsmCid());
        }
      }

      String cellTechStation = bld.toString();
      String cellTechStationNetwork = cellStationBld.toString();
      SetCellStationLocation(CellDataFromCorGen, cellStationSystem, cellTechStation, cellTechStationNetwork);
    }

  /**
   * Argument order is system, then area, then station. Swapping the two strings would put the cell
   * id into lac.
   */
  private static void SetCellStationLocation(CellData CellDataFromCorGen, int systemID, final String networkID, final String cellStationID)
    {
      CellDataFromCorGen.setPlmn(systemID);
      CellDataFromCorGen.setLac(networkID);
      CellDataFromCorGen.setCellId(cellStationID);
    }
  
  //Handle WimaxNetworkDisconnected notification.
  private int Handle_CALLSBACK(final WimaxNetworkDisconnected notif)
  {
    if(WfLog.mLevel >=4)
      WfLog.Debug("BehaviorMgr", "WimaxNetworkDisconnected");

    int provisionId = ProvisionId_CALLSBACK();
    int packageGroup =  WfBehaveMeta.ActivePackageGroup_CALLSBACK();
    String groups =  WfBehaveMeta.Groups_CALLSBACK();

    boolean isVirtualSession = (notif.VirtualSession() == TVirtualSession.VS_VIRTUAL_SESSION);
    int BatteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
   
    synchronized(this)
    {
      ConcludeWimaxMeasurement(notif.LocalTimeMsSince1970(), provisionId, packageGroup, groups, BatteryChargePercent, notif.VirtualSession());
      mIncompleteMeasurements.mWimaxSession.SetTrafficMakesSense(false, TSessionTrafficStatus.STS_NO_TRAFFIC, "");
     
      mIncompleteMeasurements.StoreSelf();
    }
    
    if (!isVirtualSession)
    {
      StartNoConnMeasurement_CALLSBACK(notif.LocalTimeMsSince1970());
    }
    return 0;
  }

  private TAppStartType mAppStartType = TAppStartType.AST_NONE;
  private TVisibilityState mVisibilityState = TVisibilityState.VCH_UNKNOWN;
  private CellMeasurement mCellMeasurement = null;
  private boolean mCellConnected = false;
  
  /**
   * mUxt is told about the disconnect only for non-virtual sessions, before the measurement is
   * concluded. Inside the lock the subtech is reset to unknown at the disconnect time, then the
   * measurement is concluded, then state is stored.
   */
  private int Handle_CALLSBACK(final CellNetworkDisconnected notif, TDisconnectReason disconnectReason)
  {
    if(WfLog.mLevel >=4)
      WfLog.Debug("BehaviorMgr", "CellNetworkDisconnected");

    int userPlanType = ProvisionId_CALLSBACK();
    int packageGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
    String groups =  WfBehaveMeta.Groups_CALLSBACK();
    long now = notif.LocalTimeMsSince1970();
    int BatteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
    boolean isVirtualSession = notif.IsVirtualSession();

    if (!isVirtualSession)
    {
      mUxt.OnCellDisconnected(now);
    }
    synchronized (this)
    {
     
      LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
      cellSession.SetCellSubtech(TCellSubTech.CST_UNKNOWN.FromEnumToInt(),-1, notif.LocalTimeMsSince1970());
      ConcludeCellMeasurement(notif.LocalTimeMsSince1970(), userPlanType, packageGroup, groups, BatteryChargePercent, notif.VirtualSession(), disconnectReason);
      cellSession.SetTrafficMakesSense(false, TSessionTrafficStatus.STS_NO_TRAFFIC, "");
      // Cleared before storing, so a later cell decision will not set a session type for this
      // ended connection.
      mCellConnected = false;
      mIncompleteMeasurements.StoreSelf();
    }

    if (!isVirtualSession)
    {
      StartNoConnMeasurement_CALLSBACK(now);
    }
    return 0;
  }

  /**
   * The counter is pre-incremented, so only the first decision of a cell connection sets the
   * session type, and only if the cell is connected at that moment. Later decisions restart the
   * Wi-Fi measurement only when the after-decision flag is set. The flag is cleared on every call.
   */
  private int Handle_CALLSBACK(final CellNetworkDecidedByWeFi notif)
  {
    // This reads the counter before the increment and outside the lock.
    if(WfLog.mLevel >=4)
      WfLog.Debug("BehaviorMgr", new StringBuilder("CellNetworkDecidedByWeFi. decision-counter=").append(mIncompleteMeasurements.mCellDecisionCounter));

    TConnMode mode = WfBehaveMeta.GetConnMode_CALLSBACK();
    TConnModeReason reason = WfBehaveMeta.GetConnModeReason_CALLSBACK();
 
    synchronized (this)
    {
      if (++mIncompleteMeasurements.mCellDecisionCounter == 1)
      {
        if (mCellConnected)
        {
          mCellMeasurement.DetermineSessionType(mode, reason, mAppStartType, mVisibilityState);
          OnDeliberateCellConnectionStart();
        }
      }
      else if (mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision)
      {
        RestartWiFiMeasurement("No Wi-Fi connection is better than cell", TVirtualSession.VS_NON_VIRTUAL_SESSION);
      }
      mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision = false;
     
      StoreTempCell();
      mIncompleteMeasurements.StoreSelf();
    }
    
    return 0;
  }
}
