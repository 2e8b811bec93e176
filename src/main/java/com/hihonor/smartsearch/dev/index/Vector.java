/*
 * Holds a vector as a boxed Float array and converts it to a primitive float array when asked.
 */
package com.hihonor.smartsearch.dev.index;

/**
 * 向量类
 *
 */
public class Vector {
    private Float[] array;

    /**
     * 构造
     *
     * @param array array
     */
    public Vector(Float[] array) {
        this.array = array;
    }

    /**
     * 设置array
     *
     * @param array array
     */
    public void setArray(Float[] array) {
        this.array = array;
    }

    /**
     * 获取数组
     *
     * @return array
     */
    public Float[] getArray() {
        return array;
    }

    /**
     * 获取数组值
     *
     * @return array
     */
    public float[] floatValue() {
        // A null array gives null; otherwise a new array is returned on each call.
        float[] value = null;
        if (array != null) {
            value = new float[array.length];
            for (int i = 0; i < array.length; i++) {
                // Unboxing throws NullPointerException if any element is null.
                value[i] = array[i];
            }
        }
        return value;
    }
}
