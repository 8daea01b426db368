/*
 * Each getter picks a cell from the list with one of two finders, the first registered CellInfoLte
 * or CellInfoGsm, and reads one value from its signal strength or identity, returning
 * CellInfo.UNAVAILABLE when the finder returns null.
 */
package com.bratenor.support.cell_identity;

import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;

import java.util.List;

/**
 * Reads the values of the registered LTE or GSM cell.
 */
public class WfCellSupportImpl implements WfCellSupportItf {

    /**
     * Only the first registered LTE entry is used; a null list, an empty list or one without a
     * registered LTE cell yields null.
     */
    private static CellInfoLte registeredLte(List<CellInfo> cellsInfo) {
        if (cellsInfo == null) {
            return null;
        }
        for (CellInfo info : cellsInfo) {
            if (info instanceof CellInfoLte && info.isRegistered()) {
                return (CellInfoLte) info;
            }
        }
        return null;
    }

    private static CellInfoGsm registeredGsm(List<CellInfo> cellsInfo) {
        if (cellsInfo == null) {
            return null;
        }
        for (CellInfo info : cellsInfo) {
            if (info instanceof CellInfoGsm && info.isRegistered()) {
                return (CellInfoGsm) info;
            }
        }
        return null;
    }

    @Override
    public int getRsrp(List<CellInfo> cellsInfo) {
        CellInfoLte lte = registeredLte(cellsInfo);
        // The platform may itself report CellInfo.UNAVAILABLE for a registered cell, so callers
        // cannot tell a missing cell from a missing value.
        return lte != null ? lte.getCellSignalStrength().getRsrp() : CellInfo.UNAVAILABLE;
    }

    @Override
    public int getRsrq(List<CellInfo> cellsInfo) {
        CellInfoLte lte = registeredLte(cellsInfo);
        return lte != null ? lte.getCellSignalStrength().getRsrq() : CellInfo.UNAVAILABLE;
    }

    @Override
    public int getRssnr(List<CellInfo> cellsInfo) {
        CellInfoLte lte = registeredLte(cellsInfo);
        return lte != null ? lte.getCellSignalStrength().getRssnr() : CellInfo.UNAVAILABLE;
    }

    @Override
    public int getEarfcn(List<CellInfo> cellsInfo) {
        CellInfoLte lte = registeredLte(cellsInfo);
        return lte != null ? lte.getCellIdentity().getEarfcn() : CellInfo.UNAVAILABLE;
    }

    @Override
    public int getArfcn(List<CellInfo> cellsInfo) {
        // Each call scans the list again, so reading several values repeats the search, and a list
        // changed between calls may yield values from different cells.
        CellInfoGsm gsm = registeredGsm(cellsInfo);
        return gsm != null ? gsm.getCellIdentity().getArfcn() : CellInfo.UNAVAILABLE;
    }

    @Override
    public int getBsic(List<CellInfo> cellsInfo) {
        CellInfoGsm gsm = registeredGsm(cellsInfo);
        return gsm != null ? gsm.getCellIdentity().getBsic() : CellInfo.UNAVAILABLE;
    }
}
