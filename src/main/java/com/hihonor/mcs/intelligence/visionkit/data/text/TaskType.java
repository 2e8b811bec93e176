package com.hihonor.mcs.intelligence.visionkit.data.text;

/**
 * OCR tasks.
 */
public enum TaskType {
    /**
     * The engine code is 1 while the ordinal is 0, so always send getType().
     */
    LAYOUT_ENHANCE_DETECT(1);

    private final int type;

    TaskType(int type) {
        this.type = type;
    }

    /**
     * @return the value the engine takes for this task
     */
    public int getType() {
        return type;
    }
}
