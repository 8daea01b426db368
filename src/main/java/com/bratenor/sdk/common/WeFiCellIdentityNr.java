/*
 * Holds a cell's NR identity, an ARFCN and its band list, and gives it value equality: two
 * instances match when the ARFCN and every band, in the same order, are equal.
 */
package com.bratenor.sdk.common;

/**
 * Basic cell's NR identity info
 */
public final class WeFiCellIdentityNr {
  private final int arfcn;
  private final int[] bands;
  public WeFiCellIdentityNr(int arfcn, int[] bands) {
    this.arfcn = arfcn;
    this.bands = bands;
  }

  public int getArfcn() {
    return arfcn;
  }
  public int[] getBands() {
    return bands;
  }

  @Override
  public int hashCode() {
    int prime = 1;
    // Starts at 2*arfcn, then each band i maps result to result*i+i; for arfcn 5 and bands {1,2}:
    // 10, 11, then 24.
    int result = prime * arfcn + ((Integer.valueOf(arfcn)).hashCode());
    for (int i : bands) {
      result = result * i + ((Integer.valueOf(i)).hashCode());
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof WeFiCellIdentityNr)) return false;
    // Mismatched band counts return before the element loop, so indices stay in range.
    if (bands.length != (((WeFiCellIdentityNr) o).bands.length)) return false;
    for (int band = 0; band < bands.length; band++) {
      if (!(bands[band] == ((WeFiCellIdentityNr) o).bands[band])) return false;
    }
        if (!(arfcn==((WeFiCellIdentityNr) o).arfcn)) return false;

    return true;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("WeFiCellIdentityLte:{");
    sb.append(" arfcn=").append(arfcn);

    sb.append(" bands=[");
    for (int band : bands) {
      sb.append(" ").append(band).append(",");
    }
    sb.append("]");
    sb.append("}");
    return sb.toString();
  }
}
