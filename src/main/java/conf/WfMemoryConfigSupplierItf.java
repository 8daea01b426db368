/*
 * Callbacks configuration nodes use on their supplier: register, find, remove and rename nodes by
 * full path, count opened children, and fetch the change notifier.
 */
package conf;

import com.bratenor.util.lang.lang.WfUnknownItf;

interface WfMemoryConfigSupplierItf extends WfUnknownItf {
    WfConfigNotifyItf GetChangeNotifier();
    int ChildIsOpened();
    int ChildIsClosed();
    void PutNode(String aFullPath, WfConfigKeyItf aNode);
    WfConfigKeyItf GetNode(String aFullPath);
    boolean RemoveNode(String aFullPath);
    void RenameNode(String aParentPath, String aOld, String aNew);
}
