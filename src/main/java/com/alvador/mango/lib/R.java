package com.alvador.mango.lib;

public final class R {
    public static final class color {
        public static int colorAccent = 0x7f020000;
        public static int colorPrimary = 0x7f020001;
        public static int colorPrimaryDark = 0x7f020002;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher = 0x7f040000;

        private drawable() {}
    }

    public static final class string {
        public static int mangoLib_NetCheck_msg = 0x7f090004;
        public static int mangoLib_NetCheck_title = 0x7f090005;
        public static int mangoLib_Notification_title = 0x7f090006;
        public static int mangoLib_button_cancel = 0x7f090007;
        public static int mangoLib_button_ok = 0x7f090008;
        public static int mangoLib_button_setting = 0x7f090009;
        public static int mangoLib_update_content = 0x7f09000a;
        public static int mangoLib_update_title = 0x7f09000b;

        private string() {}
    }

    public static final class style {
        public static int AppBaseTheme = 0x7f0a0000;
        public static int AppTheme = 0x7f0a0001;

        private style() {}
    }

    private R() {}
}
