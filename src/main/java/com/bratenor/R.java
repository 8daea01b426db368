package com.bratenor;

public final class R {
    public static final class drawable {
        public static final int ic_foreground = 2131230977;
    }

    public static final class string {
        public static final int app_name = 2131689500;
    }
}
