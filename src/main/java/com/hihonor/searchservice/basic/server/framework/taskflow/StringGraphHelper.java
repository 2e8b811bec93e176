/*
 * Static helpers for drawing task flows as lists of text lines. They split text into fixed-width
 * chunks, pad lines to a common width and stretch node drawings to a common height. They also
 * place drawings side by side, stack them aligned on their vertical bars and build horizontal dash
 * lines between bars. Several of them change the given lists in place, so callers must pass
 * mutable lists, and repeatString clamps negative counts from column arithmetic to zero.
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.utils.JdkEx;

import java.util.ArrayList;
import java.util.List;

/**
 * GraphHelper
 *
 */
public abstract class StringGraphHelper {
    public static final String END = "end";

    public static final String START = "start";

    public static final String HORIZONTAL_LINE = "—";

    public static final String VERTICAL_LINE = "|";

    // 文字切分长度
    public static final int MAX_LEN = 20;

    // 文字内容转文字集合,避免文字过长，影响打印
    //  text  文字内容
    // return List<String>
    public static List<String> getStrings(String text) {
        // 1.切分
        List<String> result = new ArrayList<>();
        // A chunk is cut only when i is a positive multiple of MAX_LEN, so the first chunk holds
        // 21 characters and later ones 20; e.g. 45 characters give chunks of 21, 20 and 4. The
        // remainder is always added, so empty text gives one empty string, a 21-character text
        // ends with an empty string, and null text fails on text.length().
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (i % MAX_LEN == 0 && i > 0) {
                result.add(sb.toString());
                sb.setLength(0);
            }
        }
        result.add(sb.toString());
        return result;
    }

    /**
     * link text
     *
     * @param linkText link text
     * @return List<String>
     */
    public static List<String> getLinkStrings(String linkText) {
        List<String> lines = new ArrayList<>();
        // Each line starts with a bar and uses the same cut rule as getStrings. Since the builder
        // always holds at least the bar, the last chunk is always added; "true", for example,
        // becomes "|true" followed by a lone "|".
        StringBuilder sb = new StringBuilder(VERTICAL_LINE);
        for (int i = 0; i < linkText.length(); i ++) {
            sb.append(linkText.charAt(i));
            if (i % MAX_LEN == 0 && i > 0) {
                lines.add(sb.toString());
                sb = new StringBuilder(VERTICAL_LINE);
            }
        }
        if (sb.length() > 0) {
            lines.add(sb.toString());
        }
        if (!TextUtils.isEmpty(linkText)) {
            lines.add(VERTICAL_LINE);
        }
        return lines;
    }

    /**
     * max length of nodes text lines
     *
     * @param nodeText text lines
     * @return max length
     */
    public static int maxLineLength(List<String> nodeText) {
        int maxLineLength = 0;
        for (String line: nodeText) {
            maxLineLength = Math.max(maxLineLength, line.length());
        }
        return maxLineLength;
    }

    /**
     * max length node size of nodes texts
     *
     * @param nodesText text lines of nodes
     * @return max node size
     */
    public static int maxNodeLineSize(List<List<String>> nodesText) {
        int max = 0;
        for (List<String> nodeText: nodesText) {
            max = Math.max(max, nodeText.size());
        }
        return max;
    }

    /**
     * repeat string
     *
     * @param str str
     * @param times times
     * @return repeat String
     */
    public static String repeatString(String str, int times) {
        // Column differences passed in can be negative, e.g. center minus a larger bar column;
        // those become an empty string instead of reaching JdkEx.repeat.
        return JdkEx.repeat(str, Math.max(0, times));
    }

    /**
     * vertical align text
     *
     * @param text text
     */
    public static int verticalAlignLines(List<String> text) {
        int maxLineLength = StringGraphHelper.maxLineLength(text);
        // Right-pads every line in place to the longest line's width and returns that width; the
        // list must support replaceAll.
        text.replaceAll(nt -> nt + StringGraphHelper.repeatString(
            " ", maxLineLength - nt.length()));
        return maxLineLength;
    }

    /**
     * horizon align text for parallel modes
     *
     * @return fixed node size
     */
    public static int horizontalAlignNodesLines(List<List<String>> nodesText) {
        int fixSize = maxNodeLineSize(nodesText);
        for (List<String> nodeText: nodesText) {
            // Shorter drawings are extended by repeating their last line, which carries a bar
            // straight down, and an empty drawing is filled with empty strings. For example,
            // heights 5 and 3 make the second drawing repeat its third line twice.
            String repeatLine = !nodeText.isEmpty() ? nodeText.get(nodeText.size() - 1) : "";
            for (int i = nodeText.size(); i < fixSize; i++) {
                nodeText.add(repeatLine);
            }
        }
        return fixSize;
    }

    /**
     * horizontal merge string text
     *
     * @param nodesText nodes text
     * @return text lines
     */
    public static List<String> horizontalMergeNodesLines(List<List<String>> nodesText) {
        int nodeMaxSize = horizontalAlignNodesLines(nodesText);
        String space = StringGraphHelper.repeatString(" ", 10);
        List<String> result = new ArrayList<>(nodeMaxSize);
        // Line i of each drawing is joined with a 10-space gap; widths are not padded here, so
        // columns line up only if each drawing's lines are already equally wide.
        for (int i = 0; i < nodeMaxSize; i ++ ) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < nodesText.size(); j ++ ) {
                sb.append(nodesText.get(j).get(i));
                if (j < nodesText.size() - 1) {
                    sb.append(space);
                }
            }
            result.add(sb.toString());
        }
        return result;
    }

    /**
     * Vertical center for two Array List
     *
     * @param nodesText the merged two step node's text
     * @return new nodes text
     */
    public static List<String> verticalCenterNodesLines(List<List<String>> nodesText) {
        int center = 0;
        for (List<String> nodeText: nodesText) {
            if (nodeText.size() > 1) {
                // center is the largest first-line bar column among multi-line drawings, falling
                // back to the last line when the first line has none; single-line drawings are
                // ignored.
                int start = nodeText.get(0).indexOf(StringGraphHelper.VERTICAL_LINE);
                if (start == -1) {
                    start = nodeText.get(nodeText.size() - 1).indexOf(StringGraphHelper.VERTICAL_LINE);
                }
                center = Math.max(center, start);
            }
        }
        List<String> newNodesText = new ArrayList<>();
        for (List<String> nodeText: nodesText) {
            // Each multi-line drawing is shifted by center minus its last-line bar column, e.g.
            // center 10 with a bar at 4 gives 6 leading spaces. The drawings are then stacked top
            // to bottom in list order.
            String spaceLine = StringGraphHelper.repeatString(
                " ", nodeText.size() > 1 ? center - nodeText.get(nodeText.size() - 1)
                    .indexOf(StringGraphHelper.VERTICAL_LINE) : 0);
            for (String line: nodeText) {
                newNodesText.add(spaceLine + line);
            }
        }
        return newNodesText;
    }

    // 连接行首尾两个竖线之间的横线，无竖线时返回空串
    public static String getHorizontalLinkLine(String line) {
        int startIdx = line.indexOf(StringGraphHelper.VERTICAL_LINE);
        int endIdx = line.lastIndexOf(StringGraphHelper.VERTICAL_LINE);
        if (startIdx != -1 && endIdx != -1) {
            // Spaces cover the columns up to and including the first bar, dashes fill the columns
            // strictly between the bars, and trailing spaces follow; e.g. "  |     |" gives 3
            // spaces, 5 dashes and 1 space. With a single bar, no dashes are drawn and the result
            // is all spaces.
            return StringGraphHelper.repeatString(" ", startIdx + 1)
                + StringGraphHelper.repeatString(StringGraphHelper.HORIZONTAL_LINE, endIdx - startIdx - 1)
                + StringGraphHelper.repeatString(" ", line.length() - endIdx);
        }
        return "";
    }
}
