package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bratenor.infra.SingleWeFiApp;

import java.util.Locale;

/**
 * This class contains the parameters of a single enlisted app
 */
public class WeFiEngineAppInfo extends WeFiParcelable implements Parcelable {
  /**
   * Identity is the package name alone. equals and hashCode ignore every other field, so two
   * entries for one package with different versions are equal.
   */
  private String m_packageName;
  private int m_versionCode;
  private String m_versionName;
  private String m_serviceVersion;
  private long m_installDate;
  private String m_serviceActionName;
  private WeFiAppMasterType m_masterType;
  private String m_filter;
  private boolean m_uxtEnable;
  private ProvisionClientMode m_clientMode;
  private int m_buildPriority;
  private String m_installationTag;
  private boolean m_connectionManager;
  private String m_serverId;
  private String m_domainId;
  private boolean m_measurer;
  private String m_cpVer; /* Content Provider version */
  private boolean m_fwByLocation; /* TRUE indicate that application support WeFi's firmware provisioning based on location */
  private boolean m_fwByProvider; /* TRUE indicate that application support WeFi's firmware provisioning based on device specific provider firmware activation */
  private String m_connectivitySrvrUrl; /* Proprietary connectivity server */
  private boolean m_fullMeasurements; /* TRUE indicate that application receives full experience measurements from WeFi SDK */
  private boolean m_fwByProviderTruConnect;

  // permission grant flags
  private boolean m_ReadPhoneStateGranted;
  private boolean m_FineLocationGranted;
  private boolean m_IgnoreBatteryOptimizationGranted;

  /**
   * Starts true, and this class has no setter for it.
   */
  private boolean m_IsApi26Supported = true;


  /* parcelable creator */
  public static final Parcelable.Creator<WeFiEngineAppInfo> CREATOR = new Parcelable.Creator<WeFiEngineAppInfo>() {
    public WeFiEngineAppInfo createFromParcel(Parcel in) {
      return new WeFiEngineAppInfo(in);
    }

    public WeFiEngineAppInfo[] newArray(int size) {
      return new WeFiEngineAppInfo[size];
    }
  };
  /**
   * Leaves every field at its Java default: strings null, build priority 0 rather than -1, and UXT
   * and measurer false. The full constructor sets those defaults explicitly.
   */
  public WeFiEngineAppInfo() {
  }

  /* create from parcel stream */
  private WeFiEngineAppInfo(Parcel in) {
    readFromParcel(in);
  }


  /**
   * This class has no setters for the three permission flags, so they are fixed by the values
   * passed here.
   */
  public WeFiEngineAppInfo(String packageName, int versionCode, String versionName, String serviceVersion,
                    long installDate, String serviceActionName, WeFiAppMasterType masterType,
                    String filter, boolean fwByL, boolean fwByP, String conSrvr,
                    boolean ReadPhoneStateGranted, boolean FineLocationGranted, boolean BattryOptimizeGranted) {
    m_packageName = packageName;
    m_versionCode = versionCode;
    m_versionName = versionName;
    m_serviceVersion = serviceVersion;
    m_installDate = installDate;
    m_serviceActionName = serviceActionName;
    m_masterType = masterType;
    m_filter = filter;

    // These are defaults for fields the constructor takes no argument for. Build priority -1 means
    // not defined.
    m_uxtEnable = true;
    m_clientMode = ProvisionClientMode.DONT_CARE;
    m_buildPriority = -1;

    m_connectionManager = false;
    // Sentinel server ID, which compServerID compares against case-insensitively like any other
    // value.
    m_serverId = "NONE";
    m_measurer = true;
    m_fwByLocation = fwByL;
    m_fwByProvider = fwByP;
    m_connectivitySrvrUrl = conSrvr;
    m_ReadPhoneStateGranted = ReadPhoneStateGranted;
    m_FineLocationGranted = FineLocationGranted;
    m_IgnoreBatteryOptimizationGranted = BattryOptimizeGranted;
  }

  /* get package name of declared provider app */
  public String getPackageName() {
    return m_packageName;
  }

  /* set package name of declared provider app */
  public void setPackageName(String pkgName) {
    m_packageName = pkgName;
  }

  /* get declared version string of declared provider app */
  public String getVersionName() {
    return m_versionName;
  }

  /* get declared version code of declared provider app */
  public int getVersionCode() {
    return m_versionCode;
  }

  /* get version of currently installed communication service */
  public String getServiceVersion() {
    return m_serviceVersion;
  }

  /* get install date */
  public long getInstallDate() {
    return m_installDate;
  }

  /* get declared Activity / Service name that handle the service */
  public String getServiceActionName() {
    return m_serviceActionName;
  }

  /* get master type of provider app */
  public WeFiAppMasterType getMasterType() {
    return m_masterType;
  }

  /* get filter name */
  public String getFilter() {
    return m_filter;
  }

  /* get whether UXT is enabled */
  public boolean isUxtEnable() {
    return m_uxtEnable;
  }

  /* set whether UXT is enabled */
  public void setUxtEnable(boolean uxtEnable) {
    m_uxtEnable = uxtEnable;
  }

  /* get monitoring mode */
  public ProvisionClientMode getClientMode() {
    // Reads the process-wide monitor mode held by SingleWeFiApp, not m_clientMode. toString prints
    // the field, which these accessors never change.
    return SingleWeFiApp.getInstance().monitorMode();
  }

  /* set monitoring mode */
  public void setClientMode(ProvisionClientMode clientMode) {
    // Writes the process-wide monitor mode, so every instance sees the change, while m_clientMode
    // keeps its own value.
    SingleWeFiApp.getInstance().setMonitorMode(clientMode);
  }

  /* get build priority of the app, -1 if not defined */
  public int getBuildPriority() {
    return m_buildPriority;
  }

  /* set build priority of the app, -1 if not defined */
  public void setBuildPriority(int buildPriority) {
    m_buildPriority = buildPriority;
  }

  /* get installation tag of the app */
  public String getInstallationTag() {
    return m_installationTag;
  }

  /* set installation tag of the app */
  public void setInstallationTag(String installationTag) {
    m_installationTag = installationTag;
  }

  /* get connection manager indicator */
  public boolean isConnectionManager() {
    return m_connectionManager;
  }

  /* set connection manager indicator */
  public void setConnectionManager(boolean connectionManager) {
    m_connectionManager = connectionManager;
  }

  /* get server ID */
  public String getServerId() {
    return m_serverId;
  }

  /* set server ID */
  public void setServerId(String serverId) {
    m_serverId = serverId;
  }

  /* case-insensitive comparison with this app's server ID */
  public boolean compServerID(String serverIdObtained) {
    // Both IDs must be non-null, because each is lowercased before the comparison. Locale.US keeps
    // the lowercasing independent of the device locale, such as Turkish rules for "I".
    return TextUtils.equals(serverIdObtained.toLowerCase(Locale.US), m_serverId.toLowerCase(Locale.US));
  }

  /* get whether app is a measurer */
  public boolean isMeasurer() {
    return m_measurer;
  }

  /* set whether app is a measurer */
  public void setMeasurer(boolean measurer) {
    m_measurer = measurer;
  }

  /* get Content Provider version */
  public String getCpVer() {
    return m_cpVer;
  }

  /* set Content Provider version */
  public void setCpVer(String cpVer) {
    m_cpVer = cpVer;
  }

  /* get TRUE indicates that application support WeFi's firmware provisioning based on location */
  public boolean getFwByLocation() {
    return m_fwByLocation;
  }

  /* set TRUE indicates that application support WeFi's firmware provisioning based on location */
  public void setFwByLocation(boolean fwByL) {
    m_fwByLocation = fwByL;
  }

  /* get TRUE indicates that application support WeFi's firmware provisioning based on device specific provider firmware activation */
  public boolean getFwByProvider() {
    return m_fwByProvider;
  }

  /* set TRUE indicates that application support WeFi's firmware provisioning based on device specific provider firmware activation */
  public void setFwByProvider(boolean fwByP) {
    m_fwByProvider = fwByP;
  }

  /* get connectivity server URL */
  public String getConnectivitySrvrUrl() {
    return m_connectivitySrvrUrl;
  }

  /* set connectivity server URL */
  public void setConnectivitySrvrUrl(String conSrvr) {
    m_connectivitySrvrUrl = conSrvr;
  }

  public String getDomainId() {
    return m_domainId;
  }

  public void setDomainId(String domainId) {
    m_domainId =domainId;
  }

  /* get TRUE indicates that application receives full experience measurements from WeFi SDK */
  public boolean isFullMeasurements() {
    return m_fullMeasurements;
  }

  /* set TRUE indicates that application receives full experience measurements from WeFi SDK */
  public void setFullMeasurements(boolean fullMeasurements) {
    m_fullMeasurements = fullMeasurements;
  }

  public boolean getFwByProviderTruConnect() {
    return m_fwByProviderTruConnect;
  }

  public boolean getReadPhoneStateGranted() {
    return m_ReadPhoneStateGranted;
  }

  public boolean getFineLocationGranted() {
    return m_FineLocationGranted;
  }

  public boolean getIgnoreBatteryOptimizationGranted() {
    return m_IgnoreBatteryOptimizationGranted;
  }


  public void setFwByProviderTruConnect(boolean fwByProviderTruConnect) {
    m_fwByProviderTruConnect = fwByProviderTruConnect;
  }

  public boolean getIsApi26Supported() {
    return m_IsApi26Supported;
  }

  /* compare with other WeFiEngineAppInfo instance */
  @Override
    public boolean equals(Object o) {
      if(o == null)
          return  false;
      if( ! (o instanceof WeFiEngineAppInfo))
          return  false;

      // The package name must be set on the other object; a null name there throws here. hashCode
      // has the same requirement for this object.
      if( ((WeFiEngineAppInfo)o).m_packageName.equals(m_packageName))
        return true;
      return false;
    }

  @Override
  public int hashCode()
  {
    // Uses only the package name, as equals does, so equal entries hash alike.
    return m_packageName.hashCode();
  }

  /* get service description in string format */
  public String toString() {
    return "pkg:" + m_packageName +
        ",verName:" + m_versionName +
      ",cpVer:" + m_cpVer +
        ",verCode:" + m_versionCode +
        ",serviceVer:" + m_serviceVersion +
        ",insDate:" + m_installDate +
        ",actName:" + m_serviceActionName +
        ",mas:" + m_masterType +
        ",filter:" + m_filter +
        ",uxtEna:" + m_uxtEnable +
        ",mode:" + m_clientMode +
        ",pri:" + m_buildPriority +
        ",tag:" + m_installationTag +
        ",CM:" + m_connectionManager +
        ",serverId:" + m_serverId +
        ",domainId:" + m_domainId +
        ",measurer:" + m_measurer +
        ",fwByLocation:" + m_fwByLocation +
        ",fwByProvider:" + m_fwByProvider +
        ",conSrvr:" + m_connectivitySrvrUrl +
      ",fullMeas:" + m_fullMeasurements +
      ",fwTruConnect:" + m_fwByProviderTruConnect +
      ", PhoneStateGranted:" + m_ReadPhoneStateGranted +
            ", LctnGranted:" + m_FineLocationGranted +
            ", IgnoreBatteryOptmizeGranted:" + m_IgnoreBatteryOptimizationGranted +
            ", IsApi26Supported:" + m_IsApi26Supported;
  }
}
