package com.bratenor.support.cell_identity;

import android.telephony.CellInfo;

import java.util.List;

/**
 * LTE values of the registered cell in a cell info list; CellInfo.UNAVAILABLE when the list holds
 * no registered LTE cell or the value is unknown.
 */
public interface WfCellSupportItf {

    int getRsrp(List<CellInfo> cellsInfo);

    int getRsrq(List<CellInfo> cellsInfo);

    int getRssnr(List<CellInfo> cellsInfo);

    int getEarfcn(List<CellInfo> cellsInfo);
}
