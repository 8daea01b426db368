/*
 * Implemented by WfCellSupportImpl; the first four values come from an LTE cell and getArfcn and
 * getBsic from a GSM cell, so a GSM-only list gives UNAVAILABLE for the first four.
 */
package com.bratenor.support.cell_identity;

import android.telephony.CellInfo;

import java.util.List;

/**
 * Values of the registered cell in a cell info list (LTE or GSM); CellInfo.UNAVAILABLE when the
 * list holds no registered cell of that kind or the value is unknown.
 */
public interface WfCellSupportItf {

    int getRsrp(List<CellInfo> cellsInfo);

    int getRsrq(List<CellInfo> cellsInfo);

    int getRssnr(List<CellInfo> cellsInfo);

    int getEarfcn(List<CellInfo> cellsInfo);

    int getArfcn(List<CellInfo> cellsInfo);

    int getBsic(List<CellInfo> cellsInfo);
}
