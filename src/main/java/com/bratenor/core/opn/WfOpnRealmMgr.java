/*
 * Keeps an in-memory model of OPN realms and of the Wi-Fi networks grouped under each realm id,
 * rebuilt from the community cache, and the public getters hand out clones of it. Create builds
 * the empty collections, the credentials manager and the user-prefs manager. SetCommCache then
 * registers this object as a cache observer and runs the first Refresh, and every
 * CommCache_OnChange runs it again. Refresh rebuilds the Wi-Fi map first because the realm list
 * uses those network records to pick each realm's type. Mutators change the shared realm objects
 * under the object's lock, store auto-login through the prefs manager and notify the observer
 * after leaving the lock.
 */
package com.bratenor.core.opn;

import cache.CommunityCacheMgr;
import cache.CommunityCacheObserverItf;
import cache.WfCacheFileInfoItf;
import cache.opn.WfOpnRealmRecord;
import cache.opn.WfOpnRecord;
import cache.type.TCommCacheDownloadResult;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;
import java.util.Map;

public class WfOpnRealmMgr implements WfOpnRealmMgrItf, CommunityCacheObserverItf, WfOpnRealmLoginObserverItf {

    /**
     * Creation takes two steps: the constructor stores the flags, then Construct allocates the
     * collections and the user-prefs manager, which reads its file from fileDirPath at once. The
     * new object holds no realms until SetCommCache is called.
     */
    public static WfOpnRealmMgr Create(final String fileDirPath, boolean userApprovalForAcceptTerms, boolean supportsEapSim, final String homeCarrier) {
        WfOpnRealmMgr obj = new WfOpnRealmMgr(userApprovalForAcceptTerms, supportsEapSim, homeCarrier);
        obj.Construct(fileDirPath);
        return obj;
    }

    private WfOpnRealmMgr(boolean userApprovalForAcceptTerms, boolean supportsEapSim, final String homeCarrier){
        mUserApprovalForAcceptTerms = userApprovalForAcceptTerms;
        mSupportsEapSim = supportsEapSim;
        mHomeCarrier = homeCarrier;
    }

    private void Construct(final String fileDirPath){
        mRealms = CreateRealmList();
        mOpnWifis = CreateOpnWifiHash();
        mCredsMgr = WfOpnRealmCredsMgr.Create();
        mUserPrefsMgr = WfOpnRealmUserPrefsMgr.Create(fileDirPath);
    }

    public void SetObserver(WfOpnRealmMgrObserverItf observer){
        mObserver = observer;
    }

    /**
     * Must be called before anything that reaches the cache, since mCommunityCache stays null
     * until then. Registering before the first Refresh means every later cache change arrives
     * through CommCache_OnChange.
     */
    public void SetCommCache(CommunityCacheMgr communityCacheMgr){
        mCommunityCache = communityCacheMgr;
        mCommunityCache.RegisterObserver(this);
        //refresh the opn wifi list and realm list
        this.Refresh();
    }

    //
    // WfOpnRealmMgrItf
    //
    public ArrayList<WfOpnRealmItf> GetRealms(){
        return RealmListCloneForUi();
    }
    /**
     * Returns copies of the Wi-Fi objects for one realm. A null id or an unknown realm gives an
     * empty list rather than null, and the copy is taken under the lock so a concurrent Refresh
     * cannot clear the map mid-loop.
     */
    public ArrayList<WfOpnWifiItf> GetOpnWifisForRealmId(String realmId){
        ArrayList<WfOpnWifiItf> clone = new ArrayList<WfOpnWifiItf>();
        if(null != realmId){
            synchronized (this) {
                ArrayList<WfOpnWifiItf> list = mOpnWifis.get(realmId);
                int count = (list == null) ? 0 : list.size();

                for(int i=0; i<count; i++){
                    clone.add(list.get(i).Clone());
                }
            }
        }
        return clone;
    }

    /**
     * A null username or password counts as empty. Both empty or both set is accepted, and one
     * without the other throws before any state changes. For example ("bob", null) throws
     * "Password supplied without username". The observer is notified outside the lock and receives
     * the live realm object, not a clone.
     */
    public void SetRealmCredentials(final String realmId, final String username, final String password, boolean isAutoLogin) throws WfException{
        String user = (username == null) ? "" : username;
        String pass = (password == null) ? "" : password;

        if(user.length() == 0 && pass.length() != 0){
            throw new WfException("Username supplied without password");
        }
        if(user.length() != 0 && pass.length() == 0){
            throw new WfException("Password supplied without username");
        }
        WfOpnRealm realm;
        synchronized (this) {
            realm = GetRealmNoCopy(realmId);
            if (realm == null) {
                throw new WfException("SetRealmCredentials: Could not find realm \"" + realmId + "\"");
            }
            // The realm receives the credentials object the creds manager now holds for this id,
            // not the raw strings.
            mCredsMgr.SetCredentials(realmId, username, password);
            realm.SetCredentials(mCredsMgr.GetCreds(realmId));
            DoSetIsAutoLogin(realm, isAutoLogin);
        }
        mObserver.OpnRealmMgr_OnOneRealmChange(realm);
    }

    //Retrieve a clone of the realm with no side effects
    public WfOpnRealmItf GetRealm(final String realmId){
        synchronized (this) {
            WfOpnRealm realm = GetRealmNoCopy(realmId);
            return (realm != null) ? realm.Clone() : null;
        }
    }

    public void SetIsAutoLogin(final String realmId, boolean isAutoLogin) throws WfException{
        WfOpnRealm realm;
        synchronized (this) {
            realm = GetRealmNoCopy(realmId);
            if (null == realm) {
                throw new WfException("SetIsAutoLogin: Could not find realm \"" + realmId + "\"");
            }
            DoSetIsAutoLogin(realm, isAutoLogin);
        }
        mObserver.OpnRealmMgr_OnOneRealmChange(realm);
    }

    //
    // CommunityCacheObserverItf
    //
    public void CommCache_OnLoadStart(){
        //do nothing
    }
    public void CommCache_OnLoadComplete(){
        //do nothing
    }
    public void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult result){
        //do nothing
    }
    public void CommCache_OnDowloadComplete(final String url, final String pathAndFilename, TWfHttpResult result){
        //do nothing
    }
    public void CommCache_OnDownloadStart(){
        //do nothing
    }


    /**
     * Any change to any cached file triggers a full rebuild, and the list of changed files is not
     * examined.
     */
    public void CommCache_OnChange(ArrayList<WfCacheFileInfoItf> filesFullPath){
        //refresh all cached data of the opn realm mgr
        this.Refresh();
    }

    //
    // WfOpnRealmLoginObserverItf
    //
    public void OpnRealmLogin_OnWrongCredentials(String realmId, boolean wrongCreadentials) throws WfException{
        // Records the wrong-credentials flag in the creds manager and copies the updated
        // credentials onto the realm; no observer is notified here.
        WfOpnRealm realm = GetRealmNoCopy(realmId);
        if(null == realm){
            throw new WfException("OpnRealmLogin_OnWrongCredentials: Could not find realm \"" + realmId + "\"");
        }
        mCredsMgr.SetWrongCreds(realmId, wrongCreadentials);
        realm.SetCredentials(mCredsMgr.GetCreds(realmId));
    }

    /**
     * Updates the in-memory flag and the stored preference together so the value survives the next
     * Refresh, which reapplies saved prefs. The prefs manager rewrites its file only when the
     * stored value actually changes.
     */
    private void DoSetIsAutoLogin(WfOpnRealm realm, boolean isAutoLogin){
        realm.SetAutoLogin(isAutoLogin);
        String realmId = realm.GetId();
        mUserPrefsMgr.OnSetAutoLogin(realmId, isAutoLogin);
    }

    /**
     * Order matters: the network records returned by the first step are what RealmType uses to
     * decide each realm's type.
     */
    private void Refresh(){
        //refresh the opn wifis
        Map<String, ArrayList<WfOpnRecord>> netRecordsHash = RefreshOpnWifiHash();
        //refresh the realm list
        RefreshRealmList(netRecordsHash);
    }
    private void RefreshRealmList(Map<String, ArrayList<WfOpnRecord>> netRecordsHash){
        synchronized (this) {
            // The list is rebuilt from scratch, so realm objects handed out earlier are no longer
            // part of it. Credentials and any saved auto-login choice are reapplied from their
            // managers for each record.
            mRealms.clear();
            ArrayList<WfOpnRealmRecord> realmRecs = mCommunityCache.CloneRealmList();
            int count = realmRecs.size();
            for(int i=0; i<count; i++){
                final WfOpnRealmRecord rec = realmRecs.get(i);
                final String realmName = rec.GetName();
                WfOpnRealm realm = WfOpnRealm.Create(realmName, rec.GetDisplayName(), RealmType(rec, netRecordsHash),
                                                     rec.GetAllowAutoSignIn(), rec.GetPrompt());
                realm.SetCredentials(mCredsMgr.GetCreds(realmName));
                WfOpnRealmUserPrefsItf prefs = mUserPrefsMgr.GetRealmUserPrefs(realmName);
                if(prefs != null){
                    realm.SetAutoLogin(prefs.AutoLogin());
                }
                mRealms.add(realm);
            }
        }
    }
    private TOpnRealmType RealmType(final WfOpnRealmRecord realmRec, Map<String, ArrayList<WfOpnRecord>> netRecordsHash){
        // Starts from the record's accept-terms flag and switches to credentials if any of the
        // realm's networks reports WPA2 fallback for this device's EAP-SIM support and home
        // carrier. For example, an accept-terms realm with one fallback network becomes
        // ORT_CREDENTIALS, and a realm with no network records keeps the type from its record.
        TOpnRealmType type = realmRec.GetAcceptTermsRequired() ? TOpnRealmType.ORT_ACCEPT_TERMS : TOpnRealmType.ORT_CREDENTIALS;
        ArrayList<WfOpnRecord> records = netRecordsHash.get(realmRec.GetName());
        if(records != null){
            int count = records.size();
            for(int i=0; i<count; i++){
                WfOpnRecord rec = records.get(i);
                if(rec.IsWpa2fallback(mSupportsEapSim, mHomeCarrier)){
                    type = TOpnRealmType.ORT_CREDENTIALS;
                }
            }
        }
        return type;
    }
    private Map<String, ArrayList<WfOpnRecord>> RefreshOpnWifiHash(){
        // The cache copy is taken before locking, so the cache call does not run while this
        // object's lock is held.
        Map<String, ArrayList<WfOpnRecord>> allrecs = mCommunityCache.CloneOpnWifiHash();
        synchronized (this){
            mOpnWifis.clear();

            //convert network opn record to opn wifi itfs
            WfHashMapIterator it = new WfHashMapIterator<String, ArrayList<WfOpnRecord>>(allrecs);
            while(it.hasNext()){
                Map.Entry pairs = (Map.Entry)it.next();
                ArrayList<WfOpnWifiItf> opnWifisForRealmId = new ArrayList<WfOpnWifiItf>();

                ArrayList<WfOpnRecord> recs = (ArrayList<WfOpnRecord>) pairs.getValue();
                int count = recs.size();
                for(int i=0; i<count; i++){
                    WfOpnRecord rec = recs.get(i);
                    WfOpnWifiItf wifi = mCommunityCache.OpnRecordToWifiObject(rec, null);
                    opnWifisForRealmId.add(wifi);
                }
                String realmId = pairs.getKey().toString();
                mOpnWifis.put(realmId, opnWifisForRealmId);
            }
        }
        // The raw records are returned rather than the converted objects because RealmType needs
        // the WfOpnRecord fallback check.
        return allrecs;
    }


    //Retrieve a reference with no side effects
    private WfOpnRealm GetRealmNoCopy(final String realmId){
        // Linear scan that compares ids exactly with compareTo and returns the first match as the
        // live object. Callers that modify it hold the lock around both the search and the change;
        // the lock is reentrant, so nesting it inside their synchronized blocks is allowed.
        synchronized (this) {
            int count = mRealms.size();
            for (int i = 0; i < count; ++i) {
                WfOpnRealmItf realm = mRealms.get(i);
                if (0 == realmId.compareTo(realm.GetId())) {
                    return WfOpnRealm.UpCast(realm);
                }
            }
        }
        return null;
    }


    private ArrayList<WfOpnRealmItf> RealmListCloneForUi(){
        ArrayList<WfOpnRealmItf> clone = CreateRealmList();
        synchronized (this) {
            if (mRealms != null) {
                int realmCount = mRealms.size();
                for (int i = 0; i < realmCount; i++) {
                    WfOpnRealmItf oneRealm = mRealms.get(i);
                    // Credentials realms are always listed, and accept-terms realms only when the
                    // manager was created with user approval for accepting terms. For example,
                    // with that flag false, one credentials realm plus one accept-terms realm
                    // yields a single clone. GetRealm applies no such filter.
                    if (oneRealm.GetType() == TOpnRealmType.ORT_CREDENTIALS || mUserApprovalForAcceptTerms) {
                        clone.add(oneRealm.Clone());
                    }
                }
            }
        }
        return clone;
    }
    private static ArrayList<WfOpnRealmItf> CreateRealmList(){
        return new ArrayList<WfOpnRealmItf>();
    }
    private Map<String, ArrayList<WfOpnWifiItf>> CreateOpnWifiHash(){
        return BaseUtilExt.createMap();
    }

    //
    // Members
    //
    private CommunityCacheMgr mCommunityCache;
    private WfOpnRealmMgrObserverItf mObserver;
    private ArrayList<WfOpnRealmItf> mRealms;
    /**
     * Maps each realm id to the Wi-Fi objects built from that realm's network records; each
     * Refresh replaces the whole map.
     */
    private Map<String, ArrayList<WfOpnWifiItf>> mOpnWifis;
    private WfOpnRealmCredsMgr mCredsMgr;
    private WfOpnRealmUserPrefsMgr mUserPrefsMgr;
    /**
     * When false, accept-terms realms are left out of GetRealms.
     */
    private boolean mUserApprovalForAcceptTerms;
    /**
     * Passed together with mHomeCarrier to each network record to decide WPA2 fallback in
     * RealmType.
     */
    private boolean mSupportsEapSim;
    private String mHomeCarrier;
}
