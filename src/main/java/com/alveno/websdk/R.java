package com.alveno.websdk;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int activity_web_map = 0x7f0c0020;

        private layout() {
        }
    }

    public static final class string {

        public static final int alert_location_msg = 0x7f1000cf;
        public static final int alert_location_title = 0x7f1000d0;
        public static final int device_not_support_bluetooth = 0x7f100132;
        public static final int alveno_speech_service_unavailable = 0x7f100184;
        public static final int alveno_speech_start = 0x7f100185;
        public static final int perm_bluetooth_scan = 0x7f1001e2;
        public static final int perm_indoor_loc_abnormal = 0x7f1001e3;
        public static final int perm_location = 0x7f1001e4;
        public static final int perm_location_and_bluetooth_scan = 0x7f1001e5;

        private string() {
        }
    }

    public static final class id {

        public static final int progressBar = 0x7f0902f3;
        public static final int webview = 0x7f09053e;

        private id() {
        }
    }

    public static final class color {

        public static final int colorAccent = 0x7f060035;
        public static final int colorPrimary = 0x7f060039;
        public static final int colorPrimaryDark = 0x7f06003a;

        private color() {
        }
    }

    public static final class style {
        public static final int AppTheme = 0x7f110009;

        private style() {
        }
    }

}
