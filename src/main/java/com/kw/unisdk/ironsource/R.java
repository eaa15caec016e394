package com.kw.unisdk.ironsource;

public final class R {
    private R() { }

    public static final class id {
        public static int ad_app_icon = 2131296930;
        public static int ad_call_to_action = 2131296932;
        public static int ad_description = 2131296929;
        public static int ad_media = 2131296931;
        public static int ad_title = 2131296928;

        private id() { }
    }

    public static final class layout {
        public static int native_custom_ad_view = 2131492983;

        private layout() { }
    }
}
