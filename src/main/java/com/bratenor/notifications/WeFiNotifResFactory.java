/*
 * Keeps one process-wide set of notification resource ids, which starts as the library's own
 * drawables and strings and can be replaced by the host app through setNotifRes. Notification code
 * calls getNotifRes each time it needs an id, so a replacement applies to every later lookup. Both
 * accessors share the class lock. LibsNotifRes maps each method to a fixed id of
 * com.bratenor.libs.R and holds no state.
 */
package com.bratenor.notifications;

import com.bratenor.libs.R;

/**
 * Holds the notification resources in use: those of this library's resources unless the host app
 * sets its own.
 */
public class WeFiNotifResFactory
{
    /**
     * Set when the class loads, so getNotifRes returns the library set until a host app replaces
     * it.
     */
    private static WeFiNotifResItf s_notifRes = new LibsNotifRes();

    public static synchronized WeFiNotifResItf getNotifRes()
    {
        return s_notifRes;
    }

    /**
     * The value is stored as given with no check, so passing null makes getNotifRes return null
     * from then on; callers that already fetched the old set keep using it.
     */
    public static synchronized void setNotifRes(WeFiNotifResItf notifRes)
    {
        s_notifRes = notifRes;
    }

    /** The resources of com.bratenor.libs.R. */
    private static class LibsNotifRes implements WeFiNotifResItf
    {
        /**
         * The first five methods and checkingInternetAnim return drawable ids for notification
         * icons; every method after them returns a string id, which a caller resolves with
         * Context.getString.
         */
        @Override
        public int icStatActionRecommended()
        {
            return R.drawable.wf_ic_stat_action_recommended;
        }

        @Override
        public int icStatActionRequired()
        {
            return R.drawable.wf_ic_stat_action_required;
        }

        @Override
        public int icStatNotifyConnected()
        {
            return R.drawable.wf_ic_stat_notify_connected;
        }

        @Override
        public int icStatNotifyOpa()
        {
            return R.drawable.wf_ic_stat_notify_opa;
        }

        @Override
        public int icStatNotifyUpdate()
        {
            return R.drawable.wf_ic_stat_notify_update;
        }

        @Override
        public int checkingInternetAnim()
        {
            return R.drawable.wf_checking_internet_anim;
        }

        /**
         * From here to the end every id is an R.string id.
         */
        @Override
        public int checkingInternetOnWifi()
        {
            return R.string.checking_internet_on_wifi;
        }

        @Override
        public int connect2cpNotifContent()
        {
            return R.string.connect2cp_notif_content;
        }

        @Override
        public int connectedToCellularNetwork()
        {
            return R.string.connected_to_cellular_network;
        }

        @Override
        public int connectedToWimaxNetwork()
        {
            return R.string.connected_to_wimax_network;
        }

        @Override
        public int connectingToWifi()
        {
            return R.string.connecting_to_wifi;
        }

        @Override
        public int defaultWeFiNoInternetNotifContent()
        {
            return R.string.default_wefi_no_internet_notif_content;
        }

        @Override
        public int defaultWeFiNotifTitle()
        {
            return R.string.default_wefi_notif_title;
        }

        @Override
        public int failedOpenWeFi()
        {
            return R.string.failed_open_wefi;
        }

        @Override
        public int failToConnectToastNotif()
        {
            return R.string.fail_to_connect_toast_notif;
        }

        /**
         * Per the interface, this text holds a %s placeholder, so it needs a format argument, as
         * getString(id, arg), or the placeholder shows as is.
         */
        @Override
        public int notificationUpdateDescription()
        {
            return R.string.notification_update_description;
        }

        @Override
        public int notificationUpdateTitle()
        {
            return R.string.notification_update_title;
        }

        @Override
        public int openWiFiNotifContent()
        {
            return R.string.open_wifi_notif_content;
        }

        @Override
        public int openWiFiNotifTitle()
        {
            return R.string.open_wifi_notif_title;
        }

        @Override
        public int opnWrongCredsNotifTitle()
        {
            return R.string.opn_wrong_creds_notif_title;
        }

        @Override
        public int spocNotifTitle()
        {
            return R.string.spoc_notif_title;
        }

        /**
         * Home, work and public are the three labels that go with the network-marking content
         * string returned by ugmNotifContent.
         */
        @Override
        public int ugmHome()
        {
            return R.string.ugm_home;
        }

        @Override
        public int ugmPublic()
        {
            return R.string.ugm_public;
        }

        @Override
        public int ugmWork()
        {
            return R.string.ugm_work;
        }

        @Override
        public int ugmNotifContent()
        {
            return R.string.ugm_notif_content;
        }

        @Override
        public int unknownSsid()
        {
            return R.string.unknown_ssid;
        }

        @Override
        public int wakeUpWifiIsDisabledNotifContent()
        {
            return R.string.wake_up_wifi_is_disabled_notif_content;
        }

        @Override
        public int wakeUpWifiIsDisabledNotifTitle()
        {
            return R.string.wake_up_wifi_is_disabled_notif_title;
        }

        @Override
        public int wakeUpWifiIsEnabledToast()
        {
            return R.string.wake_up_wifi_is_enabled_toast;
        }

        @Override
        public int wifiAvailableNotifTitle()
        {
            return R.string.wifi_available_notif_title;
        }

        @Override
        public int wisprOpnNotifContent()
        {
            return R.string.wispr_opn_notif_content;
        }

        /**
         * The save-login title comes as two string ids, a start and an end, which lets other text
         * be placed between the two halves.
         */
        @Override
        public int wisprOpnNotifTitleEnd()
        {
            return R.string.wispr_opn_notif_title_end;
        }

        @Override
        public int wisprOpnNotifTitleStart()
        {
            return R.string.wispr_opn_notif_title_start;
        }
    }
}
