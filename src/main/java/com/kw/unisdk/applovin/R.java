package com.kw.unisdk.applovin;

public final class R {
    private R() {}

    public static final class attr {
        public static int gnt_template_type = 2130903329;

        private attr() {}
    }

    public static final class color {
        public static int gnt_ad_green = 2131034220;
        public static int gnt_bg = 2131034221;
        public static int gnt_black = 2131034222;
        public static int gnt_blue = 2131034223;
        public static int gnt_gray = 2131034224;
        public static int gnt_green = 2131034225;
        public static int gnt_outline = 2131034226;
        public static int gnt_red = 2131034227;
        public static int gnt_test_background_color = 2131034228;
        public static int gnt_test_background_color_2 = 2131034229;
        public static int gnt_white = 2131034230;

        private color() {}
    }

    public static final class dimen {
        public static int gnt_ad_indicator_bar_height = 2131099768;
        public static int gnt_ad_indicator_bottom_margin = 2131099769;
        public static int gnt_ad_indicator_height = 2131099770;
        public static int gnt_ad_indicator_text_size = 2131099771;
        public static int gnt_ad_indicator_top_margin = 2131099772;
        public static int gnt_ad_indicator_width = 2131099773;
        public static int gnt_default_margin = 2131099774;
        public static int gnt_media_view_weight = 2131099775;
        public static int gnt_medium_cta_button_height = 2131099776;
        public static int gnt_medium_template_bottom_weight = 2131099777;
        public static int gnt_medium_template_top_weight = 2131099778;
        public static int gnt_no_margin = 2131099779;
        public static int gnt_no_size = 2131099780;
        public static int gnt_small_cta_button_height = 2131099781;
        public static int gnt_small_margin = 2131099782;
        public static int gnt_text_row_weight = 2131099783;
        public static int gnt_text_size_large = 2131099784;
        public static int gnt_text_size_small = 2131099785;

        private dimen() {}
    }

    public static final class drawable {
        public static int al_outline_shape = 2131165283;
        public static int al_rounded_corners_shape = 2131165284;
        public static int gnt_outline_shape = 2131165391;

        private drawable() {}
    }

    public static final class id {
        public static int advertiser_text_view = 2131296331;
        public static int body_text_view = 2131296378;
        public static int cta_button = 2131296436;
        public static int guideline_half = 2131296491;
        public static int icon_image_view = 2131296514;
        public static int media_view_container = 2131296738;
        public static int native_overlay_root = 2131296751;
        public static int options_view = 2131296770;
        public static int recyclerView = 2131296794;
        public static int star_rating_view = 2131296850;
        public static int textTitle = 2131296881;
        public static int text_view = 2131296883;
        public static int title_text_view = 2131296894;

        private id() {}
    }

    public static final class layout {
        public static int native_custom_ad_small_view = 2131492982;
        public static int native_custom_ad_view = 2131492983;
        public static int native_item_row = 2131492984;
        public static int native_recycler_view = 2131492985;

        private layout() {}
    }

    public static final class styleable {
        public static int NativeTemplateView_gnt_template_type = 0;
        public static int[] NativeTemplateView = {2130903329};

        private styleable() {}
    }
}
