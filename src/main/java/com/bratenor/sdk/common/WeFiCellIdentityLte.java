/*
 * Holds one LTE cell's identity values, fixed at construction, and formats them for logs with
 * toString. The band array is the only part a caller can still change.
 */
package com.bratenor.sdk.common;

/**
 * Basic cell's LTE identity info
 */
public final class WeFiCellIdentityLte {
  private final int mcc;
  private final int mnc;
  private final int ci;
  private final int pci;
  private final int tac;
  private final int bandwidth;
  private final int[] bands;

  public WeFiCellIdentityLte(int mcc, int mnc, int ci, int pci, int tac, int bandwidth, int[] bands) {
    this.mcc = mcc;
    this.mnc = mnc;
    this.ci = ci;
    this.pci = pci;
    this.tac = tac;
    this.bandwidth = bandwidth;
    // Stores the caller's array itself, not a copy, so later changes to it show through getBands
    // and toString.
    this.bands = bands;
  }

  public int getMcc() {
    return mcc;
  }

  public int getMnc() {
    return mnc;
  }

  public int getCi() {
    return ci;
  }

  public int getPci() {
    return pci;
  }

  public int getTac() {
    return tac;
  }

  /* cell bandwidth in kHz, 0 when not reported */
  public int getBandwidth() {
    return bandwidth;
  }

  public int[] getBands() {
    return bands;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("WeFiCellIdentityLte:{");
    sb.append(" mcc=").append(mcc).append(" mnc=").append(mnc).append(" ci=").append(ci)
      .append(" pci=").append(pci).append(" tac=").append(tac).append(" bandwidth=").append(bandwidth);
    sb.append(" bands=[");
    // Iterates bands directly, so this needs a non-null array. Bands {3, 7} print as " bands=[ 3,
    // 7,]".
    for (int band : bands) {
      sb.append(" ").append(band).append(",");
    }
    sb.append("]");
    sb.append("}");
    return sb.toString();
  }
}
