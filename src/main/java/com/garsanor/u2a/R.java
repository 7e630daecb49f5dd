package com.garsanor.u2a;

public final class R {
    private R() {}

    public static final class string {
        public static final int BACK_DIALOG_CANCEL = 2131755008;
        public static final int BACK_DIALOG_MSG = 2131755009;
        public static final int BACK_DIALOG_SURE = 2131755010;
        public static final int BACK_DIALOG_TITLE = 2131755011;

        private string() {}
    }
}
