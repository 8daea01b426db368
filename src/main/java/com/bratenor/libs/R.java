package com.bratenor.libs;

/**
 * Resource ids of the SDK's own res/ (hand-kept like com.bratenor.R; pinned in res/values/public.xml).
 */
public final class R {
    public static final class drawable {
        public static final int wf_ic_stat_action_required = 0x7f080102;
        public static final int wf_ic_stat_action_recommended = 0x7f080103;
        public static final int wf_ic_stat_notify_connected = 0x7f080104;
        public static final int wf_ic_stat_notify_opa = 0x7f080105;
        public static final int wf_ic_stat_notify_update = 0x7f080106;
        public static final int wf_checking_internet_anim = 0x7f080107;
    }

    public static final class string {
        public static final int cell_consumption = 0x7f0f001d;
        public static final int cell_consumption_message = 0x7f0f001e;
        public static final int cell_consumption_when_screen_off = 0x7f0f001f;
        public static final int cell_consumption_chanel_name = 0x7f0f0020;
        public static final int checking_internet_on_wifi = 0x7f0f0021;
        public static final int connect2cp_notif_content = 0x7f0f0022;
        public static final int connected_to_cellular_network = 0x7f0f0023;
        public static final int connected_to_wimax_network = 0x7f0f0024;
        public static final int connecting_to_wifi = 0x7f0f0025;
        public static final int default_wefi_no_internet_notif_content = 0x7f0f0026;
        public static final int default_wefi_notif_title = 0x7f0f0027;
        public static final int failed_open_wefi = 0x7f0f0028;
        public static final int fail_to_connect_toast_notif = 0x7f0f0029;
        public static final int notification_update_description = 0x7f0f002a;
        public static final int notification_update_title = 0x7f0f002b;
        public static final int open_wifi_notif_content = 0x7f0f002c;
        public static final int open_wifi_notif_title = 0x7f0f002d;
        public static final int opn_wrong_creds_notif_title = 0x7f0f002e;
        public static final int spoc_notif_title = 0x7f0f002f;
        public static final int ugm_home = 0x7f0f0030;
        public static final int ugm_work = 0x7f0f0031;
        public static final int ugm_public = 0x7f0f0032;
        public static final int ugm_notif_content = 0x7f0f0033;
        public static final int unknown_ssid = 0x7f0f0034;
        public static final int wake_up_wifi_is_disabled_notif_title = 0x7f0f0035;
        public static final int wake_up_wifi_is_disabled_notif_content = 0x7f0f0036;
        public static final int wake_up_wifi_is_enabled_toast = 0x7f0f0037;
        public static final int wifi_available_notif_title = 0x7f0f0038;
        public static final int wispr_opn_notif_content = 0x7f0f0039;
        public static final int wispr_opn_notif_title_start = 0x7f0f003a;
        public static final int wispr_opn_notif_title_end = 0x7f0f003b;
    }
}
