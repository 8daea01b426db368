package com.bratenor.sdk.common;

/**
 * This class contains all information regarding device's battery state.
 */
public class WeFiBatteryInfo {
  /**
   * Only getPlugged and getStatus are public. Outside this class the other values are read through
   * toString and getChargePercentage.
   */
  private int m_iconSmall;
  private int m_level;
  private WeFiPowerSupply m_plugged;
  private boolean m_present;
  private int m_scale;
  private WeFiBatteryStatus m_status;
  private String m_technology;
  private int m_temperature;
  private int m_voltage;

  public WeFiBatteryInfo() {
    // Status starts as UNKNOWN. m_plugged and m_technology stay null until set.
    m_status = WeFiBatteryStatus.UNKNOWN;
  }

  /* set small ic0n */
  public void setIconSmall(int iconSmall) {
    m_iconSmall = iconSmall;
  }

  /* get integer ID of small icon (given by OS) */
  @SuppressWarnings({ "UnusedDeclaration" })
  private int getIconSmall() {
    return m_iconSmall;
  }

  /* set battery charge level */
  public void setLevel(int level) {
    m_level = level;
  }

  /* get battery charge level */
  @SuppressWarnings({ "UnusedDeclaration" })
  private int getLevel() {
    return m_level;
  }

  /* set plugged power supply */
  public void setPlugged(WeFiPowerSupply plugged) {
    m_plugged = plugged;
  }

  /**
   * @return plugged power supply
   */
  public WeFiPowerSupply getPlugged() {
    return m_plugged;
  }

  /* set whether battery currently present */
  public void setPresent(boolean present) {
    m_present = present;
  }

  /* get whether battery currently present */
  @SuppressWarnings({ "UnusedDeclaration" })
  private boolean getPresent() {
    return m_present;
  }

  /* set maximum value of the charge level */
  public void setScale(int scale) {
    m_scale = scale;
  }

  /* get maximum value of the charge level */
  @SuppressWarnings({ "UnusedDeclaration" })
  private int getScale() {
    return m_scale;
  }

  /* set last status of battery */
  public void setStatus(WeFiBatteryStatus status) {
    m_status = status;
  }

  /* get last status of battery */
  public WeFiBatteryStatus getStatus() {
    return m_status;
  }

  /* set technology used by current battery */
  public void setTechnology(String technology) {
    m_technology = technology;
  }

  /* get technology used by current battery */
  @SuppressWarnings({ "UnusedDeclaration" })
  private String getTechnology() {
    return m_technology;
  }

  /* set last temperature of battery */
  public void setTemperature(int temperature) {
    m_temperature = temperature;
  }

  /* get last temperature of battery */
  @SuppressWarnings({ "UnusedDeclaration" })
  private int getTemperature() {
    return m_temperature;
  }

  /* set last voltage of battery */
  public void setVoltage(int voltage) {
    m_voltage = voltage;
  }

  /* get last voltage of battery */
  @SuppressWarnings({ "UnusedDeclaration" })
  private int getVoltage() {
    return m_voltage;
  }

  /* Get the battery charge percentage (0 when the scale is unknown) */
  public int getChargePercentage() {
    // A zero scale would divide by zero, so 0 is returned instead.
    if (m_scale == 0) {
      return 0;
    }

    // Multiplying before dividing keeps integer division from truncating early. Level 3 and scale
    // 7 give 300 / 7 = 42, while 3 / 7 * 100 would give 0. Level 57 and scale 100 give 57.
    return m_level * 100 / m_scale;
  }

  /* shallow copy battery state */
  public void shallowClone(WeFiBatteryInfo newWeFiBatteryInfo) {
    // A null source leaves every field unchanged. The source's private getters are reachable
    // because both objects are of this class.
    if (null != newWeFiBatteryInfo) {
      m_iconSmall = newWeFiBatteryInfo.getIconSmall();
      m_level = newWeFiBatteryInfo.getLevel();
      m_plugged = newWeFiBatteryInfo.getPlugged();
      m_present = newWeFiBatteryInfo.getPresent();
      m_scale = newWeFiBatteryInfo.getScale();
      m_status = newWeFiBatteryInfo.getStatus();
      m_technology = newWeFiBatteryInfo.getTechnology();
      m_temperature = newWeFiBatteryInfo.getTemperature();
      m_voltage = newWeFiBatteryInfo.getVoltage();
    }
  }

  /* returns all battery's parameters in string format */
  @Override
  public String toString() {
    return "Level=" + m_level + ", Power=" + m_plugged + ", Present=" + m_present + ", Scale=" + m_scale + ", Status=" +
      m_status + ", Technology=" + m_technology + ", Temperature=" + m_temperature + ", Voltage=" + m_voltage +
      ", ChargePercentage=" + getChargePercentage();
  }
}
