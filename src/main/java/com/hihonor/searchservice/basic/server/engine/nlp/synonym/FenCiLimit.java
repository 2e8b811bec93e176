/*
 * Decides which candidate words can be rebuilt entirely from dictionary pieces. Each word is split
 * into two or three pieces in many ways, and it is kept if any split uses only dictionary words or
 * if the word itself is in the dictionary. fenCiLimit drives requireAllSegs and addNewRecallWords,
 * and accepted words pile up in the instance's newRecallWords list across calls.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.synonym;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FenCiLimit {


    /**
     * Shared output: every call on this instance appends to it, and a word can be added twice.
     */
    List<String> newRecallWords = new ArrayList<>();
    private static final int HALF = 2;

    // 对词进行切分
    public List<List<String>> requireAllSegs(Set<String> dictData, String self) {
        // 切分完成后合并list
        List<String> segments = new ArrayList<>();
        // 用来放置所有切分list
        List<List<String>> segmentsList = new ArrayList<>();
        List<Integer> segmentSizes = new ArrayList<>();

        //被切分词存在于分词之中
        if (dictData.contains(self)) {
            newRecallWords.add(self);
        }
        //被切分词是单个字符
        if (self.length() == 1) {
            return segmentsList;
        }

        // 根据过往逻辑已经知道分拆的词会多于被测词，所以不会出现三个词以上的数据源
        // 以下是排列组合法
        // i是能截取到的最大变量
        for (int i = 0; i < self.length() / HALF; i++) {
            // j表示循环步数
            for (int j = 0; j < self.length() - i; j++) {
                // Each split takes a middle piece of length i+1 at j plus whatever lies before and
                // after it; sorting makes splits with the same pieces equal. E.g. "abcd" gives [a,
                // bcd], [a, b, cd], [ab, cd] and more, never more than three pieces.
                String middle = self.substring(j, j + i + 1);
                String prefix = self.substring(0, j);
                String suffix = self.substring(j + i + 1);
                if (middle.length() != 0) {
                    segments.add(middle);
                }
                if (prefix.length() != 0) {
                    segments.add(prefix);
                }
                if (suffix.length() != 0) {
                    segments.add(suffix);
                }
                Collections.sort(segments);
                segmentsList.add(segments);
                segmentSizes.add(segments.size());
                segments = new ArrayList<>();
            }
        }
        // 因为词语的最大裁剪力度是切成两半，所以确定出size最大就是有上面来决定
        // 下面做的是如果退出所有切割的情况，要把单纯的字符加入在数据源中
        for (int i = 0; i < segmentSizes.size(); i++) {
            // For two- or three-character words, some split already has one piece per character,
            // so the loop stops; from four characters on, no split exceeds three pieces, and the
            // all-single-characters split is appended once.
            if (segmentSizes.get(i) == self.length()) {
                break;
            }
            boolean flag;
            flag = (i == segmentSizes.size() - 1) & segmentSizes.get(i) < self.length();
            if (flag) {
                List<String> singleC = new ArrayList<>();
                char[] charC = self.toCharArray();
                for (Character aChar : charC) {
                    singleC.add(String.valueOf(aChar));
                }
                Collections.sort(segments);
                segmentsList.add(singleC);
            }
        }
        return segmentsList;
    }

    // 过滤切词，如果不存在dict中，则在查询原始词条是不会有任何作用。
    public List<String> fenCiLimit(Set<String> filterWords, List<String> cutList) {
        // The HashSet removes splits with the same sorted pieces before they are tested.
        for (String self : cutList) {
            List<List<String>> segmentsList = requireAllSegs(filterWords, self);
            Set<List<String>> distinctSegments = new HashSet<>(segmentsList);
            segmentsList.clear();
            segmentsList.addAll(distinctSegments);
            addNewRecallWords(segmentsList, filterWords, self);
        }
        return newRecallWords;
    }

    // 遍历所有切分方式
    public void addNewRecallWords(List<List<String>> segmentsList, Set<String> filterWords, String self) {
        boolean isAllFenCi;
        for (List<String> segments : segmentsList) {
            // 用来判断是否有用的数据在切分列表中的最后一个
            for (int i = 0; i < segments.size(); i++) {
                // A split stops being checked at its first piece missing from filterWords;
                // reaching its last piece means all pieces matched, so the word is added once and
                // the method returns. E.g. with {a, bc}, "abc" matches through [a, bc].
                if (!filterWords.contains(segments.get(i))) {
                    break;
                }
                isAllFenCi = i == segments.size() - 1;
                isAllFenCi = isAllFenCi & filterWords.contains(segments.get(i));
                // 如果最后一个有用，合并可以添加到新列表
                if (isAllFenCi) {
                    newRecallWords.add(self);
                    return;
                }
            }
        }
    }
}
