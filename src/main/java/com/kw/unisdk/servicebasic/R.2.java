package com.kw.unisdk.servicebasic;

public final class R {
    private R() { }
    public static final class string {
        public static final int cancel = 2131886186;
        public static final int ok = 2131886327;
        public static final int permissionHeader = 2131886328;
        public static final int pnoneStateReason = 2131886329;
        private string() { }

    }
    public static final class style {
        private style() { }
        public static final int Translucent = 2131951972;
    }
}
