package com.wellebex.medclientengine;

public final class R {
    public static final class raw {
        public static final int config_aliyun_debug=2131165185;
        public static final int config_aliyun_release=2131165186;
    }
    public static final class string {
        public static final int app_name=2131230720;
        public static final int baidumap_key_release=2131230722;
        public static final int offline_broadcast=2131230724;
        public static final int online_broadcast=2131230723;
        public static final int qq_app_id=2131230721;
        public static final int signin_action=2131230725;
    }
    public static final class style {
        public static final int AppBaseTheme=2131296256;
        public static final int AppTheme=2131296257;
    }
}
