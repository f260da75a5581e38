package com.altelin.acra;

public final class R {

    private R() {}

    public static final class string {
        private string() {}
        public static final int app_name = 2131820616;
    }

    public static final class style {
        private style() {}
        public static final int AppBaseTheme = 2131886097;
        public static final int AppTheme = 2131886098;
    }

    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher = 2131231627;
        public static final int ic_launcher_bookden = 2131231628;
    }
}
