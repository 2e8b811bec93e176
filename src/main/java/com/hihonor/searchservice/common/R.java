package com.hihonor.searchservice.common;

/**
 * 定义资源类R
 */
public final class R {
    private R() {

    }
}
