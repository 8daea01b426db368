package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class groups together the basic device state: Wi-Fi and cellular state
 * including active AP and cell, connection mode, battery info and the user's location.
 */
public class WeFiBasicState extends WeFiParcelable implements Parcelable {

  /**
   * Battery, cell and location objects below are created once and never replaced. Their setters
   * copy into them, so their getters never return null. A reference obtained earlier also shows
   * later updates.
   */
  private WeFiWiFiState m_wifiState;
  private WeFiConnectionModeType m_conMode;
  private boolean m_airplaneMode;
  private boolean m_screenIsOn;
  private long m_userId;
  private WeFiBatteryInfo m_batteryInfo = new WeFiBatteryInfo();
  /**
   * -1 means the bandwidth is not yet determined, until setBandwidth stores a measured value.
   */
  private long m_connectionBandwidth = -1;

  private WeFiAPInfo m_activeAP;
  private WeFiAPInfo m_prevActiveAP;
  private WeFiCellInfo m_activeCell = new WeFiCellInfo();

  // connect end reason
  private WeFiConnectEndReason m_connectEndReason;
  private WeFiLocation m_location = new WeFiLocation();

  // ctor
  WeFiBasicState() {
    // Starting as UNKNOWN makes isWiFiOn and isWiFiConnected report false until a real state is
    // set.
    m_wifiState = WeFiWiFiState.UNKNOWN;
  }

  /* parcelable creator */
  public static final Parcelable.Creator<WeFiBasicState> CREATOR = new Parcelable.Creator<WeFiBasicState>() {
    public WeFiBasicState createFromParcel(Parcel in) {
      return new WeFiBasicState(in);
    }

    public WeFiBasicState[] newArray(int size) {
      return new WeFiBasicState[size];
    }
  };

  /* complete description of current state in string format */
  public String toString() {
    String ap = m_activeAP != null ? m_activeAP.toString() : "null";
    return "CnctStt=" + m_wifiState +
      ",ConMode=" + m_conMode +
      ",Bndwth=" + m_connectionBandwidth +
      ",actvAp=" + ap +
      ",cellInfo=" + m_activeCell;
  }

  /* get wifi connection status */
  public WeFiWiFiState getWiFiState() {
    return m_wifiState;
  }

  /* get cellular data connection status */
  public WeFiCellDataState getCellState() {
    return m_activeCell.getCellDataState();
  }

  /* set Wi-Fi connection status */
  public void setWiFiState(WeFiWiFiState WeFiWiFiMode) {
    m_wifiState = WeFiWiFiMode;
  }

  /* get current active traffic connection mode */
  public WeFiConnectionModeType getConnectionMode() {
    return m_conMode;
  }

  /* set current active traffic connection mode */
  public void setConnectionMode(WeFiConnectionModeType connectionModeType) {
    m_conMode = connectionModeType;
  }

  /* get Android OS activated Airplan mode */
  public boolean getAirplaneMode() {
    return m_airplaneMode;
  }

  /* set Android OS activated Airplan mode */
  public void setAirplaneMode(boolean airplaneMode) {
    m_airplaneMode = airplaneMode;
  }

  /* get status of phone screen ON/OFF */
  boolean getSceenIsOn() {
    return m_screenIsOn;
  }

  /* set status of phone screen ON/OFF */
  public void setSceenIsOn(boolean sceenState) {
    m_screenIsOn = sceenState;
  }

  /* get user ID */
  long getUserId() {
    return m_userId;
  }

  /* set user ID */
  public void setUserId(long id) {
    m_userId = id;
  }

  /* get device battery data */
  WeFiBatteryInfo getBatteryInfo() {
    return m_batteryInfo;
  }

  /* set device battery data */
  public void setBatteryInfo(WeFiBatteryInfo weFiBatteryInfo) {
    // copy the values rather than keeping the caller's object
    m_batteryInfo.shallowClone(weFiBatteryInfo);
  }

  /* get connection bandwidth (-1 undetermined) */
  long getBandwidth() {
    return m_connectionBandwidth;
  }

  /* set connection bandwidth (-1 undetermined) */
  void setBandwidth(long bw) {
    m_connectionBandwidth = bw;
  }

  /* set Active Access Point data */
  public void setActiveAP(WeFiAPInfo activeAP) {
    m_activeAP = activeAP;
  }

  /* get Active Access Point data */
  public WeFiAPInfo getActiveAP() {
    return m_activeAP;
  }

  /* set previously Active Access Point data */
  public void setPrevActiveAP(WeFiAPInfo prevAactiveAP) {
    m_prevActiveAP = prevAactiveAP;
  }

  /* get previously Active Access Point data */
  public WeFiAPInfo getPrevActiveAP() {
    return m_prevActiveAP;
  }

  /* get active cell registration data; never null */
  public WeFiCellInfo getActiveCell() {
    return m_activeCell;
  }

  /* set active cell registration data */
  public void setActiveCell(WeFiCellInfoGetter getter) {
    if (null != getter) {
      try {
        // Any exception from the getter is swallowed. The cell then keeps its old values or
        // whatever the getter wrote before failing. A null getter leaves it unchanged.
        getter.shallowCloneInto(m_activeCell);
      } catch (Exception ex) {
      }
    }
  }

  /* get whether phone's cellular access is ON */
  public boolean isCellOn() {
    WeFiCellServiceState cellularState = this.m_activeCell.getCellServiceState();
    // A null service state counts as off, the same as POWER_OFF.
    return (cellularState != null && WeFiCellServiceState.POWER_OFF != cellularState);
  }

  /* get whether phone's cellular is currently connected */
  public boolean isCellConnected() {
    WeFiCellDataState cellularState = this.m_activeCell.getCellDataState();
    // SUSPENDED counts as connected, so a data session that is paused but not torn down still
    // reports true.
    return ((cellularState != null) &&
      (WeFiCellDataState.CONNECTED == cellularState || WeFiCellDataState.SUSPENDED == cellularState));
  }

  /* get whether phone's Wi-Fi is currently on */
  public boolean isWiFiOn() {
    // Every state not listed here counts as on, including the connected states. ENABLING is
    // treated as not yet on.
    return (this.m_wifiState != WeFiWiFiState.DISABLED &&
      this.m_wifiState != WeFiWiFiState.DISABLING &&
      this.m_wifiState != WeFiWiFiState.ENABLING &&
      this.m_wifiState != WeFiWiFiState.UNKNOWN);
  }

  /* get whether phone's Wi-Fi is currently connected */
  public boolean isWiFiConnected() {
    return (this.m_wifiState == WeFiWiFiState.CHECKING_INTERNET ||
      this.m_wifiState == WeFiWiFiState.INTERNET ||
      this.m_wifiState == WeFiWiFiState.NO_INTERNET);
  }

  /* get phone's WeFi location structure */
  public WeFiLocation getWeFiLocation() {
    return m_location;
  }

  /* set phone's WeFi location structure */
  public void setWeFiLocation(WeFiLocation location) {
    if (null != location) {
      // A null location is ignored and the previous values stay.
      location.shallowCloneInto(m_location);
    }
  }

  /* get connect end reason */
  public WeFiConnectEndReason getConnectEndReason() {
    return m_connectEndReason;
  }

  /* setconnect end reason */
  public void setConnectEndReason(WeFiConnectEndReason connectEndReason) {
    this.m_connectEndReason = connectEndReason;
  }

  /* create from parcel stream */
  private WeFiBasicState(Parcel in) {
    // Field initializers run before this body, so the battery, cell and location objects already
    // exist when readFromParcel runs.
    readFromParcel(in);
  }
}
