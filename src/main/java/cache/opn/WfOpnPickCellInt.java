package cache.opn;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

import java.util.Map;

/**
 * Implements a pick-record iteration. <br>
 * An Opn record may have a complete set of cellular parameters (CPi+CI+MNC+MCC)<br>
 * or a subset of these parameters, containing wildcards like (CPi+*+*+*) or (CPi+CI+*+*).<br>
 * Records are kept in specific trails (keyed by the parameter value) and a wildcard trail
 * (records without a value for the parameter).<br>
 * During pick operation both trails are checked and the record with the lower serial number wins.<br>
 */
abstract class WfOpnPickCellInt implements WfOpnPickCellIntItf
{
    /**
     * Each specific trail is a child pick from CreateChildPick, so nested picks match one cellular
     * parameter per level.
     */
    private Map<Integer,WfOpnPickCellItf> mSpecificTrails = null;
    private WfOpnPickCellItf mWildcardTrail = null;

    /**
     * Sets wildcard trail object for this pick object.
     * @param wcts wildcard trail parameter
     */
    public void SetWildcardTrail(WfOpnPickCellItf wcts)
    {
        // Replaces any wildcard trail already built by AddRecord.
        mWildcardTrail = wcts;
    }

    /**
     * Adds specific trail object to this pick object.
     * @param val specific trail value
     * @param set specific trail parameter
     */
    public void AddSpecificTrail(int val, WfOpnPickCellItf set)
    {
        if (mSpecificTrails == null)
        {
            mSpecificTrails = BaseUtilExt.createMap();
        }
        // Replaces any trail already stored for this value, together with the records it held.
        mSpecificTrails.put(val, set);
    }

    /**
     * Adds a record to a single trail object.<br>If the record's canonical name has no value for this
     * cellular parameter,<br> the OPN record is added to the wildcard trail<br>
     * @param canon canonical name of the record
     * @param rec Opn record
     */
    @Override
    public void AddRecord(WfCanonicalNameItf canon, WfOpnRecord rec)
    {
        // A null parameter value means the canonical name has a wildcard at this level.
        final Integer val = GetParam(canon);
        if (val == null)
        {
            // No value for this parameter - add the record to the wildcard trail
            AddToWildcardTrail(canon, rec);
        }
        else
            AddToSpecificTrail(val, canon, rec);
    }

    /**
     * Picks a best suitable record from trails objects, specifically added to this pick object<br>
     * The method checks the specific trail matching the cell data<br>
     * previously added in the AddRecord() method<br>
     * and the wildcard trail.<br>
     * If both have a record, the one with higher priority (smaller serial number) is returned,<br>
     * the wildcard trail record on equal serial numbers.<br>
     * @param clld cellular data<br>
     * @return an OPN record or NULL if no matching record found
     */
    @Override
    public WfOpnRecord PickRecord(WfCellItf clld)
    {
        // Both trails are always queried, so a specific match does not hide a wildcard record with
        // a smaller serial number.
        WfOpnRecord srec = FromSpecificTrail(clld);
        WfOpnRecord wrec = FromWildcardTrail(clld);
        if (srec == null)
        {
            // This means no any specific trail found
            return wrec;
        }
        if (wrec == null)
        {
            // This means that specific trail exists and wildcard doesn't
            return srec;
        }
        // Both trails have records
        final int snum = srec.GetSerialNumber();
        final int wnum = wrec.GetSerialNumber();
        // Ties go to the wildcard record. With snum 4 and wnum 5 the specific record wins; with 5
        // and 5 the wildcard record wins.
        if (snum < wnum)
        {
            // The record with smaller serial number is taken independently on specific or wildcard presence
            return srec;
        }
        return wrec;
    }

    /**
     * Picks first matching record for a cellular parameter from mSpecificTrails.
     * @param clld cellular data pointer
     * @return OPN record if found, otherwise NULL
     */
    private WfOpnRecord FromSpecificTrail(WfCellItf clld)
    {
        if (mSpecificTrails == null)
            return null;
        final Integer val = GetValue(clld);
        // No trail for this value means there is no specific match, and only the wildcard trail
        // can answer.
        WfOpnPickCellItf trail = mSpecificTrails.get(val);
        if (trail == null)
            return null;
        return trail.PickRecord(clld);
    }

    /**
     * Picks first matching record for a cellular parameter from wildcard trail
     * @param clld cellular object pointer
     * @return OPN record if found, otherwise NULL
     */
    private WfOpnRecord FromWildcardTrail(WfCellItf clld)
    {
        if (mWildcardTrail == null)
            return null;
        return mWildcardTrail.PickRecord(clld);
    }

    private void AddToWildcardTrail(WfCanonicalNameItf canon, WfOpnRecord rec)
    {
        // Created lazily, so a null wildcard trail means no record at this level had a wildcard.
        if (mWildcardTrail == null)
            mWildcardTrail = CreateTrail();

        mWildcardTrail.AddRecord(canon, rec);
    }

    private void AddToSpecificTrail(Integer val, WfCanonicalNameItf canon, WfOpnRecord rec)
    {
        WfOpnPickCellItf trail = GetOrCreateSpecificTrail(val);
        trail.AddRecord(canon, rec);
    }

    private WfOpnPickCellItf GetOrCreateSpecificTrail(Integer val)
    {
        // Also lazy, because AddSpecificTrail may never have been called.
        if (mSpecificTrails == null)
            mSpecificTrails = BaseUtilExt.createMap();

        WfOpnPickCellItf trail = mSpecificTrails.get(val);
        if (trail == null)
        {
            trail = CreateTrail();
            mSpecificTrails.put(val, trail);
        }

        return trail;
    }

    private WfOpnPickCellItf CreateTrail()
    {
        // Each new trail is the next-level pick supplied by the subclass.
        return CreateChildPick();
    }

}
