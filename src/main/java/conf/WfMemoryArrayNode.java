package conf;

import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * Implements array functionality to access key nodes.
 * Internally keeps an array list with config keys.
 * Every child node is named by its index, counting from 0.
 * Supports random index access.
 */
class WfMemoryArrayNode implements WfConfigArrayItf {

    /**
     * Items are sub-keys of this node named by GetArrayKeyName(0..n-1). mArray mirrors them in
     * index order, so the names and positions must be kept in step on every insert or removal.
     */
    private WfConfigKeyItf mNode;               // main key of the array
    private ArrayList<WfConfigKeyItf> mArray;   // internal array to access all elements
    private WfMemoryConfigSupplierItf mBranchSupplier;

    public static WfMemoryArrayNode Create(WfMemoryConfigSupplierItf branchSupplier, WfConfigKeyItf mainNode) throws WfException {
        WfMemoryArrayNode node = new WfMemoryArrayNode(branchSupplier, mainNode);
        node.Construct();
        return node;
    }

    @Override
    public WfConfigKeyItf AddItem() throws WfException {
        int sz = mArray.size();
        String name = WfMemoryConfigUtils.GetArrayKeyName(sz);
        WfConfigKeyItf item = mNode.CreateSub(name);
        mArray.add(item);
        return item;
    }

    @Override
    public WfConfigKeyItf AddItem(int index) throws WfException {
        // index could come out of array or equal to size
        int sz = mArray.size();
        // An index equal to size is allowed and appends to the end.
        if (index < 0 || index > sz)
            throw new WfException("illegal index");
        if (index == sz)
            // last item
            return AddItem();
        // insert to the middle => 
        //     1. rename all indices up to last index
        //     2. create new key
        return ExpandIndices(index);
    }

    @Override
    public WfConfigKeyItf GetItem(int index) throws WfException {
        if (index < 0 || index >= mArray.size())
            throw new WfException("index is out of bounds");
        return mArray.get(index);
    }

    @Override
    public int Size() {
        return mArray.size();
    }

    @Override
    public boolean IsOpen() {
        return mNode.IsOpen();
    }

    @Override
    public void Open() throws WfException {
        mNode.Open();
    }

    @Override
    public void Close() {
        mNode.Close();
    }

    @Override
    public void RemoveAll() throws WfException {
        // remove indices in back order
        for (int i = mArray.size() - 1; i >= 0; --i) {
            String name = WfMemoryConfigUtils.GetArrayKeyName(i);
            mNode.RemoveSub(name);
        }
        mArray.clear();
    }

    @Override
    public void RemoveItem(int index) throws WfException {
        // The named sub-key is removed first, which leaves a gap at index that CollapseIndices
        // closes. For example, with items 0..3, removing 1 renames 2 to 1 and 3 to 2.
        String name = WfMemoryConfigUtils.GetArrayKeyName(index);
        mNode.RemoveSub(name);
        // remove from internal list
        mArray.remove(index);
        // modify indices
        CollapseIndices(index);
    }

    private WfMemoryArrayNode(WfMemoryConfigSupplierItf branchSupplier, WfConfigKeyItf mainNode) {
        mNode = mainNode;
        mBranchSupplier = branchSupplier;
    }

    private void Construct() throws WfException {
        mArray = new ArrayList<WfConfigKeyItf>();
        FillChildNodes();
    }

    private void FillChildNodes() throws WfException {
        String path = mNode.GetFullPath();
        int i = 0;
        // Loading stops at the first missing index, so items after a gap in the names are not
        // picked up.
        do {
            String name = WfMemoryConfigUtils.GetArrayKeyName(i++);
            WfConfigKeyItf subKey = WfMemoryConfigNode.GetNode(mBranchSupplier, path, name);
            if (subKey == null)
                // no more items
                break;
            mArray.add(subKey);
            
        } while(true);
    }

    private void CollapseIndices(int start) throws WfException {
        // modifies all indices starting from start to the end
        // all indices should be reduced by 1
        String basePath = mNode.GetFullPath();
        // mArray is already one shorter here, so i+1 runs up to the old last index. Ascending
        // order frees each target name before it is reused.
        for (int i = start, sz = mArray.size(); i < sz; ++i) {
            String oldName = WfMemoryConfigUtils.GetArrayKeyName(i + 1);
            String newName = WfMemoryConfigUtils.GetArrayKeyName(i);
            mBranchSupplier.RenameNode(basePath, oldName, newName);
        }
    }

    private WfConfigKeyItf ExpandIndices(int index) throws WfException {
        // modifies all indices starting from the end to index including it
        // all indices should be increased by 1
        String basePath = mNode.GetFullPath();
        // Descending order frees each target name first. For example, with size 3, inserting at 1
        // renames 2 to 3 and 1 to 2, then creates a new 1.
        for (int i = mArray.size() - 1; i >= index; --i) {
            String oldName = WfMemoryConfigUtils.GetArrayKeyName(i);
            String newName = WfMemoryConfigUtils.GetArrayKeyName(i+1);
            mBranchSupplier.RenameNode(basePath, oldName, newName);
        }
        String name = WfMemoryConfigUtils.GetArrayKeyName(index);
        WfConfigKeyItf subKey = mNode.CreateSub(name);
        mArray.add(index, subKey);
        return subKey;
    }

}
