/*
 * Holds one configuration key. Its typed values live in the key's own map, while its sub-keys live
 * in the supplier's shared dictionary, addressed as "parentPath/name". Open and Close keep a
 * reference count, and the first Open and the last Close are reported to the supplier, which a
 * file-backed supplier uses to decide when to persist. The Set, Remove and Create calls require an
 * open key, run under the global config lock and set the dirty flag. Changed typed values also
 * queue an old/new change record, which Close later passes to the supplier's change notifier
 * outside the lock.
 */
package conf;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;
import java.util.Map;

/** Config node implementation managing all values and list of sub-nodes.
 * Uses supplier object to access sub-nodes from the whole tree.
 * Maintains dirty flag, toggles it on any changes
 */
class WfMemoryConfigNode implements WfConfigKeyItf {

    /** full dictionary of configuration entry (key=value in every node) */
    private Map<String, WfConfigValue> mValues;
    /** supplier, holding whole subtree */
    private WfMemoryConfigSupplierItf mBranchSupplier;
    /** indicates entity was modified after creating/loading */
    private boolean mDirty = false;
    /** reference to global config object */
    private WfConfigItf mConfig;
    /** root path of this node (e.g. "/path1/path2") */
    private String mFullPath;
    /** counts reference to the key */
    private int mOpenCount;
    /** lock to operate threadsafe */
    private WfConfigCritical mConfigCritical;
    /**
     * This list is null while nothing is pending. AddChange creates it on demand, and Close takes
     * it and resets the field to null.
     */
    private ArrayList<WfConfigChange> mChangedValues;

    /**
     * Nodes start with an open count of zero, so Open must be called before any accessor that
     * checks ThrowIfClosed.
     */
    public static WfMemoryConfigNode Create(String path, WfMemoryConfigSupplierItf branchSupplier, WfConfigItf config) {
        WfMemoryConfigNode node = new WfMemoryConfigNode(path, branchSupplier, config);
        node.Construct();
        return node;
    }

    @Override
    public void Close() {
        // lastClose is computed before the decrement: a count of 1 going to 0 reports to the
        // supplier, while 2 going to 1 does not. On a node already at 0 the count stays at 0 and
        // nothing is reported.
        boolean lastClose;
        ArrayList<WfConfigChange> changedValues;
        synchronized (mConfigCritical) {
            lastClose = mOpenCount == 1;
            if (mOpenCount > 0) --mOpenCount; // threadsafe decrement
            // Pending changes are taken on every Close, not only the last one, so each Close
            // delivers whatever was queued since the previous Close, whoever queued it.
            changedValues = mChangedValues;
            mChangedValues = null;
        }
        // tell supplier, that this child node is closed
        if (lastClose) mBranchSupplier.ChildIsClosed();
        if (changedValues == null)
            return;
        // Notifications run after the lock is released, one per recorded change, in the order they
        // were queued.
        WfConfigNotifyItf notifyItf = mBranchSupplier.GetChangeNotifier();
        int sz = changedValues.size();
        for (int  i = 0; i < sz; ++i) {
            WfConfigChange change = changedValues.get(i);
            notifyItf.WfConfigNotify_OnChange(change.GetFullPath(), change.GetOldValue(), change.GetNewValue());
        }
    }
	
	/**
	 * Creates subkey under this one
	 * @param name sub key name
	 * @return created sub key
	 */
    @Override
    public WfConfigKeyItf CreateSub(String name) throws WfException {
        // AddNode returns the existing node when the path is already present, yet the dirty flag
        // is set either way.
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            // creates a new key
            WfConfigKeyItf newKey = CreateSubNode(name);
            // set dirty flag
            mDirty = true;
            return newKey;
        }
    }

	/**
	 * Removes subkey
	 * @param name name of sub key
	 * @return true - if subkey was removed, false - if subkey doesn't exist
	 */
    @Override
    public boolean RemoveSub(String name) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            // Removal works on the supplier's dictionary by full path, and the flag is set only
            // when an entry was actually removed.
            boolean removed = RemoveSubNode(name);
            if (removed) {
                // if removed, then set dirty flag
                mDirty = true;
            }
            return removed;
        }
    }

    @Override
    public WfConfigArrayItf CreateSubArray(String name) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            WfConfigKeyItf node = CreateSubNode(name);
            // set dirty flag
            mDirty = true;
            // A fresh array wrapper is built on each call; it finds the existing items by probing
            // the index names.
            return WfMemoryArrayNode.Create(mBranchSupplier, node);
        }
    }

    @Override
    public WfConfigArrayItf GetSubArray(String name) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            // Returns null when no sub-key of that name exists, instead of throwing.
            WfConfigKeyItf node = GetSubNode(name);
            if (node == null)
                return null;
            return WfMemoryArrayNode.Create(mBranchSupplier, node);
        }
    }

    @Override
    public Integer GetInt32(String name) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            // A missing name gives null. Reading a value of another type is left to WfConfigValue.
            WfConfigValue value = GetValue(name);
            if (value != null)
                return value.GetInt32();
            return null;
        }
    }

    @Override
    public Long GetInt64(String name) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            WfConfigValue value = GetValue(name);
            if (value != null)
                return value.GetInt64();
            return null;
        }
    }

    @Override
    public String GetString(String name) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            WfConfigValue value = GetValue(name);
            if (value != null)
                return value.GetString();
            return null;
        }
    }

    @Override
    public WfConfigKeyItf GetSub(String name) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            return GetSubNode(name);
        }
    }

    @Override
    public boolean IsOpen() {
        // This read is not locked, so it is only a snapshot of the count.
        return mOpenCount > 0;
    }

    @Override
    public void Open() throws WfException {
        boolean firstOpen;
        synchronized (mConfigCritical) {
            // Only the transition from 0 to 1 notifies the supplier, and that call happens outside
            // the lock.
            firstOpen = mOpenCount == 0;
            ++mOpenCount; // threadsafe increment
        }
        if (firstOpen) mBranchSupplier.ChildIsOpened();
    }

    @Override
    public void SetInt32(String name, int value) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            // For a new name the change record carries a null old value. Setting an unchanged
            // value returns early, with no dirty flag and no record. With an existing value 5 set
            // to 7, the wrapper is updated in place to 7 and the record holds (path/name, 5, 7).
            WfConfigValue oldWrapper = GetValue(name);
            WfConfigValueItf oldValue = null;
            if (oldWrapper == null){
                PutValue(name, WfConfigValue.Create(value));
            } else {
                int oldVal = oldWrapper.GetInt32();
                if (oldVal == value)
                    // nothing changed == store value untouched
                    return;
                // The old value is copied into a separate object because the stored wrapper is
                // overwritten in place on the next line.
                oldValue = mConfig.CreateValue(TConfigValueType.CVT_INT32);
                oldValue.SetInt32(oldVal);
                oldWrapper.SetInt32(value);
            }
            WfConfigValueItf newValue = mConfig.CreateValue(TConfigValueType.CVT_INT32);
            newValue.SetInt32(value);

            mDirty = true;
            AddChange(name, oldValue, newValue);
        }
    }

    @Override
    public void SetInt64(String name, long value) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            // Follows the same rules as SetInt32, using 64-bit values.
            WfConfigValue oldWrapper = GetValue(name);
            WfConfigValueItf oldValue = null;
            if (oldWrapper == null){
                PutValue(name, WfConfigValue.Create(value));
            } else {
                long oldVal = oldWrapper.GetInt64();
                if (oldVal == value)
                    // nothing changed == store value untouched
                    return;
                oldValue = mConfig.CreateValue(TConfigValueType.CVT_INT64);
                oldValue.SetInt64(oldVal);
                oldWrapper.SetInt64(value);
            }
            WfConfigValueItf newValue  = mConfig.CreateValue(TConfigValueType.CVT_INT64);
            newValue.SetInt64(value);

            mDirty = true;
            AddChange(name, oldValue, newValue);
        }
    }

    @Override
    public void SetString(String name, String value) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            // A null string removes the entry through RemoveValue, which queues no change record.
            if (value == null) {
                // for strings null value means, that it should be removed
                RemoveValue(name);
                return;
            }
            WfConfigValue oldWrapper = GetValue(name);
            WfConfigValueItf oldValue = null;
            if (oldWrapper == null){
                PutValue(name, WfConfigValue.Create(value));
            } else {
                String oldVal = oldWrapper.GetString();
                if (oldVal.equals(value))
                    // nothing changed == store value untouched
                    return;
                oldValue = mConfig.CreateValue(TConfigValueType.CVT_STRING);
                oldValue.SetString(oldVal);
                oldWrapper.SetString(value);
            }
            WfConfigValueItf newValue  = mConfig.CreateValue(TConfigValueType.CVT_STRING);
            newValue.SetString(value);

            mDirty = true;
            AddChange(name, oldValue, newValue);
        }
    }

    @Override
    public void RemoveValue(String name) throws WfException {
        synchronized (mConfigCritical) {
            ThrowIfClosed();
            // The dirty flag is set even when the name was absent, and no change notification is
            // queued.
            mValues.remove(name);
            mDirty = true;
        }
    }

    @Override
    public String GetFullPath() {
        return mFullPath;
    }

    @Override
    public ArrayList<WfConfigNameValueItf> GetValues() throws WfException {
        // The list is built under the lock, so later edits do not change its membership. Its order
        // follows the map's iteration order.
        ArrayList<WfConfigNameValueItf> valueList = new ArrayList<WfConfigNameValueItf>();
        synchronized (mConfigCritical) {
            // copy all values under the lock
            WfHashMapIterator<String, WfConfigValue> valuesIterator = CreateValueIterator();
            while (valuesIterator.hasNext()) {
                Map.Entry<String, WfConfigValue> valueEntry = valuesIterator.next();
                WfConfigValue wrapper = valueEntry.getValue();
                String name = valueEntry.getKey();
                WfConfigNameValueItf itf = mConfig.CreateNameValue(name, wrapper);
                valueList.add(itf);
            }
        }
        return valueList;
    }

    /**
     * Updates full path
     * @param newPath new name for this node
     */
    public void UpdateFullPath(String newPath) {
        // Only this node's stored path changes here, and the node is marked dirty so that the new
        // path gets persisted.
        synchronized (mConfigCritical) {
            mFullPath = newPath;
            // updating path is persisted as well
            mDirty = true;
        }
    }

    /**
     * Is this entry dirty (changed) and needs to be persisted?
     * @return true if dirty
     */
    public boolean IsDirty() {
        // This read is not locked, and callers such as Persist already hold the global lock.
        return mDirty;
    }

    /**
     * Resets dirty flag
     */
    public void ClearDirtyFlag() {
        synchronized (mConfigCritical) {
            mDirty = false;
        }
    }

    private String SubName(String subkey) {
        // no need to lock this, as it's called only from critical methods
        return GetFullPath() + '/' + subkey;
    }

    private WfMemoryConfigNode(String fullPath, WfMemoryConfigSupplierItf branchSupplier, WfConfigItf config) {
        mConfig = config;
        mFullPath = fullPath;
        mOpenCount = 0;
        mBranchSupplier = branchSupplier;
        mConfigCritical =  WfConfigCritical.mGlobalCritical;
    }

    private void Construct() {
        // Values start empty; a loaded file fills them through the parser.
        mValues = BaseUtilExt.createMap();
    }

    private WfHashMapIterator<String, WfConfigValue> CreateValueIterator() {
        return new WfHashMapIterator<String, WfConfigValue>(mValues);
    }

    private WfConfigKeyItf CreateSubNode(String subkey) throws WfException {
        // add holder
        WfConfigKeyItf holder = AddNode(subkey);
        // mark this entry as modified
        mDirty = true;

        return holder;
    }

    private boolean RemoveSubNode(String subkey) throws WfException {
        // The supplier reports whether the full path existed; only in that case is the node marked
        // dirty.
        String name = SubName(subkey);
        // signal supplier about removing node from its dictionary
        boolean removed = mBranchSupplier.RemoveNode(name);
        if (removed)
            mDirty = true;
        return removed;
    }

    private WfConfigKeyItf GetSubNode(String subkey) throws WfException {
        return GetNode(mBranchSupplier, mFullPath, subkey);
    }

    private void ThrowIfClosed() throws WfException {
        // A count of zero means the key was never opened or has been fully closed.
        if (mOpenCount == 0) {
            throw new WfException("key is not opened");
        }
    }

    private WfConfigKeyItf AddNode(String subkey) {
        String fullName = SubName(subkey);
        // An existing node at this path is reused, which makes CreateSub idempotent. A new node
        // shares this node's supplier and config and is registered under its full path.
        WfConfigKeyItf holder = mBranchSupplier.GetNode(fullName);
        if (holder == null) {
            holder = Create(fullName, mBranchSupplier, mConfig);
            mBranchSupplier.PutNode(fullName, holder);
        }
        return holder;
    }

    private WfConfigValue GetValue(String name) {
        return mValues.get(name);
    }

    private void PutValue(String name, WfConfigValue wrapper) {
        mValues.put(name, wrapper);
    }

    /**
     * This is static so that array nodes can look up items by base path; the callers shown treat a
     * null result as absent.
     */
    public static WfConfigKeyItf GetNode(WfMemoryConfigSupplierItf branchSupplier, String basePath, String subkey) throws WfException {
        String name = basePath + '/' + subkey;
        return branchSupplier.GetNode(name);
    }

    private void AddChange(String name, WfConfigValueItf oldVal, WfConfigValueItf newVal) throws WfException {
        if (mChangedValues == null) {
            mChangedValues = new ArrayList<WfConfigChange>();
        }
        // The recorded path is the node path plus the value name, for example "/a" and "port" give
        // "/a/port".
        WfConfigChange change = WfConfigChange.Create(GetFullPath() + '/' + name, oldVal, newVal);
        mChangedValues.add(change);
    }
}
