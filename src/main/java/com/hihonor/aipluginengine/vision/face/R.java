package com.hihonor.aipluginengine.vision.face;

public final class R {
    private R() {
    }
}
