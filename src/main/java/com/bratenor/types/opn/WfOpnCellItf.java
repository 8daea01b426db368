/*
 * Marks a cell OPN; it adds nothing to the members of WfOpnBaseItf.
 */
package com.bratenor.types.opn;

public interface WfOpnCellItf extends WfOpnBaseItf
{
}
