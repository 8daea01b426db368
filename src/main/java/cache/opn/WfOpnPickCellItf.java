/*
 * Contract for the cell pick tree: AddRecord fills it from records and their canonical names, and
 * PickRecord then answers for each cell; the implementations shown return null when they hold no
 * matching record.
 */
package cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

/**
 * Holds cell OPN records and picks the one that applies to a cell. When several apply, the one
 * that came first in the file (smallest serial number) is picked.
 */
interface WfOpnPickCellItf
{
	void AddRecord(WfCanonicalNameItf canon, WfOpnRecord rec);

	WfOpnRecord PickRecord(WfCellItf cell);
}
