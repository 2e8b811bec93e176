package com.hihonor.aipluginengine.vision.text;

public final class R {
    private R() {
    }
}
