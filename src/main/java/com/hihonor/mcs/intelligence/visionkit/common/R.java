package com.hihonor.mcs.intelligence.visionkit.common;

public final class R {
    private R() {
    }
}
