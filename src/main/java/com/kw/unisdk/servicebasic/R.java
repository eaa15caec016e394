package com.kw.unisdk.servicebasic;

public final class R {
    private R() {
    }

    public static final class string {
        public static int cancel=2131755066;
        public static int ok=2131755218;
        public static int permissionHeader=2131755219;
        public static int pnoneStateReason=2131755220;

        private string() {
        }
    }

    public static final class style {
        public static int Translucent=2131820868;
        private style() {
        }
    }
}
