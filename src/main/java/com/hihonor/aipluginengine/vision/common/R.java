package com.hihonor.aipluginengine.vision.common;

public final class R {
    /**
     * 构造函数
     */
    private R() {
    }
}
