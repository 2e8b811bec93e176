package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.CharUtil;

/**
 * 给分词提供buff数组。
 */
public class Buff {

    /**
     * 当前缓存标志*
     */
    private static final int FAIL = -1;

    private int length;

    private char[] value;

    private int cacheStartOffset;

    public Buff(char[] value) {
        // The array is stored as given, so the caller and this Buff share it. length starts at 0,
        // so every read fails until setLength is called.
        cacheStartOffset = 0;
        this.value = value;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public void setCacheStartOffset(int cacheStartOffset) {
        this.cacheStartOffset = cacheStartOffset;
    }

    public int getCacheStartOffset() {
        return cacheStartOffset;
    }

    public char getCharAt(int offset) {
        // The normalized char is written back into the array, so a later charAt at the same offset
        // sees the normalized form.
        return isOversupply(offset) ? (char) FAIL
                : (value[offset] = CharUtil.normalize(value[offset]));
    }

    /**
     * 获取字符
     *
     * @param offset 偏移量
     * @return 以char类型数据返回
     */
    public char charAt(int offset) {
        return isOversupply(offset) ? (char) FAIL : value[offset];
    }

    public char[] getValue() {
        return value;
    }

    /**
     * 获取字符串
     *
     * @param start 开始偏移
     * @param size  长度
     * @return 返回string类型的缓存
     */
    public String getSubString(int start, int size) {
        return String.valueOf(value, start, size);
    }

    /**
     * 判断是否超过缓存
     *
     * @param offset 偏移量
     * @return 是否超过缓存
     */
    private boolean isOversupply(int offset) {
        return offset < 0 || offset >= length;
    }
}
