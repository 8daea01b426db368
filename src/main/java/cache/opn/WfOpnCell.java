/*
 * Immutable value that holds the OPN details of one cell and exposes them through WfOpnCellItf:
 * canonical name, operator type, network id, opex and capex. All fields are final and set once by
 * Create, which only forwards to the private constructor. Nothing is validated, so a null name or
 * operator type reaches the getters unchanged.
 */
package cache.opn;

import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnCellItf;

/**
 * The OPN details of a cell, as the OPN file or the 3rd-party relationship gives them.
 */
public class WfOpnCell implements WfOpnCellItf
{
	private final String mCanonicalName;
	private final TOpnOperatorType mOperatorType;
	private final int mNetworkId;
	private final float mOpex;
	private final float mCapex;

	public static WfOpnCell Create(final String canonicalName, TOpnOperatorType operatorType, int networkId, float opex, float capex)
	{
		return new WfOpnCell(canonicalName, operatorType, networkId, opex, capex);
	}

	private WfOpnCell(final String canonicalName, TOpnOperatorType operatorType, int networkId, float opex, float capex)
	{
		mCanonicalName = canonicalName;
		mOperatorType = operatorType;
		mNetworkId = networkId;
		mOpex = opex;
		mCapex = capex;
	}

	@Override
	public String GetCanonicalName()
	{
		return mCanonicalName;
	}

	@Override
	public TOpnOperatorType GetOperatorType()
	{
		return mOperatorType;
	}

	@Override
	public int GetNetworkId()
	{
		return mNetworkId;
	}

	@Override
	public float GetOpex()
	{
		return mOpex;
	}

	@Override
	public float GetCapex()
	{
		return mCapex;
	}
}
