/*
 * Holds an in-memory configuration tree as a flat map from full path to node, with a root node at
 * the supplier's path that serves every key operation the supplier exposes. Nodes use the supplier
 * to register, look up, drop and rename themselves by full path, and to count opened children. All
 * map and counter access is guarded by one lock object taken from
 * WfConfigCritical.mGlobalCritical, so every supplier instance shares it. Create must be used,
 * because the constructor only stores arguments and DoConstruct builds the comparator, the map and
 * the root node.
 */
package conf;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

class WfMemoryConfigSupplier implements WfConfigKeyItf, WfMemoryConfigSupplierItf {

    /**
     * Two-phase construction: without DoConstruct, mNodes and mRootNode stay null and every other
     * method would fail.
     */
    public static WfMemoryConfigSupplier Create(String aRootPath, WfConfigItf aConfig, WfConfigNotifyItf aChangeNotifier) {
        WfMemoryConfigSupplier supplier = new WfMemoryConfigSupplier(aRootPath, aConfig, aChangeNotifier);
        supplier.DoConstruct();

        return supplier;
    }
    /**
     * This and the key methods below all forward to mRootNode, which ResetContents replaces with a
     * fresh node.
     */
    @Override
    public void Close() {
        mRootNode.Close();
    }

    @Override
    public WfConfigKeyItf CreateSub(String aName) throws WfException {
        return mRootNode.CreateSub(aName);
    }

    @Override
    public boolean RemoveSub(String aName) throws WfException {
        return mRootNode.RemoveSub(aName);
    }

    @Override
    public WfConfigKeyItf GetSub(String aName) throws WfException {
        return mRootNode.GetSub(aName);
    }

    @Override
    public WfConfigArrayItf CreateSubArray(String aName) throws WfException {
        return mRootNode.CreateSubArray(aName);
    }

    @Override
    public WfConfigArrayItf GetSubArray(String aName) throws WfException {
        return mRootNode.GetSubArray(aName);
    }

    @Override
    public Integer GetInt32(String aName) throws WfException {
        return mRootNode.GetInt32(aName);
    }

    @Override
    public Long GetInt64(String aName) throws WfException {
        return mRootNode.GetInt64(aName);
    }

    @Override
    public String GetString(String aName) throws WfException {
        return mRootNode.GetString(aName);
    }

    @Override
    public boolean IsOpen() {
        return mRootNode.IsOpen();
    }

    @Override
    public void Open() throws WfException {
        mRootNode.Open();
    }

    @Override
    public void SetInt32(String aName, int aValue) throws WfException {
        mRootNode.SetInt32(aName, aValue);
    }

    @Override
    public void SetInt64(String aName, long aValue) throws WfException {
        mRootNode.SetInt64(aName, aValue);
    }

    @Override
    public void SetString(String aName, String aValue) throws WfException {
        mRootNode.SetString(aName, aValue);
    }

    @Override
    public void RemoveValue(String aName) throws WfException {
        mRootNode.RemoveValue(aName);
    }

    @Override
    public String GetFullPath() {
        return mRootNode.GetFullPath();
    }

    @Override
    public ArrayList<WfConfigNameValueItf> GetValues() throws WfException {
        return mRootNode.GetValues();
    }

    /**
     * A node already stored under the same path is replaced.
     */
    @Override
    public void PutNode(String aFullPath, WfConfigKeyItf aNode) {
        synchronized (mConfigCritical) {
            mNodes.put(aFullPath, aNode);
        }
    }

    @Override
    public WfConfigKeyItf GetNode(String aFullPath) {
        synchronized (mConfigCritical) {
            return mNodes.get(aFullPath);
        }
    }

    /**
     * The lock is re-entrant, so calling GetNode while holding it is fine; returns false, removing
     * nothing, when the exact path is not registered, even if deeper paths are.
     */
    @Override
    public boolean RemoveNode(String aFullPath) {
        synchronized (mConfigCritical) {
            if (null != GetNode(aFullPath)) {
                // remove all nodes that start with this path
                WfHashMapIterator<String, WfConfigKeyItf> it = CreateKeyIterator();
                while (it.hasNext()) {
                    Map.Entry<String, WfConfigKeyItf> entry = it.next();
                    String key = entry.getKey();
                    // The "/" suffix keeps siblings that share a prefix, e.g. removing "/a/b"
                    // drops "/a/b" and "/a/b/c" but keeps "/a/bc".
                    if (key.equals(aFullPath) || key.startsWith(aFullPath + "/")) {
                        it.remove();
                    }
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public WfConfigNotifyItf GetChangeNotifier() {
        return mChangeNotifier;
    }

    /**
     * Counter of opened children; there is no lower bound, so unmatched ChildIsClosed calls drive
     * it negative, and only ResetContents sets it back to 0.
     */
    @Override
    public int ChildIsOpened() {
        synchronized (mConfigCritical) {
            mOpenedChilds++;
            return mOpenedChilds;
        }
    }

    @Override
    public int ChildIsClosed() {
        synchronized (mConfigCritical) {
            mOpenedChilds--;
            return mOpenedChilds;
        }
    }

    /**
     * Re-keys the renamed node and all its descendants, e.g. parent "/r", old "x", new "y": key
     * "/r/x/z" has tail "/z" and becomes "/r/y/z". Entries are removed during the scan and
     * reinserted afterwards, so the iterator never meets the new keys; the cast expects every
     * stored node to be a WfMemoryConfigNode.
     */
    @Override
    public void RenameNode(String aParentPath, String aOld, String aNew) {
        synchronized (mConfigCritical) {
            // collect affected nodes
            WfHashMapIterator<String, WfConfigKeyItf> it = CreateKeyIterator();
            String old_path = new StringBuilder(aParentPath).append('/').append(aOld).toString();
            StringBuilder new_path = new StringBuilder(aParentPath).append('/').append(aNew);
            int new_length = new_path.length();
            ArrayList<WfConfigKeyItf> nodes = CreateKeyArrayList();
            while (it.hasNext()) {
                Map.Entry<String, WfConfigKeyItf> entry = it.next();
                String key = entry.getKey();
                if (key.equals(old_path) || key.startsWith(old_path + "/")) {
                    // this is affected
                    String tail = key.substring(old_path.length(), key.length());
                    // Cut the builder back to "parent/new" before appending each tail, so tails
                    // from earlier keys do not pile up.
                    new_path.setLength(new_length);
                    new_path.append(tail);

                    WfConfigKeyItf node = entry.getValue();
                    ((WfMemoryConfigNode) node).UpdateFullPath(new_path.toString());
                    nodes.add(node);
                    // remove from now
                    it.remove();
                }
            }
            // and insert all renamed nodes
            InsertNodes(nodes);
        }
    }

    /**
     * Snapshot of all nodes sorted by mComparer; the returned list is new, so changing it leaves
     * the map untouched.
     */
    ArrayList<WfConfigKeyItf> GetAllKeys() {
        ArrayList<WfConfigKeyItf> array = CreateKeyArrayList();

        synchronized (mConfigCritical) {
            WfHashMapIterator<String, WfConfigKeyItf> it = CreateKeyIterator();
            while (it.hasNext()) {
                Map.Entry<String, WfConfigKeyItf> entry = it.next();
                WfConfigKeyItf key = entry.getValue();
                array.add(key);
            }

            Collections.sort(array, mComparer);
        }

        return array;
    }

    /**
     * Stops at the first dirty node; false when no node is dirty.
     */
    boolean IsDirty() {
        boolean dirty = false;
        synchronized (mConfigCritical) {
            WfHashMapIterator<String, WfConfigKeyItf> it = CreateKeyIterator();
            while (it.hasNext()) {
                Map.Entry<String, WfConfigKeyItf> entry = it.next();
                WfConfigKeyItf key = entry.getValue();
                if (((WfMemoryConfigNode) key).IsDirty()) {
                    dirty = true;
                    break;
                }
            }
        }
        return dirty;
    }

    /**
     * Clears the flag on every registered node, including the root.
     */
    void ClearDirtyFlag() {
        synchronized (mConfigCritical) {
            WfHashMapIterator<String, WfConfigKeyItf> it = CreateKeyIterator();
            while (it.hasNext()) {
                Map.Entry<String, WfConfigKeyItf> entry = it.next();
                WfConfigKeyItf key = entry.getValue();
                ((WfMemoryConfigNode) key).ClearDirtyFlag();
            }
        }
    }

    /**
     * Taking the global critical object means all suppliers serialize on one lock.
     */
    WfMemoryConfigSupplier(String aRootPath, WfConfigItf aConfig, WfConfigNotifyItf aChangeNotifier) {
        mPath = aRootPath;
        mConfig = aConfig;
        mChangeNotifier = aChangeNotifier;
        mConfigCritical = WfConfigCritical.mGlobalCritical;
    }

    void DoConstruct() {
        mComparer = WfConfigKeyComparator.Create();
        mNodes = BaseUtilExt.createMap();
        ResetContents();
    }

    /**
     * Discards every node, builds a new root registered under mPath and resets the open-child
     * count to 0.
     */
    void ResetContents() {
        synchronized (mConfigCritical) {
            mNodes.clear();
            mRootNode = WfMemoryConfigNode.Create(mPath, this, mConfig);
            // add root node
            mNodes.put(mPath, mRootNode);
            mOpenedChilds = 0;
        }
    }

    /**
     * Iterates the live map, so callers hold mConfigCritical while using it.
     */
    private WfHashMapIterator<String, WfConfigKeyItf> CreateKeyIterator() {
        return new WfHashMapIterator<String, WfConfigKeyItf>(mNodes);
    }

    /**
     * Sized to the current node count, enough for every node without regrowth.
     */
    private ArrayList<WfConfigKeyItf> CreateKeyArrayList() {
        int size = mNodes.size();
        return new ArrayList<WfConfigKeyItf>(size);
    }

    /**
     * Each node is stored under the full path it reports now, i.e. the path set by UpdateFullPath;
     * PutNode re-takes the lock the caller already holds.
     */
    private void InsertNodes(ArrayList<WfConfigKeyItf> aNodes) {
        int size = aNodes.size();
        for (int i = 0; i < size; i++) {
            WfConfigKeyItf node = aNodes.get(i);
            PutNode(node.GetFullPath(), node);
        }
    }

    String GetPath() {
        return mPath;
    }

    /**
     * @return the map of nodes by full path
     */
    Map<String, WfConfigKeyItf> GetNodes() {
        return mNodes;
    }

    private String mPath;
    private WfConfigItf mConfig;
    private WfConfigNotifyItf mChangeNotifier;
    /**
     * Number of opened children, changed only under mConfigCritical.
     */
    private int mOpenedChilds;
    private WfConfigCritical mConfigCritical;
    private Map<String, WfConfigKeyItf> mNodes;
    private WfMemoryConfigNode mRootNode;
    private WfConfigKeyComparator mComparer;
}
