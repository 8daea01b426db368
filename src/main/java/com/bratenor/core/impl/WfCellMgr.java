/*
 * Keeps the latest cellular network snapshot and whether the cell network is connected. It fans
 * each change out to registered observers, to the behavior manager as notifications, and to an
 * optional connection-change broadcaster. Each update goes through DoSetCellData, which stores the
 * data, re-applies operator data from the community cache, and reports network-type changes. The
 * cell data, the flags and the observer list are guarded by the object's monitor. Observers are
 * always called on a snapshot of the list taken under the lock, after the lock is released.
 * ToHessian turns the current snapshot into a CellData packet whose station location fields are
 * chosen by cell technology.
 */
package com.bratenor.core.impl;

import cache.CommunityCacheMgr;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.CellAroundChanged;
import com.bratenor.behave.notif.CellDataAvailableChanged;
import com.bratenor.behave.notif.CellIdChanged;
import com.bratenor.behave.notif.CellNetworkDecidedByWeFi;
import com.bratenor.behave.notif.CellProviderChanged;
import com.bratenor.behave.notif.CellRssiChanged;
import com.bratenor.behave.notif.CellTechChanged;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.hessian.WfPacketFieldHash;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.WfCell;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellAround;
import com.bratenor.types.hes.TCellDataState;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.CellData;

/**
 * Instances must come from Create, so that Construct has set up the time factory and the observer
 * list before any other call.
 */
public class WfCellMgr implements WfCellMgrItf {
	private static final String module = "WfCellMgr";
	private ArrayList<WfCellMgrObserverItf> mObserverList;
	private WfCellItf mCellData; // Most recent cell data. May be connected or not (see mCellConnected)
	/**
	 * Only meaningful while mCellData is non-null; IsCellConnected reports false without cell
	 * data, even if this is true.
	 */
	private boolean mCellConnected; // The cell network is connected or not?
	private TimeFactoryItf mTimeFactory;
	/**
	 * Set by DecidedToStayConnected and cleared only by SetCellDisconnected.
	 */
	private boolean mDecidedToStayConnected;
	/**
	 * Optional, set through SetCommunityManager; while null, RestoreOpn does nothing.
	 */
	private CommunityCacheMgr mCommunityCache; // For OPN
	private BehaviorMgrItf mBehaviorMgr;
	/**
	 * Optional, set through SetConnectionChangeBroadcaster; connect and disconnect events skip it
	 * while null.
	 */
	private WfConnectionChangeBroadcaster mConnectionChangeBroadcaster;

	/**
	 * Two-phase creation: the private constructor only stores the behavior manager, and Construct
	 * then fills mTimeFactory and mObserverList. Without Construct, AddObserver would fail on the
	 * null list and Notify-based calls would fail on the null time factory.
	 */
	public static WfCellMgr Create(BehaviorMgrItf behaviorMgr) throws WfException {
		WfCellMgr self = new WfCellMgr(behaviorMgr);
		self.Construct();
		return self;
	}

	public void AddObserver(WfCellMgrObserverItf observer) {
		synchronized (this) {
			mObserverList.add(observer);
		}
	}

	/**
	 * Plain downcast; any other WfCellMgrItf implementation throws ClassCastException.
	 */
	public static WfCellMgr UpCast(WfCellMgrItf itf) {
		return (WfCellMgr)itf;
	}

	public void SetCommunityManager(CommunityCacheMgr communityCacheMgr) {
		mCommunityCache = communityCacheMgr;
	}

	/**
	 * Returns null when no cell data is held. Otherwise it fills every technology's fields from
	 * one snapshot, so the packet stays consistent even if new data arrives meanwhile.
	 */
	public CellData ToHessian() {
		CellData cellData = null;
		WfCellItf cellItf = GetCellData(); // Atomically
		if (cellItf != null) {
			cellData = new CellData();

			TCellNetworkType networkType = cellItf.GetNetworkType();
			// Booleans are mapped to the packet enums and then to bytes, e.g. data available maps
			// to CLS_CELL_DATA_ENABLED.
			TCellDataState dataState = cellItf.IsDataAvailable() ? TCellDataState.CLS_CELL_DATA_ENABLED : TCellDataState.CLS_CELL_DATA_DISABLED;
			TCellAround cellAround = cellItf.IsCellAround() ? TCellAround.CAS_CELL_AROUND : TCellAround.CAS_NO_CELL_AROUND;
			cellData.setApn(cellItf.GetApn()); // APN
			cellData.setNetworkType(networkType.FromEnumToInt()); // e.g. CNT_LTE
			cellData.setSignal(cellItf.GetRssi_dBm());
			// Reads the quality from the live mCellData, not from the snapshot.
			cellData.setQualityGrade(GetCellQuality());
			cellData.setCellDataState((byte)(dataState.FromEnumToInt()));
			cellData.setCellAround((byte)(cellAround.FromEnumToInt()));
			cellData.setLteTac(cellItf.GetLteTac()); // Tracking area code on the local network
			cellData.setLteCi(cellItf.GetLteCid()); // LTE Cell ID, a unique long ID of a LTE cell station
			cellData.setLteMcc(cellItf.GetLteMcc());
			cellData.setLteMnc(cellItf.GetLteMnc());
			cellData.setLtePci(cellItf.GetLtePci());
			cellData.setLteRsrp(cellItf.GetLteRsrp());
			cellData.setLteRsrq(cellItf.GetLteRsrq());
			cellData.setLteRssnr(cellItf.GetLteRssnr());
			cellData.setLteEarfcn(cellItf.GetLteEarfcn());
			cellData.setLteBandwidth(cellItf.GetLteBandwidth());
			cellData.setLteBands(cellItf.GetLteBands());
			// Cell 5G
			cellData.setNrBands(cellItf.GetNrBands());
			cellData.setNrArfcn(cellItf.GetNrArfcn());
			cellData.setCellBandwidths(cellItf.GetCellBandwidths());
			// GSM
			cellData.setGsmMcc(cellItf.GetGsmMcc()); // Mobile Country Code
			cellData.setGsmMnc(cellItf.GetGsmMnc()); // Mobile Network Code
			cellData.setGsmLac(cellItf.GetGsmLac());
			cellData.setGsmCid(cellItf.GetGsmCid());
			cellData.setGsmPsc(cellItf.GetGsmPsc()); // Primary Scrambling Code
			cellData.setGsmArfcn(cellItf.GetGsmArfcn());
			cellData.setGsmBsic(cellItf.GetGsmBsic());
			cellData.setGsmMccString(cellItf.GetGsmMccString());
			cellData.setGsmMncString(cellItf.GetGsmMncString());
			// CDMA
			cellData.setCdmaNetworkId(cellItf.GetCdmaNid());
			cellData.setCdmaSystemId(cellItf.GetCdmaSid());
			cellData.setCdmaBasestationId(cellItf.GetCdmaBsid());
			cellData.setCdmaLat(cellItf.GetCdmaLat()); // Latitude
			cellData.setCdmaLong(cellItf.GetCdmaLong()); // Longitude

			// Fills the generic plmn/lac/cellId fields from whichever technology block applies.
			SetCellStationLocation(cellItf, cellData);
		}
		return cellData;
	}

	/**
	 * Picks one system id, area code and cell id triple from the CDMA, LTE or GSM fields. The
	 * choice depends on the tech and subtech. For example, tech CTC_GSM with subtech CST_LTE uses
	 * GetLtePlmn, GetLteTac and GetLteCid, and a TAC of 12345 becomes the string "12345".
	 */
	private static void SetCellStationLocation(final WfCellItf cellItf, CellData cellData) {
		int systemId;
		StringBuilder netowrkId = new StringBuilder("");
		StringBuilder cellId = new StringBuilder("");
		TCellTech cellTech = cellItf.GetTech();
		int cellSubTech = cellItf.GetSubTech();
		switch (cellTech) {
		case CTC_CDMA: {
			// Under CDMA tech, these subtechs, including EDGE, UNKNOWN and IWLAN, take the CDMA
			// SID/NID/BSID triple.
			if (cellSubTech == TCellSubTech.CST_TYPE_1xRTT.FromEnumToInt() || cellSubTech == TCellSubTech.CST_EVDO_0.FromEnumToInt() ||
				cellSubTech == TCellSubTech.CST_CDMA.FromEnumToInt() || cellSubTech == TCellSubTech.CST_EVDO_A.FromEnumToInt() ||
				cellSubTech == TCellSubTech.CST_EVDO_B.FromEnumToInt() || cellSubTech == TCellSubTech.CST_TD_SCDMA.FromEnumToInt() ||
				cellSubTech == TCellSubTech.CST_EDGE.FromEnumToInt() || cellSubTech == TCellSubTech.CST_UNKNOWN.FromEnumToInt() ||
				cellSubTech == TCellSubTech.CST_IWLAN.FromEnumToInt()) {
				systemId = cellItf.GetCdmaSid();
				netowrkId.append(cellItf.GetCdmaNid());
				cellId.append(cellItf.GetCdmaBsid());
			}
			else if (cellSubTech == TCellSubTech.CST_LTE.FromEnumToInt()) {
				systemId = cellItf.GetLtePlmn();
				netowrkId.append(cellItf.GetLteTac());
				cellId.append(cellItf.GetLteCid());
			}
			else { // GSM (other) as default
				systemId = cellItf.GetGsmPlmn();
				netowrkId.append(cellItf.GetGsmLac());
				cellId.append(cellItf.GetGsmCid());
			}
		} break;

		// Any tech other than CDMA uses LTE fields for an LTE subtech and GSM fields otherwise.
		default: { // e.g. GSM
			if (cellSubTech == TCellSubTech.CST_LTE.FromEnumToInt()) {
				systemId = cellItf.GetLtePlmn();
				netowrkId.append(cellItf.GetLteTac());
				cellId.append(cellItf.GetLteCid());
			}
			else {
				systemId = cellItf.GetGsmPlmn();
				netowrkId.append(cellItf.GetGsmLac());
				cellId.append(cellItf.GetGsmCid());
			}
		}
		}
		SetCellStationLocation(cellData, systemId, netowrkId.toString(), cellId.toString());
	}

	private static void SetCellStationLocation(CellData cellData, int systemId, final String netowrkId, final String cellId) {
		cellData.setPlmn(systemId);
		cellData.setLac(netowrkId);
		cellData.setCellId(cellId);
	}

	@Override
	public WfCellItf GetCellData() {
		WfCellItf ret_val = null;
		synchronized (this) {
			// Read under the lock so the caller gets a consistent value passed through
			// WfCell.CopyInterface rather than the field itself.
			ret_val = WfCell.CopyInterface(mCellData);
		}
		return ret_val;
	}

	@Override
	public int GetCellQuality() {
		// Returns this sentinel when no cell data is held.
		int qual = -12345678;
		if (mCellData != null) {
			qual = mCellData.GetPriorityGrade();
		}
		return qual;
	}

	@Override
	public WfCellItf GetConnectedCell() {
		WfCellItf ret_val = null;
		synchronized (this) {
			// Connection check and copy happen under one lock, so a concurrent disconnect cannot
			// split them.
			if (IsCellConnected())
				ret_val = WfCell.CopyInterface(mCellData);
		}
		return ret_val;
	}

	@Override
	public boolean IsPacketDataAvailable() {
		boolean ret_val = false;
		synchronized (this) {
			if (mCellData != null) {
				ret_val = mCellData.IsDataAvailable();
			}
		}
		return ret_val;
	}

	@Override
	public void SetCellConnected(WfCellItf cellData, final Traffic wefiOwnTraffic) {
		WfLog.Debug(module, "*** SetCellConnected called");
		DoSetCellData(cellData);
		ArrayList<WfCellMgrObserverItf> list = null;
		synchronized (this) { // Protect access to members
			mCellConnected = true;
			// The observers are called from a copy taken outside the lock. A callback can then
			// call back into this manager, or add an observer, without deadlocking or changing the
			// list mid-loop.
			list = CloneList(mObserverList);
		}
		// Invoke the callbacks (if any)
		if (list != null) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				WfCellMgrObserverItf observer = list.get(i);
				observer.CellMgr_OnCellConnected();
			}

		}
		if (mConnectionChangeBroadcaster != null) {
			mConnectionChangeBroadcaster.ConnectionChanged("Cell network connected");
		}
	}

	@Override
	public void DecidedToStayConnected() {
		WfLog.Debug(module, "DecidedToStayConnected called");
		// Notify
		long timestamp = mTimeFactory.LocalTime();
		Notify(new CellNetworkDecidedByWeFi(timestamp));

		ArrayList<WfCellMgrObserverItf> list = null;
		synchronized (this) { // Protect access to members
			mDecidedToStayConnected = true;
			list = CloneList(mObserverList);
		}
		// Invoke the callbacks (if any)
		if (list != null) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				WfCellMgrObserverItf observer = list.get(i);
				observer.CellMgr_OnDecidedToStayConnected();
			}
		}
	}

	@Override
	public void SetCellDisconnected() {
		WfLog.Debug(module, "*** SetCellDisconnected called");
		ArrayList<WfCellMgrObserverItf> list = null;
		synchronized (this) { // Protect access to members
			mCellConnected = false;
			mDecidedToStayConnected = false;
			list = CloneList(mObserverList);
		}
		// Invoke the callbacks (if any)
		if (list != null) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				WfCellMgrObserverItf observer = list.get(i);
				observer.CellMgr_OnCellNetworkDisconnected();
			}
		}

		if (mConnectionChangeBroadcaster != null) {
			mConnectionChangeBroadcaster.ConnectionChanged("Cell network disconnected");
		}
	}

	/**
	 * Re-applies operator data to the stored cell after the community cache changes; it runs
	 * without taking the lock.
	 */
	public void OnCommCacheChange() { // New OPN data is available
		RestoreOpn();
	}

	private boolean IsCellAvailable() {
		return (mCellData != null);
	}

	@Override
	public boolean IsCellConnected() {
		if (IsCellAvailable()) {
			return mCellConnected;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean IsDecidedToStayConnected() {
		return mDecidedToStayConnected;
	}

	public void SetCellData(WfCellItf cellData) {
		WfLog.Debug(module, "SetCellData called");
		DoSetCellData(cellData);
	}

	/**
	 * Computes the default score from the stored cell while holding the lock. SetCellQuality then
	 * re-enters the same monitor, which Java allows.
	 */
	public void SetQualityToDefault() {
		synchronized (this) { // Protect access to members
			int defaultQuality = WfApQuality.CellDefaultScore(mCellData);
			SetCellQuality(defaultQuality);
		}
	}

	/**
	 * Changes the priority grade on the stored cell in place; does nothing when no cell data is
	 * held.
	 */
	public void SetCellQuality(int pg) {
		synchronized (this) { // Protect access to members
			if (mCellData != null) {
				WfCell cell = WfCell.UpCast(mCellData);
				cell.SetPriorityGrade(pg);
			}
		}
	}

	/**
	 * Changes the stored cell in place. The behavior manager is notified even when no cell data is
	 * held, and outside the lock.
	 */
	public void SetDataAvailable(boolean available) {
		synchronized (this) { // Protect access to members
			if (mCellData != null) {
				WfCell cell = WfCell.UpCast(mCellData);
				cell.SetDataAvailable(available);
				WfLog.Debug(module, "Call WfCell.SetDataAvailable(" + available + ")");
			}
		}
		// Inform the actor tree (BehaviorMgr)
		long now = mTimeFactory.LocalTime();
		Notify(new CellDataAvailableChanged(now));
	}
	
	//
	// Implementation functions
	//
	private WfCellMgr(BehaviorMgrItf behaviorMgr) {
			mBehaviorMgr = behaviorMgr;
	}

	private void Construct() throws WfException {
		mTimeFactory = TimeGlobals.GetFactory();
		mObserverList = CreateObserverList();
	}

	/**
	 * Takes prev and curr network types before replacing the data, with CNT_UNKNOWN used for a
	 * null side. For example, LTE replaced by null gives (CNT_LTE, CNT_UNKNOWN) and fires the
	 * callback. Null replaced by null gives (UNKNOWN, UNKNOWN) and fires nothing.
	 */
	private void DoSetCellData(WfCellItf cellData) {
		TCellNetworkType prev = TCellNetworkType.CNT_UNKNOWN;
		TCellNetworkType curr = TCellNetworkType.CNT_UNKNOWN;
		ArrayList<WfCellMgrObserverItf> list = null;
		synchronized (this) { // Protect access to members
			if (mCellData != null) {
				prev = mCellData.GetNetworkType();
			}
			if (cellData != null) {
				curr = cellData.GetNetworkType();
			}
			// Copy
			mCellData = WfCell.CopyInterface(cellData);
			if (mCellData != null) {
				// Any OPN carried in the incoming data is dropped, so the stored cell only gets
				// OPN through RestoreOpn from the community cache.
				mCellData.SetOpn(null);
			}
			// Restore OPN (while still locked)
			RestoreOpn();
			WfLog.Debug(module, "DoSetCellData: " + LogWfCellItf(mCellData));
			// The observer snapshot is taken only when the network type really changed; otherwise
			// list stays null and the loop below is skipped.
			if (prev != curr) {
				list = CloneList(mObserverList);
			}
		}
		// Invoke the callbacks (if any)
		if (list != null) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				WfCellMgrObserverItf observer = list.get(i);
				observer.CellMgr_OnNetworkTypeChanged(prev, curr);
			}

		}
	}

	private void RestoreOpn() {
		if (mCommunityCache != null) {
			// The cache is handed mCellData as is, which may be null.
			mCommunityCache.RestoreCellOpn(mCellData);
		}

	}

	/**
	 * Builds a debug line for a cell. The subscriber id is logged only as its hash. The identity
	 * fields follow the same tech/subtech selection as SetCellStationLocation, with the PCI added
	 * for LTE. OPN fields are appended only when present.
	 */
	private static String LogWfCellItf(WfCellItf cellItf) {
		if (cellItf == null) {
			return "null";
		}
		StringBuilder buf = new StringBuilder("");
		// Hashed so the raw subscriber id never reaches the log.
		String subscriberIdHash = WfPacketFieldHash.SubscriberIdHash(cellItf.GetSubscriberId());
		buf.append("name=" + cellItf.GetName());
		buf.append(",around=" + cellItf.IsCellAround());
		buf.append(",data=" + cellItf.IsDataAvailable());
		buf.append(",rssi=" + cellItf.GetRssi_dBm());
		buf.append(",apn=" + cellItf.GetApn());
		buf.append(",subscriberId=" + subscriberIdHash);
		buf.append(",type=" + cellItf.GetNetworkType());
		buf.append(",tech=" + cellItf.GetTech());
		buf.append(",sub=" + cellItf.GetSubTech());
		buf.append(",tdi=" + cellItf.GetTelephonyDisplayInfo());

		int cellSubTech = cellItf.GetSubTech();
		switch (cellItf.GetTech()) {
		case CTC_CDMA: {
			if (cellSubTech == TCellSubTech.CST_TYPE_1xRTT.FromEnumToInt() || cellSubTech == TCellSubTech.CST_EVDO_0.FromEnumToInt() ||
				cellSubTech == TCellSubTech.CST_CDMA.FromEnumToInt() || cellSubTech == TCellSubTech.CST_EVDO_A.FromEnumToInt() ||
				cellSubTech == TCellSubTech.CST_EVDO_B.FromEnumToInt() || cellSubTech == TCellSubTech.CST_TD_SCDMA.FromEnumToInt() ||
				cellSubTech == TCellSubTech.CST_EDGE.FromEnumToInt() || cellSubTech == TCellSubTech.CST_UNKNOWN.FromEnumToInt() ||
				cellSubTech == TCellSubTech.CST_IWLAN.FromEnumToInt()) {
				buf.append(",sid=" + cellItf.GetCdmaSid());
				buf.append(",nid=" + cellItf.GetCdmaNid());
				buf.append(",bsid=" + cellItf.GetCdmaBsid());
			}
			else if (cellSubTech == TCellSubTech.CST_LTE.FromEnumToInt()) {
				buf.append(",plmn=" + cellItf.GetLtePlmn());
				buf.append(",tac=" + cellItf.GetLteTac());
				buf.append(",cid=" + cellItf.GetLteCid());
				buf.append(",pci=" + cellItf.GetLtePci());
			}
			else { // GSM (other) as default
				buf.append(",plmn=" + cellItf.GetGsmPlmn());
				buf.append(",lac=" + cellItf.GetGsmLac());
				buf.append(",cid=" + cellItf.GetGsmCid());
			}
		} break;

		default: { // e.g. GSM
			if (cellSubTech == TCellSubTech.CST_LTE.FromEnumToInt()) {
				buf.append(",plmn=" + cellItf.GetLtePlmn());
				buf.append(",tac=" + cellItf.GetLteTac());
				buf.append(",cid=" + cellItf.GetLteCid());
				buf.append(",pci=" + cellItf.GetLtePci());
			}
			else {
				buf.append(",plmn=" + cellItf.GetGsmPlmn());
				buf.append(",lac=" + cellItf.GetGsmLac());
				buf.append(",cid=" + cellItf.GetGsmCid());
			}
		}
		}

		WfOpnBaseItf opnItf = cellItf.GetOpn();
		if (opnItf != null) {
			buf.append(",OPN:type=" + opnItf.GetOperatorType());
			buf.append(",net=" + opnItf.GetNetworkId());
			buf.append(",capex=" + opnItf.GetCapex());
			buf.append(",opex=" + opnItf.GetOpex());
		}
		return buf.toString();
	}

	public void SetConnectionChangeBroadcaster(WfConnectionChangeBroadcaster connectionChangeBroadcaster) {
		mConnectionChangeBroadcaster = connectionChangeBroadcaster;
	}

	//
	// A guard for the observer list
	//
	private static ArrayList<WfCellMgrObserverItf> CreateObserverList() {
		return new ArrayList<WfCellMgrObserverItf>();
	}

	/**
	 * Shallow copy: the observer objects are shared, only the list is new. A null source yields
	 * null, which callers treat as having no observers.
	 */
	private static ArrayList<WfCellMgrObserverItf> CloneList(ArrayList<WfCellMgrObserverItf> src) {
		if (src == null) {
			return null;
		}
		ArrayList<WfCellMgrObserverItf> dst = CreateObserverList();
		int count = src.size();
		for (int i = 0; i < count; i++) {
			WfCellMgrObserverItf observer = src.get(i);
			dst.add(observer);
		}
		return dst;
	}

	@Override
	public void NotifyCellTechChanged(long timestamp, WfCellItf cellItf, long rx, long tx, int usedApi) {
		WfLog.Debug(module, "Cell tech changed: time=" + timestamp + ", tch=" + WfEnumToString.CellTechStr(cellItf.GetTech()) + ", sub=" + cellItf.GetSubTech() + "");
		DoSetCellData(cellItf);
		ArrayList<WfCellMgrObserverItf> list = null;
		synchronized (this) { // Protect access to members
			list = CloneList(mObserverList);
		}
		// Invoke the callbacks (if any)
		if (list != null) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				WfCellMgrObserverItf observer = list.get(i);
				observer.CellMgr_OnDataChangedOutOfScan();
			}

		}
		Notify(new CellTechChanged(timestamp, rx, tx, usedApi));
	}

	/**
	 * Only GSM and CDMA tech are described. Any other tech, LTE included, yields the unsupported
	 * text. The cell must be non-null.
	 */
	private static String CellIdLog(WfCellItf cell) {
		String ret_val = "";
		TCellTech tech = cell.GetTech();
		if (tech == TCellTech.CTC_GSM)
			ret_val = "GSM cid=" + cell.GetGsmCid();
		else if (tech == TCellTech.CTC_CDMA)
			ret_val = "CDMA bsid=" + cell.GetCdmaBsid();
		else
			ret_val = "unsupported cell tech: " + tech;
		return ret_val;
	}

	@Override
	public void NotifyCellIdChanged(long timestamp, WfCellItf cell, long rx, long tx) {
		WfLog.Debug(module, "Cell id changed: time=" + timestamp + ", " + CellIdLog(cell));
		DoSetCellData(cell);
		Notify(new CellIdChanged(timestamp, rx, tx));
	}

	/**
	 * Notifications are dropped when the manager was created without a behavior manager.
	 */
	private void Notify(BaseNotif notif) {
		if (mBehaviorMgr != null)
			mBehaviorMgr.Notify(notif);
	}

	@Override
	public void NotifyRssiChanged(long timestamp, WfCellItf cellItf, int ber, int ecio) {
		DoSetCellData(cellItf);
		Notify(new CellRssiChanged(timestamp, cellItf.GetRssi_dBm(), ber, ecio));
	}

	@Override
	public void NotifyCellProviderChanged(long timestamp, WfCellItf cellItf, boolean roam_changed) {
		WfLog.Debug(module, "Cell provider changed: time=" + timestamp + ", roaming type changed=" + roam_changed);
		DoSetCellData(cellItf);
		Notify(new CellProviderChanged(timestamp, roam_changed));
	}

	@Override
	public void NotifyCellAroundChanged(long timestamp, WfCellItf cellItf) {
		String oldStr = "null";
		String newStr = "null";
		if (mCellData != null)
			oldStr = mCellData.IsCellAround() ? "true" : "false";
		if (cellItf != null)
			newStr = cellItf.IsCellAround() ? "true" : "false";
		WfLog.Debug(module, "Cell around changed: old value=" + oldStr + ", new value=" + newStr + ", time=" + timestamp);
		DoSetCellData(cellItf);
		// Inform the actor tree (BehaviorMgr)
		Notify(new CellAroundChanged(timestamp));
	}
}
