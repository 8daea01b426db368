/*
 * Adapts cell-network state to the WfCellItf interface. Values come from three sources: the
 * WeFiCellInfoGetter passed to the constructor (operator, APN, roaming, phone type, service state,
 * GSM and CDMA locations), a fresh getAllCellInfo list from the telephony manager on each call
 * (MCC, MNC and radio metrics), and the LTE and NR identities from the factory's cell commands.
 * Where an identity or location is absent, its getters return -1 or an empty array. Telephony
 * display info is captured once, at construction, and can be replaced through its setter.
 */
package com.bratenor.engine.cell;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.bratenor.engine.WeFi3rdPartyNetworkInfo;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.TelephonyMngrItf;
import com.bratenor.sdk.common.WeFiCellIdentityLte;
import com.bratenor.sdk.common.WeFiCellIdentityNr;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiCellPhoneType;
import com.bratenor.sdk.common.WeFiCellServiceState;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.opn.WfOpnCellItf;

import java.util.List;

public class AndroidCellImpl implements WfCellItf {
    private WeFiCellInfoGetter m_cellInfo;
    private WeFi3rdPartyNetworkInfo m_weFi3rdPartyNetworkInfo;
    /**
     * Both constructors replace this initial value with the one from OverrideNetworkTypeFetcher.
     */
    private int m_telephonyDisplayInfo = Build.VERSION.SDK_INT < 30 ? -2 : -3;

    /**
     * m_cellInfo stays null here, so on such an instance only the members that do not read
     * m_cellInfo, such as those querying OsObjects, are usable.
     */
    public AndroidCellImpl() {
        m_telephonyDisplayInfo = OverrideNetworkTypeFetcher.getInstance().getTelephonyDisplayInfo();
        Log.d("AndroidCellImpl", "telephonyDisplayInfo = " + m_telephonyDisplayInfo);
    }
    public AndroidCellImpl(WeFiCellInfoGetter cellInfo){
        m_cellInfo = cellInfo;
        m_telephonyDisplayInfo = OverrideNetworkTypeFetcher.getInstance().getTelephonyDisplayInfo();
        Log.d("AndroidCellImpl", "telephonyDisplayInfo = " + m_telephonyDisplayInfo);
    }

    @Override
    public String GetApn() {
        return m_cellInfo.getApn();
    }

    @Override
    public String GetName() {
        return m_cellInfo.getCurrentNetworkOperatorName();
    }

    @Override
    public TCellNetworkType GetNetworkType() {
        // A null roaming type yields CNT_UNKNOWN; any other value is mapped through
        // CrossConversion.
        TCellNetworkType cellNetworkType = TCellNetworkType.CNT_UNKNOWN;
        if (m_cellInfo.getCellRoamingType() != null)
            cellNetworkType = CrossConversion.fromWeFiCellRoamingType(m_cellInfo.getCellRoamingType());
        return cellNetworkType;
    }

    @Override
    public int GetRssi_dBm() {
        return m_cellInfo.getRssi();
    }

    @Override
    public boolean IsDataAvailable() {
         return m_cellInfo.isDataAvailable();
    }

    @Override
    public String GetSubscriberId() {
        return m_cellInfo.getSubscriberId();
    }

    @Override
    public TCellTech GetTech() {
       // For SIP or NONE phone types, the radio is inferred from which location is present, with
       // GSM checked before CDMA; it stays CTC_UNKNOWN if neither is present. Other types map
       // through CrossConversion, and a null type gives CTC_UNKNOWN.
       WeFiCellPhoneType cellPhoneType = m_cellInfo.getCellPhoneType();
       TCellTech tech = TCellTech.CTC_UNKNOWN;
       if (cellPhoneType != null) {
           if (WeFiCellPhoneType.SIP.equals(cellPhoneType) || WeFiCellPhoneType.NONE.equals(cellPhoneType)) {
               if (m_cellInfo.getGsmCellIdentity() != null)
                    tech = TCellTech.CTC_GSM;
               else if (m_cellInfo.getCdmaCellIdentity() != null)
                    tech = TCellTech.CTC_CDMA;
           }
           else
               tech = CrossConversion.fromWeFiCellPhoneType(cellPhoneType);
        }
        return tech;
    }

    @Override
    public int GetSubTech() {
        return m_cellInfo.getCellType();
    }

    @Override
    public int GetTelephonyDisplayInfo() {
        return m_telephonyDisplayInfo;
    }

    /**
     * Replaces the value captured at construction; GetTelephonyDisplayInfo returns whatever was
     * set last.
     */
    public  void setTelephonyDisplayInfo(int telephonyDisplayInfo) {
        this.m_telephonyDisplayInfo = telephonyDisplayInfo;
    }

    /**
     * With a known service state, only IN_SERVICE counts as a cell being around. With a null
     * state, the method falls back to the telephony manager, and any one of these is enough: a
     * non-null cell location, a data state other than DATA_DISCONNECTED, or data activity other
     * than DATA_ACTIVITY_NONE.
     */
    public static boolean IsCellAround(WeFiCellServiceState cellServiceState) {
        boolean cellAround = false;
        if (cellServiceState != null) {
            switch (cellServiceState) {
                case IN_SERVICE:
                    cellAround = true;
            }
        } else {
            TelephonyMngrItf telephonyMngr = OsObjects.factory().telephonyMgr();
            if ((telephonyMngr.getCellLocation() != null
                    || telephonyMngr.getDataState() != TelephonyManager.DATA_DISCONNECTED
                    || telephonyMngr.getDataActivity() != TelephonyManager.DATA_ACTIVITY_NONE)) {
                cellAround = true;
            }
        }
        return cellAround;
    }
    @Override
    public boolean IsCellAround() {
        return IsCellAround(m_cellInfo.getCellServiceState());
    }



    @Override
    public int GetGsmPlmn() {
        return m_cellInfo.getCurrentNetworkOperatorId();
    }

    /**
     * Each GSM cell with an available MCC overwrites the result, so the last one wins. For
     * example, GSM cells with MCC 100, UNAVAILABLE and 200 give 200. A null or empty list, or one
     * with no GSM cells, gives -1.
     */
    @Override
    @RequiresApi(api = 17)
    public  int GetGsmMcc() {
        Integer mcc = -1;
        List<CellInfo> allCellsInfo = OsObjects.factory().telephonyMgr().getAllCellInfo();
        if (allCellsInfo != null && !allCellsInfo.isEmpty()) {
            for (CellInfo cellInfo : allCellsInfo) {
                if (cellInfo instanceof CellInfoGsm) {
                    CellInfoGsm gms = (CellInfoGsm) cellInfo;
                    CellIdentityGsm cellIdentityGsm = gms.getCellIdentity();
                    if (cellIdentityGsm != null && cellIdentityGsm.getMcc() != CellInfo.UNAVAILABLE)
                        mcc = cellIdentityGsm.getMcc();

                }
            }
        }
        return mcc;
    }
    /**
     * Same last-wins scan as GetGsmMcc, applied to the MNC.
     */
    @Override
    @RequiresApi(api = 17)
    public  int GetGsmMnc() {
        int mnc = -1;
        List<CellInfo> allCellsInfo = OsObjects.factory().telephonyMgr().getAllCellInfo();
        if (allCellsInfo != null && !allCellsInfo.isEmpty()) {
            for (CellInfo cellInfo : allCellsInfo) {
                if (cellInfo instanceof CellInfoGsm) {
                    CellInfoGsm gms = (CellInfoGsm) cellInfo;
                    CellIdentityGsm cellIdentityGsm = gms.getCellIdentity();
                    if (cellIdentityGsm != null && cellIdentityGsm.getMnc() != CellInfo.UNAVAILABLE)
                        mnc = cellIdentityGsm.getMnc();
                }
            }
        }
        return mnc;
    }

    /**
     * LAC, CID and PSC come from the getter's GsmCellLocation and are -1 only when there is no
     * location; otherwise the location's own values pass through unchanged.
     */
    @Override
    public int GetGsmLac() {
        int lac = -1;
        GsmCellLocation gsmCellLocation = m_cellInfo.getGsmCellIdentity();
        if (gsmCellLocation != null)
            lac = gsmCellLocation.getLac();
        return lac;
    }

    @Override
    public int GetGsmCid() {
        int cid = -1;
        GsmCellLocation gsmCellLocation = m_cellInfo.getGsmCellIdentity();
        if (gsmCellLocation != null)
            cid = gsmCellLocation.getCid();
        return cid;
    }

    @Override
    public int GetGsmPsc() {
        int psc = -1;
        GsmCellLocation gsmCellLocation = m_cellInfo.getGsmCellIdentity();
        if (gsmCellLocation != null)
            psc = gsmCellLocation.getPsc();
        return psc;
    }

    /**
     * ARFCN and BSIC are computed by the factory's support helper from the whole current cell
     * list.
     */
    @Override
    public int GetGsmArfcn() {
        return OsObjects.factory().getSupportCellIdentity().getArfcn(OsObjects.factory().telephonyMgr().getAllCellInfo());
    }

    @Override
    public int GetGsmBsic() {
        return OsObjects.factory().getSupportCellIdentity().getBsic(OsObjects.factory().telephonyMgr().getAllCellInfo());
    }

    /**
     * Returns null in every state; the numeric forms come from GetGsmMcc and GetGsmMnc.
     */
    @Override
    public String GetGsmMccString() {
        return null;
    }

    @Override
    public String GetGsmMncString() {
        return null;
    }

    /**
     * The system, network and base-station IDs and the base-station coordinates all read the
     * getter's CdmaCellLocation and give -1 when it is absent.
     */
    @Override
    public int GetCdmaSid() {
        int systemId = -1;
        CdmaCellLocation cdmaCellLocation = m_cellInfo.getCdmaCellIdentity();
        if (cdmaCellLocation != null)
            systemId = cdmaCellLocation.getSystemId();
        return systemId;
    }

    @Override
    public int GetCdmaNid() {
        int networkId = -1;
        CdmaCellLocation cdmaCellLocation = m_cellInfo.getCdmaCellIdentity();
        if (cdmaCellLocation != null)
            networkId = cdmaCellLocation.getNetworkId();
        return networkId;
    }

    @Override
    public int GetCdmaBsid() {
        int baseStationId = -1;
        CdmaCellLocation cdmaCellLocation = m_cellInfo.getCdmaCellIdentity();
        if (cdmaCellLocation != null)
            baseStationId = cdmaCellLocation.getBaseStationId();
        return baseStationId;
    }

    @Override
    public int GetCdmaLat() {
        int lat = -1;
        CdmaCellLocation cdmaCellLocation = m_cellInfo.getCdmaCellIdentity();
        if (cdmaCellLocation != null)
            lat = cdmaCellLocation.getBaseStationLatitude();
        return lat;
    }

    @Override
    public int GetCdmaLong() {
        int lon = -1;
        CdmaCellLocation cdmaCellLocation = m_cellInfo.getCdmaCellIdentity();
        if (cdmaCellLocation != null)
            lon = cdmaCellLocation.getBaseStationLongitude();
        return lon;
    }

    /**
     * Fixed regardless of cell state; GetPriorityIndex and GetNumReselectRecommendations are
     * likewise fixed, at -1 and 0.
     */
    @Override
    public int GetPriorityGrade() {
        return 0;
    }

    @Override
    public int GetPriorityIndex() {
        return -1;
    }

    /**
     * Only null is accepted; a non-null value throws UnsupportedOperationException, which matches
     * GetOpn always returning null.
     */
    @Override
    public void SetOpn(WfOpnCellItf opn) {
        if (opn != null)
            throw  new UnsupportedOperationException("AndroidCellImpl.SetOpn: Not support get opn != null");
    }

    @Override
    public WfOpnCellItf GetOpn() {
        return null;
    }

    @Override
    public int GetNumReselectRecommendations() {
        return 0;
    }

    /**
     * Null until Set3rdPartyInfo stores a value.
     */
    @Override
    public Wf3rdPartyInfoItf Get3rdPartyInfo() {
        return m_weFi3rdPartyNetworkInfo;
    }

    public void Set3rdPartyInfo(WeFi3rdPartyNetworkInfo wf3rdPartyNetworkInfo) {
        m_weFi3rdPartyNetworkInfo = wf3rdPartyNetworkInfo;
    }

    @Override
    public TConnType GetConnType() {
        return TConnType.CNT_CELL;
    }

    /**
     * Reads the LTE identity from the cell commands on each call; returns -1 when there is no
     * identity or its CI is CellInfo.UNAVAILABLE.
     */
    @Override
    public int GetLteCid() {
        int cid = -1;
        WeFiCellIdentityLte weFiCellLocationLte = OsObjects.factory().cellCmds().getLteCellIdentity();
        if (weFiCellLocationLte != null && weFiCellLocationLte.getCi() != CellInfo.UNAVAILABLE) {
            cid = weFiCellLocationLte.getCi();
        }
        return cid;
    }

    /**
     * Same last-wins scan as GetGsmMcc, applied to LTE cells.
     */
    @Override
    @RequiresApi(api = 17)
    public int GetLteMcc() {
        Integer mcc = -1;
        List<CellInfo> allCellsInfo = OsObjects.factory().telephonyMgr().getAllCellInfo();
        if (allCellsInfo != null && !allCellsInfo.isEmpty()) {
            for (CellInfo cellInfo : allCellsInfo) {
                if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellsInfoLte = (CellInfoLte) cellInfo;
                    CellIdentityLte cellIdentityLte = cellsInfoLte.getCellIdentity();
                    if (cellIdentityLte != null && cellIdentityLte.getMcc() != CellInfo.UNAVAILABLE)
                        mcc = cellIdentityLte.getMcc();

                }
            }
        }
        return mcc;

    }

    @Override
    @RequiresApi(api = 17)
    public int GetLteMnc() {
        int mnc = -1;
        List<CellInfo> allCellsInfo = OsObjects.factory().telephonyMgr().getAllCellInfo();
        if (allCellsInfo != null && !allCellsInfo.isEmpty()) {
            for (CellInfo cellInfo : allCellsInfo) {
                if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellsInfoLte = (CellInfoLte) cellInfo;
                    CellIdentityLte cellIdentityLte = cellsInfoLte.getCellIdentity();
                    if (cellIdentityLte != null && cellIdentityLte.getMnc() != CellInfo.UNAVAILABLE)
                        mnc = cellIdentityLte.getMnc();
                }
            }
        }
        return mnc;
    }

    /**
     * RSRP, RSRQ, RSSNR and EARFCN are computed by the support helper from the current cell list.
     */
    @Override
    public int GetLteRsrp() {
        return OsObjects.factory().getSupportCellIdentity().getRsrp(OsObjects.factory().telephonyMgr().getAllCellInfo());
    }

    @Override
    public int GetLteRsrq() {
        return OsObjects.factory().getSupportCellIdentity().getRsrq(OsObjects.factory().telephonyMgr().getAllCellInfo());

    }

    @Override
    public int GetLteRssnr() {
        return OsObjects.factory().getSupportCellIdentity().getRssnr(OsObjects.factory().telephonyMgr().getAllCellInfo());
    }

    /**
     * Same checks as GetLteCid, applied to the PCI.
     */
    @Override
    public int GetLtePci() {
        int pci = -1;
        WeFiCellIdentityLte weFiCellLocationLte = OsObjects.factory().cellCmds().getLteCellIdentity();
        if (weFiCellLocationLte != null && weFiCellLocationLte.getPci() != CellInfo.UNAVAILABLE)
            pci = weFiCellLocationLte.getPci();
        return pci;

    }

    @Override
    public int GetLteEarfcn() {
        return OsObjects.factory().getSupportCellIdentity().getEarfcn(OsObjects.factory().telephonyMgr().getAllCellInfo());
    }

    /**
     * Unlike the CID and PCI getters, there is no UNAVAILABLE check: any bandwidth the identity
     * reports is returned, and -1 only when there is no identity.
     */
    @Override
    public int GetLteBandwidth() {
        int bw = -1;
        WeFiCellIdentityLte weFiCellLocationLte = OsObjects.factory().cellCmds().getLteCellIdentity();
            if (weFiCellLocationLte != null)
            bw = weFiCellLocationLte.getBandwidth();
        return bw;

    }

    /**
     * Returns an empty array when there is no LTE identity; otherwise returns the identity's band
     * array.
     */
    @Override
    public int[] GetLteBands() {
        int[] bands = new int[0];
        WeFiCellIdentityLte weFiCellLocationLte = OsObjects.factory().cellCmds().getLteCellIdentity();
        if (weFiCellLocationLte != null)
            bands = weFiCellLocationLte.getBands();
        return bands;
    }

    @Override
    public int[] GetNrBands() {
        int[] bands = new int[0];
        WeFiCellIdentityNr identityNr = OsObjects.factory().cellCmds().getNrCellIdentity();
        if (identityNr != null)
            bands = identityNr.getBands();
        return bands;
    }

    /**
     * Returns -1 only when there is no NR identity; otherwise the ARFCN is returned without an
     * UNAVAILABLE check.
     */
    @Override
    public int GetNrArfcn() {
        int nrArfcn = -1;
        WeFiCellIdentityNr identityNr = OsObjects.factory().cellCmds().getNrCellIdentity();
        if (identityNr != null)
            nrArfcn = identityNr.getArfcn();
        return nrArfcn;
    }

    /**
     * Bandwidths come from the getter's service state, not from the cell commands used for the LTE
     * and NR bands.
     */
    @Override
    public int[] GetCellBandwidths() {
        int[] bands = new int[0];
        WeFiCellServiceState cellServiceState = m_cellInfo.getCellServiceState();
        if (cellServiceState != null)
            bands = cellServiceState.getCellBandwidths();
        return bands;
    }

    /**
     * Builds the PLMN as the MCC followed by the MNC zero-padded to three digits, so MCC 123 with
     * MNC 45 gives "123045", which parses to 123045. A negative MNC such as -5 formats as "-05",
     * producing "123-05", which fails to parse and leaves -1. The result is also -1 when the
     * identity is missing or either code is UNAVAILABLE.
     */
    @Override
    public int GetLtePlmn() {
        int plmn = -1;
        String plmnStr = "";
        WeFiCellIdentityLte cellLocationLte = OsObjects.factory().cellCmds().getLteCellIdentity();
        if (cellLocationLte != null && cellLocationLte.getMcc() != CellInfo.UNAVAILABLE && cellLocationLte.getMnc() != CellInfo.UNAVAILABLE) {
            plmnStr = cellLocationLte.getMcc() + String.format("%03d", cellLocationLte.getMnc());
            try {
                plmn = Integer.parseInt(plmnStr);
            } catch (NumberFormatException exc) {
                //  Cell plmn has bad format
            }
        }
            return plmn;
    }

    /**
     * Returns -1 when there is no LTE identity or its TAC is CellInfo.UNAVAILABLE.
     */
    @Override
    public int GetLteTac() {
        int lteTac = -1;
        WeFiCellIdentityLte cellIdentityLte = OsObjects.factory().cellCmds().getLteCellIdentity();
        if (cellIdentityLte != null && cellIdentityLte.getTac() != CellInfo.UNAVAILABLE)
            lteTac = cellIdentityLte.getTac();
        return lteTac;
    }
}
