/*
 * Tracks the Wi-Fi network profiles configured on the device and reports which were added or
 * removed between calls, tagging each change with who created or removed it. A baseline set,
 * m_latestProfs, comes from a versioned snapshot file or from the live configuration list in init.
 * init must run before getChangedProfiles returns anything. Each later call converts the live
 * list, diffs it both ways against the baseline, saves a snapshot when something changed and
 * merges the differences into the baseline. onProfileAddedByWeFi and onProfileRemovedFromWeFi
 * record the engine's own changes so the next diff credits them; removeOldProfiles and
 * removeAllowedProfiles delete engine-created profiles from the device.
 */
package com.bratenor.engine;

import android.net.wifi.WifiConfiguration;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridgeImpl;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.common.GsonConvert;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiApProfile.ERemovedBy;
import com.bratenor.sdk.common.WeFiProfileChange;
import com.bratenor.sdk.common.WeFiProfileCreator;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.util.infra.TextUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.types.Ssid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ProfilesTracker {
    public final static String DUMMY_MAC_FOR_EAPSIM_TEST = "00:00:00:00:00:01";
    public final static Ssid DUMMY_SSID_FOR_EAPSIM_TEST = Ssid.FromString("WeFi EAP-SIM test profile");
    /**
     * getDiffs compares each profile's getSsid() with this string, so the test profile is never
     * reported as added or removed.
     */
    private final static String DUMMY_SSID_STR_FOR_EAPSIM = "WeFi EAP-SIM test profile";
    public final static TEncMode DUMMY_ENC_MODE_FOR_EAPSIM_TEST = TEncMode.ENC_WPA2_ENTERPRISE;
    /**
     * When removeOldProfiles cannot delete enough profiles, the limit becomes the current
     * candidate count plus this value; for example, 12 candidates give a new limit of 17.
     */
    private static final int TEMPORARY_MAX_PROFILES_INCREASE = 5;
    private WiFiCommands m_wifiCmds;
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
    /**
     * The baseline of known profiles. It is null until init fills it from the snapshot or from the
     * live list. getDiffs returns nothing while it is null, and onProfileRemovedFromWeFi returns
     * false.
     */
    private HashSet<WeFiApProfile> m_latestProfs = null;
    /**
     * Holds profiles announced through onProfileAddedByWeFi that no diff has seen yet.
     * markProfilesAsCreatedByWeFi reads this set and then clears it.
     */
    private HashSet<WeFiApProfile> m_AddedProfs = new HashSet<WeFiApProfile>();
    private File m_profSnapshot;
    private boolean m_initDone = false;
    /**
     * This flag is persisted through EnginePrefs, so the bulk pre-existing report happens once
     * across restarts, not once per process.
     */
    private boolean m_preExistingCheckDone;
    /**
     * Stays 0 when settingChanger is absent or throws. removeOldProfiles can raise it later.
     */
    private int m_maxProfilesAllowed;
    
    /**
     * Must start the first line of the snapshot file. A file that does not start with it is
     * ignored, and the baseline is rebuilt from the live list.
     */
    private final static String m_profilesCacheVerStr = "V3";

    public ProfilesTracker(WiFiCommands wifiCmds) {
        m_wifiCmds = wifiCmds;
        m_profSnapshot = new File(SingleWeFiApp.getInstance().getHomeDir(), "profilesSnapshot.txt");
        m_preExistingCheckDone = EnginePrefs.getInstance().getPreExistingProfilesCheckDone();
        try {
            // The limit is read once, here. An exception is only printed and leaves the limit at
            // 0, so removeOldProfiles counts every candidate above zero as excess.
            if (SingleWeFiApp.settingChanger() != null) {
                m_maxProfilesAllowed = SingleWeFiApp.settingChanger().getMaxProfiles();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.d("ProfilesTracker pre existing check ", m_preExistingCheckDone);
    }
    
    public WeFiApProfile[] init(List<WifiConfiguration> wifiConfList ){
        WeFiApProfile[] profs = null;
        // The baseline must be loaded before the conversion and the checks below, because
        // getPreExistingProfiles and the merge step work against it.
        loadProfilesSnapshot(wifiConfList);
        HashSet<WeFiApProfile> currProfs = convertToWeFiApProfile(wifiConfList);
        profs = getPreExistingProfiles(currProfs);
        if(profs == null){
            // m_initDone is still false at this point, so this call returns null. When the
            // one-time pre-existing report does not apply, init returns null.
            profs = getChangedProfiles(wifiConfList);
        }
        
        if(profs!=null){
            for(WeFiApProfile prof: profs){
                // A USER removal mark is cleared on each profile init returns, so those entries do
                // not carry a user-removal tag.
                if(ERemovedBy.USER.equals(prof.getRemovedBy())){
                    prof.setRemovedBy(null);
                }
            }
        }
        m_initDone=true;
        return profs;
    }

    /**
     * Deletes engine-created open profiles that have no network affinity, least recently connected
     * first, until the number of such candidates fits m_maxProfilesAllowed. Returns true if at
     * least one removal succeeded. Any Throwable is sent to ErrorReportsMngr, and the method
     * returns whatever result it had so far.
     */
    public boolean removeOldProfiles(List<WifiConfiguration> apProfiles) {
        boolean res = false;
        try {
            LOG.d("Starting removeOldProfiles");
            List<PriorityWifiConfiguration> wifiConfigurations = new ArrayList<PriorityWifiConfiguration>();
            // Index into the sorted candidates. It advances after every attempt, so a profile
            // already tried is skipped on later passes.
            int i = 0;
            int removedCount = 0;
            int numProfsToRemove;
            do {
                // The candidate list is rebuilt on every pass
                wifiConfigurations.clear();
                for (WifiConfiguration wifiConf : apProfiles) {
                    // Only profiles created by the engine are candidates, and of those only open
                    // profiles whose affinity is APA_NONE.
                    if (wifiConf != null && m_wifiCmds.isProfileCreatedByWeFi(wifiConf)) {
                        TEncMode encMode = m_wifiCmds.getWifiConfigurationEncMode(wifiConf);
                        Ssid ssid = GlobalExt.fromString(wifiConf.SSID);
                        if (encMode == TEncMode.ENC_NONE) {
                            if (WeFiApAffinity.APA_NONE.equals(CrossPlatformBridgeImpl.getNetworkAffinity(ssid, encMode))) {
                                WfProfileItf wfProfile = m_wifiCmds.getWiFiConfExtraInfo(wifiConf);
                                // A profile without extra info has no last-connected time to rank
                                // it by, so it is left out of the candidates.
                                if (wfProfile != null) {
                                    PriorityWifiConfiguration priorityWifiConfiguration =
                                          new PriorityWifiConfiguration(wifiConf, wfProfile.GetLastConnectedGmt());
                                    wifiConfigurations.add(priorityWifiConfiguration);
                                } else {
                                    LOG.w("removeOldProfiles skipping profile ", m_wifiCmds.wifiConfigToStr(wifiConf));
                                }
                            }
                        }
                    }
                }

                int profilesWithoutWefiAvails = wifiConfigurations.size();
                // apProfiles is not re-read between passes, so the rebuilt list keeps its size,
                // and removedCount accounts for deletions already made. For example, with 8
                // candidates, a limit of 5 and one success, the next pass computes 8-5-1=2.
                numProfsToRemove = profilesWithoutWefiAvails - m_maxProfilesAllowed - removedCount;
                // Remove the networks with lowest priority.
                if (numProfsToRemove > 0) {
                    // The sort is ascending by last-connected time, with ties broken by networkId,
                    // so index 0 is the least recently connected profile.
                    Collections.sort(wifiConfigurations);
                    // These strings log only the first and last entries of the sorted list,
                    // showing the range of times.
                    String priorityStatsOld = BaseUtilExt.buildStr(" 0:(", wifiConfigurations.get(0).m_wifiConfig.SSID, ","
                                                                        , wifiConfigurations.get(0).m_lastAcessTime, ")");
                    String priorityStatsNew = BaseUtilExt.buildStr(" ", (profilesWithoutWefiAvails - 1), ":(", wifiConfigurations
                                                                       .get(profilesWithoutWefiAvails - 1).m_wifiConfig.SSID, ","
                                                                   , wifiConfigurations.get(profilesWithoutWefiAvails - 1).m_lastAcessTime, ")");
                    LOG.d("Max Profiles allowed: ", m_maxProfilesAllowed, " Removing one network out of ",
                          numProfsToRemove, ", size=", profilesWithoutWefiAvails,
                          priorityStatsOld, priorityStatsNew);
                    // Every candidate has been tried and too few were removed. The limit is raised
                    // above the current count so the following calls do not retry the same profiles.
                    if (i >= profilesWithoutWefiAvails) {
                        LOG.w("Could not remove enough profiles, Max Profiles allowed=", m_maxProfilesAllowed,
                              ", numProfsToRemove=" , numProfsToRemove, ", size=", profilesWithoutWefiAvails);
                        m_maxProfilesAllowed=profilesWithoutWefiAvails+TEMPORARY_MAX_PROFILES_INCREASE;
                        return res;
                    }
                    WifiConfiguration conf = wifiConfigurations.get(i).m_wifiConfig;
                    TEncMode encMode = m_wifiCmds.getWifiConfigurationEncMode(conf);
                    Ssid ssid = GlobalExt.fromString(conf.SSID);
                    // BSSID quotes are stripped before the removal call.
                    String bssid = TextUtil.removeDoubleQuotes(conf.BSSID);
                    boolean removeSuccess = m_wifiCmds.removeWeFiProfile(bssid, ssid, encMode, false);
                    if (removeSuccess) {
                        LOG.i("removeOldProfiles: removed at ", i, ", numProfsToRemove=", numProfsToRemove, " Profile: ", ssid);
                        res = true;
                        removedCount++;
                    } else {
                        LOG.i("removeOldProfiles: Failed to remove at ", i, ", numProfsToRemove=", numProfsToRemove, " Profile: ",  conf);
                    }
                    // i advances whether or not the removal succeeded, so a profile that failed to
                    // delete is not retried.
                    i++;
                    // This decrement only decides whether another pass runs. The next pass
                    // recomputes the count from the rebuilt list.
                    numProfsToRemove--;
                }
            } while (numProfsToRemove > 0);
        } catch (Throwable t) {
            ErrorReportsMngr.errorReport(t);
        }
        return res;
    }

    /**
     * Pairs a configuration with its last-connected time so candidates can be sorted oldest first.
     */
    private static final class PriorityWifiConfiguration implements Comparable<PriorityWifiConfiguration> {
        private WifiConfiguration m_wifiConfig;
        long m_lastAcessTime;

        PriorityWifiConfiguration(WifiConfiguration wifiConfig, long lastAcess) {
            this.m_wifiConfig = wifiConfig;
            this.m_lastAcessTime = lastAcess;
        }

        @Override
        public int compareTo(PriorityWifiConfiguration another) {
            // The difference is reduced to its sign, so only the order matters; for example, times
            // 100 and 250 give -1.
            long res = this.m_lastAcessTime - another.m_lastAcessTime;
            if (res == 0) {
                return this.m_wifiConfig.networkId - another.m_wifiConfig.networkId;
            }
            return res < 0 ? -1 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof PriorityWifiConfiguration)) {
                return false;
            }
            PriorityWifiConfiguration wc = (PriorityWifiConfiguration) o;
            // Equality needs both the time and the networkId to match. hashCode uses networkId
            // alone, which stays consistent with this, because equal objects share a networkId.
            return this.m_lastAcessTime == wc.m_lastAcessTime && this.m_wifiConfig.networkId == wc.m_wifiConfig.networkId;
        }

        @Override
        public int hashCode() {
            return 17 * 31 + this.m_wifiConfig.networkId;
        }
    }

    /**
     * Removes each engine-created profile that is open or WPA2-Enterprise and is not the currently
     * connected network. Returns false at once when Wi-Fi is off. Otherwise it returns true if at
     * least one removal succeeded.
     */
    public boolean removeAllowedProfiles(List<WifiConfiguration> apProfiles) {
        boolean removedOneOrMore=false;
        if (!m_wifiCmds.isOn()) {
            return false;
        }
        LOG.d("ProfilesTracker.removeAllowedProfiles: conf=<status,openProfile,ssid,encMode,createdByWefi,deleteAllowed,profileRemoved>");
        for (WifiConfiguration conf: apProfiles) {
            if (conf == null) {
                LOG.d("ProfilesTracker.removeAllowedProfiles: conf=<NULL>");
                continue;
            }
            boolean openProfile = false;
            boolean deletePermited = false;
            boolean profileCreatedByWeFi = false;
            boolean removed = false;
            TEncMode encMode = null;
            Ssid ssid = null;
            // The current network is never removed, and its log line shows null for ssid and
            // encMode.
            if(conf.status != WifiConfiguration.Status.CURRENT){
                encMode = m_wifiCmds.getWifiConfigurationEncMode(conf);
                if(TEncMode.ENC_NONE.equals(encMode)){
                    openProfile=true;
                }
                ssid = GlobalExt.fromString(conf.SSID);
                profileCreatedByWeFi = m_wifiCmds.isProfileCreatedByWeFi(conf);
                
                if (profileCreatedByWeFi && (openProfile || TEncMode.ENC_WPA2_ENTERPRISE.equals(encMode))) {
                    deletePermited = true;
                }
                if (deletePermited) {
                    // Unlike removeOldProfiles, this passes conf.BSSID as stored, without
                    // stripping quotes.
                    removed = m_wifiCmds.removeProfile(conf.BSSID, ssid, encMode, false);
                    LOG.d("ProfilesTracker removed profile ", conf, ", success ", removed);
                    if(removed){
                        removedOneOrMore=true;
                    }
                }
            }
            // Writes one line per configuration in the field order announced by the header log
            // above.
            LOG.d("ProfilesTracker.removeAllowedProfiles: conf=<", conf.status,
                  ",", openProfile, ",", ssid, ",", encMode, ",", profileCreatedByWeFi,
                  ",", deletePermited, ",", removed, ">");
        }
        return removedOneOrMore;
    }

    /**
     * On the first check ever, tags every current profile as created and pre-existing, and returns
     * them all. The flag is set even when the set is empty, so this happens once. It is not set
     * when currentProfs is null (Wi-Fi off or no list), so the check waits for real data. Returns
     * null in every other case.
     */
    private WeFiApProfile[] getPreExistingProfiles(HashSet<WeFiApProfile> currentProfs) {
        WeFiApProfile[] res = null;
        if (!m_preExistingCheckDone && currentProfs!=null) {
            int profNum = currentProfs.size();
            if (profNum>0) {
                LOG.d("ProfilesTracker found ", profNum," pre-existing profiles");
                res = new WeFiApProfile[currentProfs.size()];
                int i=0;
                for (WeFiApProfile profile: currentProfs) {
                    profile.setChange(WeFiProfileChange.PROFILE_CREATED);
                    profile.setCreator(WeFiProfileCreator.PROFILE_PRE_EXISTING);
                    res[i++] = profile;
                }
            }
            EnginePrefs.getInstance().setPreExistingProfilesCheckDone();
            m_preExistingCheckDone=true;
        }
        return res;
    }

    /**
     * Returns null before init or while Wi-Fi is off. Otherwise it returns added profiles first
     * and removed ones after. It returns null when nothing changed.
     */
    public WeFiApProfile[] getChangedProfiles(List<WifiConfiguration> wifiConfList) {
        WeFiApProfile[] profs = null;
        if (!m_initDone) {
            return null;
        }
        
        if(!m_wifiCmds.isOn()){
            return null;
        }
        
        HashSet<WeFiApProfile> currProfs = convertToWeFiApProfile(wifiConfList);
        ArrayList<WeFiApProfile> added = null;
        ArrayList<WeFiApProfile> removed = null;

        if(currProfs!=null){
            // getDiffs returns empty lists when the baseline is null, so the size checks below
            // need no null guard.
            added = getDiffs(currProfs, m_latestProfs, WeFiProfileChange.PROFILE_CREATED);
            removed = getDiffs(m_latestProfs, currProfs, WeFiProfileChange.PROFILE_REMOVED);
            // Removed entries come from the baseline, so they still carry any mark from
            // onProfileRemovedFromWeFi. Entries with no WEFI or USER_FROM_WEFI mark are tagged as
            // removed by the user.
            markProfilesErasedByUser(removed, currProfs);
            markProfilesAsCreatedByWeFi(added);
            
            if(added.size() + removed.size() > 0){
                profs = new WeFiApProfile[added.size()+removed.size()];
                if(added.size()>0){
                    LOG.d("ProfilesTracker detected creation ", added);
                }
                int i = 0;
                for(WeFiApProfile prof : added){
                    profs[i++] = prof; 
                }
                if(removed.size()>0){
                    LOG.d("ProfilesTracker detected removal ", removed);
                }
                for(WeFiApProfile prof : removed){
                    profs[i++] = prof; 
                }
                
                // The snapshot is written only when a change was found, and it holds the full
                // current set.
                saveProfilesSnapshot(currProfs);
            }
        }
        
        // With no baseline the diffs were empty, so the pre-existing report takes the place of the
        // result.
        if(m_latestProfs==null){
            profs = getPreExistingProfiles(currProfs);
        }
        
        // The merge runs even when nothing changed. With a null baseline, the current set becomes
        // the baseline.
        MergeProfiles(currProfs, added, removed);
        
        return profs;
    }

    /**
     * Added profiles that match a pending onProfileAddedByWeFi entry are credited to the engine as
     * WEFI_PUBLIC. The pending set is cleared only when the list of added profiles is not empty.
     */
    private void markProfilesAsCreatedByWeFi(ArrayList<WeFiApProfile> addedProfs) {
        if(addedProfs != null && addedProfs.size() != 0){
            for (WeFiApProfile profile : addedProfs) {
                if(m_AddedProfs.contains(profile)){
                    profile.setCreator(WeFiProfileCreator.WEFI_PUBLIC);
                }
            }
            m_AddedProfs.clear();
        }
    }

    private void markProfilesErasedByUser(ArrayList<WeFiApProfile> removedProfs,
                                          HashSet<WeFiApProfile> currProfs) {
        if(removedProfs != null && removedProfs.size() != 0){
            for (WeFiApProfile profile : removedProfs) {
                ERemovedBy removedBy = profile.getRemovedBy();
                if(ERemovedBy.WEFI.equals(removedBy) || ERemovedBy.USER_FROM_WEFI.equals(removedBy)){
                    continue;
                }
                profile.setRemovedBy(ERemovedBy.USER);
            }
        }
    }

    /**
     * Logs only when the Engine section allows level 2. Profiles are flushed in chunks of ten per
     * log call, and the first chunk also carries the prefix and the count; for example, 23
     * profiles produce three calls holding 10, 10 and 3.
     */
    private void logProfiles(String prefix, HashSet<WeFiApProfile> profs){
        if (!Logger.isLevelAllowed(LogSection.Engine, 2) ||
              profs==null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(profs.size()).append("\n");
        int i = 0;
        for(WeFiApProfile prof: profs){
            sb.append(prof).append("\n");
            i++;
            if((i % 10) == 0){
                LOG.v(sb);
                sb = new StringBuilder();
            }
        }
        if(sb.length()>0){
            LOG.v(sb);
        }
    }
    
    /**
     * Applies the diffs in place rather than replacing the baseline, so entries that did not
     * change keep their objects and any removal marks on them.
     */
    private void MergeProfiles(HashSet<WeFiApProfile> currProfs,
                               ArrayList<WeFiApProfile> added,
                               ArrayList<WeFiApProfile> removed) {
        
        if(m_latestProfs==null){
            m_latestProfs = currProfs;
            return;
        }
        
        if(removed!=null){
            for(WeFiApProfile prof: removed){
                m_latestProfs.remove(prof);
            }
        }
        if(added!=null){
            for(WeFiApProfile prof: added){
                m_latestProfs.add(prof);
            }
        }
    }
    
    private void loadProfilesSnapshot(List<WifiConfiguration> wifiConfList) {
        boolean isValid = false;
        if(m_profSnapshot.exists()){
            try{
                FileInputStream fis;
                fis = new FileInputStream (m_profSnapshot);
                BufferedReader br = new BufferedReader (new InputStreamReader (fis));
                String line = br.readLine();
                if(line!=null){
                    if(line.startsWith(m_profilesCacheVerStr)){
                        m_latestProfs = new HashSet<WeFiApProfile>();
                        while((line = br.readLine())!=null){
                            line = line.trim();
                            WeFiApProfile prof = new WeFiApProfile();
                            GsonConvert.readFromJson(line, prof);
                            LOG.v("ProfilesTracker loading snapshot ", prof);
                            m_latestProfs.add(prof);
                        }
                        isValid=true;
                    }
                }
                br.close();
                fis.close();
            } catch (Exception e) {
                LOG.e("ProfilesTracker error reading profile snapshot ", e);
            }
        }
        if(!isValid){
            m_latestProfs = convertToWeFiApProfile(wifiConfList);
        }
    }

    /**
     * Overwrites the file with the version line followed by each profile as one JSON line. IO
     * errors are only logged, and the in-memory baseline is unaffected.
     */
    private void saveProfilesSnapshot(HashSet<WeFiApProfile> currProfs) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream (m_profSnapshot);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.append(m_profilesCacheVerStr).append("\n");
            for(WeFiApProfile prof : currProfs){
                osw.append(BaseUtilExt.buildStr(GsonConvert.writeToJson(prof), "\n"));
                LOG.v("ProfilesTracker adding profile to snapshot ", prof);
            }
            osw.flush();
            osw.close();
            fos.close();
        } catch (IOException e) {
            LOG.e("ProfilesTracker error writing to wefi profile snapshot ", e);
        }
    }

    /**
     * Returns the members of setA that are missing from setB, stamping each with profChange in
     * place. Profiles with a null SSID or the EAP-SIM test SSID are excluded. If either set is
     * null, the list is empty.
     */
    private ArrayList<WeFiApProfile> getDiffs(HashSet<WeFiApProfile> setA,
                                              HashSet<WeFiApProfile> setB,
                                              WeFiProfileChange profChange) {
        ArrayList<WeFiApProfile> res = new ArrayList<WeFiApProfile>();
        if(setA==null || setB == null)
            return res;
        Iterator<WeFiApProfile> itr = setA.iterator();
        while(itr.hasNext()){
            WeFiApProfile prof = itr.next();
            if(!setB.contains(prof)){
                String ssidStr = prof.getSsid();
                if (ssidStr != null) {
                    if (!ssidStr.equals(DUMMY_SSID_STR_FOR_EAPSIM)) {
                        prof.setChange(profChange);
                        res.add(prof);
                    }
                }
            }
        }

        return res;
    }

    /**
     * Returns null when the list is null or Wi-Fi is off, and callers treat null as no data.
     * Configurations that convert to null, which are those without an SSID, are skipped.
     */
    private HashSet<WeFiApProfile> convertToWeFiApProfile(List<WifiConfiguration> wifiConfList) {
        HashSet<WeFiApProfile> set = null;
        if(wifiConfList==null || !m_wifiCmds.isOn()){
            return set;
        }
        set = new HashSet<WeFiApProfile>();
        for(WifiConfiguration wConf: wifiConfList){
            WeFiApProfile prof = apProfileFromWiFiConf(wConf);
            if(prof != null)
                set.add(prof);
        }
        return set;
    }

    /**
     * Builds a profile from the unquoted SSID, the BSSID, the encryption type, the creator and the
     * priority. The creator comes from the profile status: created by the engine gives
     * WEFI_PUBLIC, not created by the engine gives FOREIGN, and the other listed statuses give
     * UNKNOWN. Any Throwable, including the one for an unlisted status, is reported, and the
     * partly filled object is still returned.
     */
    @SuppressWarnings("incomplete-switch")
    private WeFiApProfile apProfileFromWiFiConf(WifiConfiguration wConf) {
        WeFiApProfile apProf = null;
        if(wConf.SSID==null){
            LOG.w("ProfilesTracker Cannot create ApProfile: ", wConf);
            return null;
        }
        try {
            apProf = new WeFiApProfile();
            apProf.setSsid(TextUtil.removeDoubleQuotes(wConf.SSID));
            apProf.setBssid(wConf.BSSID);
            apProf.setEncType(CrossConversion.fromTEncMode(m_wifiCmds.getWifiConfigurationEncMode(wConf)));
            TProfileStatus profileStatus = m_wifiCmds.getProfileStatus(wConf);
            WeFiProfileCreator creator = WeFiProfileCreator.UNKNOWN;
            switch (profileStatus) {
                case PFS_HAS_PROFILE_CREATED_BY_WEFI:
                    creator = WeFiProfileCreator.WEFI_PUBLIC;
                    break;
                case PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI:
                    creator = WeFiProfileCreator.FOREIGN;
                    break;
                case PFS_UNKNOWN:
                case PFS_NO_PROFILE:
                case PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT:
                    creator = WeFiProfileCreator.UNKNOWN;
                    break;
                default:
                    throw new UnsupportedOperationException("Unknwon profile status: " + profileStatus);
            }
            apProf.setCreator(creator);
            apProf.setPriority(wConf.priority);
        } catch (Throwable e) {
            ErrorReportsMngr.errorReport(e);
        }
        return apProf;
    }

    /**
     * Finds the baseline entry equal to a probe built from the ssid, bssid and encType, and sets
     * its removal source. The entry is taken out of the set and added back after the change. The
     * loop breaks at once because the set was modified during iteration. Returns false when there
     * is no baseline or no match.
     */
    public boolean onProfileRemovedFromWeFi(Ssid ssid, WeANDSFEncryptionType encType, String bssid, ERemovedBy removedBySetting) {
        boolean removed = false;
        if (m_latestProfs==null) {
            return removed;
        }
        WeFiApProfile profileToRemove = new WeFiApProfile();
        profileToRemove.setSsid(ssid.toString());
        profileToRemove.setBssid(bssid);
        profileToRemove.setEncType(encType);
        for (WeFiApProfile prof: m_latestProfs) {
            if (prof.equals(profileToRemove)) {
                removed = m_latestProfs.remove(prof);
                if (removed) {
                    prof.setRemovedBy(removedBySetting);
                    removed = m_latestProfs.add(prof);
                }
                // The matched baseline entry replaces the probe, so the log shows the stored
                // profile.
                profileToRemove = prof;
                break;
            }
        }
        if (removed) {
            LOG.d("ProfilesTracker marking profile as removed by wefi: ", profileToRemove);
        } else {
            LOG.e("ProfilesTracker cannot mark profile as removed by wefi ", profileToRemove);
        }
        return removed;
    }

    /**
     * Queues a probe profile that markProfilesAsCreatedByWeFi will match in the next diff. Returns
     * false when an equal profile is already pending.
     */
    public boolean onProfileAddedByWeFi(Ssid ssid, TEncMode encType, String bssid) {
        WeFiApProfile profileToAdd = new WeFiApProfile();
        profileToAdd.setSsid(ssid.toString());
        profileToAdd.setBssid(bssid);
        profileToAdd.setEncType(CrossConversion.fromTEncMode(encType));
        boolean added = m_AddedProfs.add(profileToAdd);
        if (added) {
            LOG.d("ProfilesTracker marking profile as added by wefi: ", profileToAdd);
        } else {
            LOG.e("ProfilesTracker cannot mark profile as added by wefi ", profileToAdd);
        }
        return added;
    }
}
