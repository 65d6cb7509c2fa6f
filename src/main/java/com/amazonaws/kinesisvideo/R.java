package com.amazonaws.kinesisvideo;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        /**
         * The string resource "app_name".
         */
        public static final int app_name = 2131951665;
    }
}
