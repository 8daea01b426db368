/*
 * Reads per-SIM subscription details from the platform SubscriptionManager, which is obtained only
 * on API 22 and later. Each per-SIM getter resolves the subNum-th entry of the active subscription
 * list through getActiveSubscriptionInfo, then reads one field. The getter returns -1 or null when
 * the manager is missing, READ_PHONE_STATE is not granted, the list is null or empty, the index is
 * out of range, or any call throws. SecurityException is only logged, while other exceptions go to
 * ErrorReportsMngr.
 */
package com.bratenor.infra.os.factories;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.List;

@TargetApi(22)
public class WeFiSubscriptionMgr implements SubscriptionMgrItf {
    // fields
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CELL_IMPL);
    /**
     * Stays null below API 22, and every getter then returns its default.
     */
    private SubscriptionManager m_subMngr = null;

    public WeFiSubscriptionMgr(Context context) {

        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            m_subMngr =
                    (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        }
    }

    @SuppressLint("MissingPermission")
    private SubscriptionInfo getActiveSubscriptionInfo( int subNum ) {
        SubscriptionInfo rv = null;
        try {
            // The permission is checked before each query; without it the result is null.
            if (PermissionType.READ_PHONE_STATE.enabled() && m_subMngr != null) {
                List<SubscriptionInfo> subInfoList = m_subMngr.getActiveSubscriptionInfoList();
                if( subInfoList != null && !subInfoList.isEmpty() ){
                    // subNum is a zero-based position in the active list, not a slot index or
                    // subscription id. An out-of-range index throws and is reported by the generic
                    // catch, and null is returned. For example, with one active SIM, subNum 1
                    // gives a report and null.
                    rv = subInfoList.get(subNum);
                }
            }
        } catch (SecurityException e) {
            // A SecurityException is only logged and is not sent to ErrorReportsMngr.
            LOG.e("SecurityException: getActiveSubscriptionInfo()");
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean isMultiSim() {
        boolean rv = false;
        try {
            if (PermissionType.READ_PHONE_STATE.enabled() && m_subMngr != null) {
                List<SubscriptionInfo> subInfoList = m_subMngr.getActiveSubscriptionInfoList();
                if( subInfoList != null){
                    // True only with two or more active entries; a null list or missing permission
                    // gives false.
                    rv = subInfoList.size() > 1;
                }
            }
        } catch (SecurityException e) {
            LOG.e("SecurityException: isMultiSim()");
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    public int getSubscriptionId(int subNum ) {
        // -1 marks "no subscription info"; the other int getters below use the same default.
        int rv = -1;
        try {
            // This getter and the ones below differ only in which SubscriptionInfo field they read
            // after this lookup.
            SubscriptionInfo subInfo = getActiveSubscriptionInfo(subNum);
            if( subInfo != null ) {
                rv = subInfo.getSubscriptionId();
            }
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    public String getIccId(int subNum) {
        String rv = null;
        try {
            SubscriptionInfo subInfo = getActiveSubscriptionInfo(subNum);
            if( subInfo != null ) {
                rv = subInfo.getIccId();
            }
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    public int getSimSlotIndex(int subNum ) {
        int rv = -1;
        try {
            SubscriptionInfo subInfo = getActiveSubscriptionInfo(subNum);
            if( subInfo != null ) {
                rv = subInfo.getSimSlotIndex();
            }
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    public String getDisplayName(int subNum ) {
        String rv = null;
        try {
            SubscriptionInfo subInfo = getActiveSubscriptionInfo(subNum);
            if( subInfo != null ) {
                // The display name is converted to a String; a null CharSequence gives a null
                // result.
                CharSequence seq = subInfo.getDisplayName();
                if( seq != null ){
                    rv = String.valueOf( seq );
                }
            }
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    public String getCarrierName(int subNum ) {
        String rv = null;
        try {
            SubscriptionInfo subInfo = getActiveSubscriptionInfo(subNum);
            if( subInfo != null ) {
                CharSequence seq = subInfo.getCarrierName();
                if( seq != null ){
                    rv = String.valueOf( seq );
                }
            }
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    public String getNumber(int subNum) {
        String rv = null;
        try {
            SubscriptionInfo subInfo = getActiveSubscriptionInfo(subNum);
            if( subInfo != null ) {
                rv = subInfo.getNumber();
            }
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    public int getDataRoaming(int subNum) {
        int rv = -1;
        try {
            SubscriptionInfo subInfo = getActiveSubscriptionInfo(subNum);
            if( subInfo != null ) {
                // Yields the platform's data-roaming setting for the subscription, or -1 when no
                // info was found.
                rv = subInfo.getDataRoaming();
            }
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    public int getMcc(int subNum) {
        int rv = -1;
        try {
            SubscriptionInfo subInfo = getActiveSubscriptionInfo(subNum);
            if( subInfo != null ) {
                // MCC and MNC come back as ints, so leading zeros are not kept. For example, an
                // MNC of "01" is returned as 1.
                rv = subInfo.getMcc();
            }
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    public int getMnc(int subNum) {
        int rv = -1;
        try {
            SubscriptionInfo subInfo = getActiveSubscriptionInfo(subNum);
            if( subInfo != null ) {
                rv = subInfo.getMnc();
            }
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    public String getCountryIso(int subNum ) {
        String rv = null;
        try {
            SubscriptionInfo subInfo = getActiveSubscriptionInfo(subNum);
            if( subInfo != null ) {
                rv = subInfo.getCountryIso();
            }
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return rv;
    }

    @Override
    @SuppressLint("MissingPermission")
    public List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        // Returns the platform list as is, or null when the manager or permission is missing or
        // the call fails; it does not turn null into an empty list.
        List<SubscriptionInfo> listOfSubscriptions = null;
        try {
            if (PermissionType.READ_PHONE_STATE.enabled() && m_subMngr != null) {
                listOfSubscriptions = m_subMngr.getActiveSubscriptionInfoList();
            }
        } catch (SecurityException e) {
            LOG.e("SecurityException: getActiveSubscriptionInfo()");
        }
        catch(Exception ex){
            ErrorReportsMngr.errorReport( ex );
        }
        return listOfSubscriptions;
    }
}
