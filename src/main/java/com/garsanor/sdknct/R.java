package com.garsanor.sdknct;

public final class R {
    private R() {}

    public static final class string {
        public static final int facebook_app_id = 2131755097;
        public static final int facebook_client_token = 2131755098;
        public static final int fb_login_protocol_scheme = 2131755099;

        private string() {}
    }
}
