package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic;

import java.io.IOException;

/**
 * Dictionary held as one char buffer plus a per-word offset and a per-word byte length.
 */
public interface BaseDic {
    /**
     * get total length
     */
    int getTotalLength();

    /**
     * get offset
     */
    int[] getOffset();

    /**
     * get length
     */
    byte[] getLength();

    /**
     * get char array
     */
    char[] getDicArray(int offset, int length);

    /**
     * read words
     *
     * @param name name
     * @param charset charset
     * @param suffix suffix
     */
    void readWords(String name, String charset, String suffix) throws IOException;
}
