/*
 * Enumerates the eraser modes and the int index each one is sent as. The indices are 0, 1, 3 and
 * 4; 2 is unused.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import java.io.Serializable;

/**
 * <p>EraserType
 **/
public enum EraserType implements Serializable {
    /**
     * 智能取图类型
     */
    SMART(0),

    /**
     * 标准取图类型
     */
    NORMAL(1),

    /**
     * 过路YOYO取图类型
     */
    PASSER_BY_YOYO(3),

    /**
     * 图库人像过路修复取图类型
     */
    PASSER_BY_GALLERY(4);

    private final int mCornerIndex;

    EraserType(int mCornerIndex) {
        this.mCornerIndex = mCornerIndex;
    }

    /**
     * 获取取图类型的 index
     *
     * @return 取图类型的 index
     */
    public int getIndex() {
        // EraserResult.convertToBundle accepts only these four values.
        return mCornerIndex;
    }
}
