package cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

/**
 * One level of the cell pick tree: it sorts records by one numeric cell parameter.
 */
interface WfOpnPickCellIntItf extends WfOpnPickCellItf
{
	/** The parameter of this level in a record's canonical name, or null for a wildcard */
	Integer GetParam(WfCanonicalNameItf canon);

	/** The parameter of this level of a cell */
	Integer GetValue(WfCellItf cell);

	/** Creates the pick of the next level */
	WfOpnPickCellItf CreateChildPick();
}
