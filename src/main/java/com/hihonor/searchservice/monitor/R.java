package com.hihonor.searchservice.monitor;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int test = 0x7f09057e;

        private string() {
        }
    }
}
