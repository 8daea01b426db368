package com.bratenor.libs;

/**
 * Resource ids of the SDK's own res/ (hand-kept like com.bratenor.R; pinned in res/values/public.xml).
 */
public final class R {
    public static final class drawable {
        public static final int wf_ic_stat_action_required = 0x7f080102;
    }

    public static final class string {
        public static final int cell_consumption = 0x7f0f001d;
        public static final int cell_consumption_message = 0x7f0f001e;
        public static final int cell_consumption_when_screen_off = 0x7f0f001f;
        public static final int cell_consumption_chanel_name = 0x7f0f0020;
    }
}
