package com.bratenor.core.impl;

import com.bratenor.logger.WfLog;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.WfPublicDataItf;
import com.bratenor.types.hes.TCategory;

public class WfPublicData implements WfPublicDataItf {
	private static final String module = "AccessPoint"; //$NON-NLS-1$

	public static WfPublicData Create() {
		return new WfPublicData();
	}

	/** Duplicate on data */
	public static WfPublicData Duplicate(final WfPublicData other) {
		if (other == null) {
			return null;
		}
		WfPublicData dup = Create();
		dup.mCategory = other.mCategory;
		dup.mUgmStatus = other.mUgmStatus;
		return dup;
	}

	private TCategory mCategory = TCategory.CTG_NONE;
	private TUgmStatus mUgmStatus = TUgmStatus.UGMS_UNKNOWN_YET;

	private WfPublicData() {

	}

	@Override
	public TCategory GetCategory() {
		return mCategory;
	}

	/**
	 * Set the category from its integer value. If values are from multiple SSIDs, choose the highest category index
	 * (it's used as priority index)!
	 */
	public boolean SetCategoryInt(int categoryAsInt, boolean multipleSsid) {
		// An unchanged int returns false without any conversion.
		if (categoryAsInt == mCategory.fromEnumToInt()) {
			return false;
		}

		TCategory newCategory;
		try {
			newCategory = TCategory.FromIntToEnum(categoryAsInt);
		} catch (Throwable e) {
			WfLog.Warn(module, //
					new StringBuilder("Got unknown category integer: ").append(categoryAsInt) //
							.append(", Assuming general public (\"Other\")")); //$NON-NLS-1$
			newCategory = TCategory.CTG_OTHER;
		}
		return SetCategory(newCategory, multipleSsid);
	}

	/** For multiple SSIDs in AP, choose the higher Category (bigger Enum value) */
	public boolean SetCategory(TCategory newCategory, boolean multipleSsid) {
		boolean updated = false;
		// With multiple SSIDs the category can only rise. CTG_NONE is always replaced. If the
		// current category's int is 5, a new one of 3 is ignored and false is returned.
		if (multipleSsid) {
			if (mCategory == TCategory.CTG_NONE) {
				mCategory = newCategory;
				updated = true;
			} else {
				if (mCategory.fromEnumToInt() < newCategory.fromEnumToInt()) {
					mCategory = newCategory;
					updated = true;
				}
			}
		} else {// not multipleSsid
			if (newCategory != mCategory) {
				updated = true;
			}
			// With a single SSID the new value always wins. The return value only reports whether
			// it differed.
			mCategory = newCategory; // if updated - set
		}
		return updated;
	}

	@Override
	public TUgmStatus GetUgmStatus() {
		return mUgmStatus;
	}

	/** Update & return if was really updated */
	public boolean SetUgmStatus(TUgmStatus ugmStatus) {
		if (ugmStatus != mUgmStatus) { // if updated - set
			mUgmStatus = ugmStatus;
			return true;
		} else {
			return false;
		}
	}
}
