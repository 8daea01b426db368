/*
 * Notification with code TCode.EDisconnectReason that carries a connection end time, a disconnect
 * reason and an integer storage item type. The constructor turns a null reason into DSR_UNKNOWN;
 * SetDisconnectReason stores its argument as given.
 */
package com.bratenor.behave;

import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.behave.notif.TCode;

public class WfDisconnectReason extends BaseNotif {

    private TDisconnectReason mDisconnectReason;
    private long mLocalTmConnEnd;
    private int mStorageItemType;

    public WfDisconnectReason(long tmConnEnd, TDisconnectReason disconnectReason, int storageItemTyp) {
        super(TCode.EDisconnectReason);
        mStorageItemType = storageItemTyp;
        mDisconnectReason = disconnectReason != null ? disconnectReason : TDisconnectReason.DSR_UNKNOWN;
        mLocalTmConnEnd = tmConnEnd;
    }

    public TDisconnectReason GetDisconnectReason() {
        return mDisconnectReason;
    }

    public void SetDisconnectReason(TDisconnectReason disconnectReason) {
        mDisconnectReason = disconnectReason;
    }

    public long GetLocalTmConnEnd() {
        return mLocalTmConnEnd;
    }

    public void SetLocalTmConnEnd(long localTmConnEnd) {
        mLocalTmConnEnd = localTmConnEnd;
    }

    public int GetStorageItemType() {
        return mStorageItemType;
    }

    public void SetStorageItemType(int mStorageItem) {
        mStorageItemType = mStorageItem;
    }
    @Override
    public String toString(){
        String disconnectReason = WfEnumToString.DisconnectReasonStr(mDisconnectReason);
        // The stored int is mapped back to TStorageItemType by fromIntToEnum, so the printed name
        // depends on that mapping.
        String storageType = TStorageItemType.fromIntToEnum(mStorageItemType).name();
        return "DisconnectReason: time=" + mLocalTmConnEnd + ", reason=" + disconnectReason + ", StorageType=" + storageType + ".";
    }
}
