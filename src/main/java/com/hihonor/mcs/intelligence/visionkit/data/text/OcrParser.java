package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Point;
import android.graphics.Rect;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.OCRUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 解析OCR后的大段字符串为文本结果类
 * <p>
 */
public class OcrParser {
    public static final String TAG = "OcrParser";

    private static final float DEFAULT_SCALE = 1.0f;
    /**
     * Written by parseOcrResult before any line is parsed, and read by getTextLine to decide
     * whether per-word elements are built.
     */
    private boolean isLengthEqual = false;
    private float mScale = DEFAULT_SCALE;

    /**
     * 构造方法
     *
     * @param scale 缩放系数
     */
    public OcrParser(float scale) {
        mScale = scale;
    }

    /**
     * 获取角点副本
     *
     * @param oriCurveCornerPoint 原始角点
     * @return 角点副本
     */
    private Point[] getCurveCornerPoint(Point[] oriCurveCornerPoint) {
        // Copies only the array: the Point objects are shared, so moving a point through the copy
        // also moves it in the source array.
        Point[] cornerPoints = new Point[oriCurveCornerPoint.length];
        System.arraycopy(oriCurveCornerPoint, 0, cornerPoints, 0, oriCurveCornerPoint.length);
        return cornerPoints;
    }

    /**
     * 解析原始角点
     *
     * @param strCornerPoints 输入角点坐标
     * @return 原始角点
     */
    private Point[] getOriCurveCornerPoint(String strCornerPoints) {
        String[] points = strCornerPoints.split(",");
        // Values pair up as x,y, and integer division drops an odd trailing value: 10,20,30,40,50
        // gives two points, and an empty string gives none.
        Point[] cornerPoints = new Point[points.length / 2];
        for (int i = 0; i < cornerPoints.length; i++) {
            int x = i * 2;
            int y = x + 1;
            cornerPoints[i] = parsePoint(points[x], points[y]);
        }
        return cornerPoints;
    }

    /**
     * Returns true when the count is unusable: a rectangle needs exactly 4 corners, a curve 4 to
     * 72 inclusive; only the rectangle branch logs, and the curve caller logs for itself.
     */
    private boolean isInValidCornerPoints(int length, boolean isCurve) {
        if (!isCurve) {
            // corner number is fixed to 4 for rect
            if (length != 4) {
                VisionLog.error(TAG, "invalid corner points length are " + length);
                return true;
            }
        } else if (!(length <= 72
                && length >= 4)) {
            return true;
        }
        return false;
    }

    /**
     * 根据角点，获取外接矩形点
     *
     * @param oriCurveCornerPoint 原始角点
     * @return 外接矩形
     */
    private Point[] getExtendedCorners(Point[] oriCurveCornerPoint) {
        // Index 0 is read without a check, so the array needs at least one point; parseOcrResult
        // calls this only after the 4-to-72 check.
        int minX = oriCurveCornerPoint[0].x;
        int maxX = oriCurveCornerPoint[0].x;
        int minY = oriCurveCornerPoint[0].y;
        int maxY = oriCurveCornerPoint[0].y;
        for (int i = 1; i < oriCurveCornerPoint.length; i++) {
            minX = OCRUtil.min(minX, oriCurveCornerPoint[i].x);
            maxX = OCRUtil.max(maxX, oriCurveCornerPoint[i].x);
            minY = OCRUtil.min(minY, oriCurveCornerPoint[i].y);
            maxY = OCRUtil.max(maxY, oriCurveCornerPoint[i].y);
        }

        // Order is (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), so indices 0 and 2 are
        // opposite corners.
        Point[] newCornerPoints = new Point[4];
        newCornerPoints[0] = new Point(minX, minY);
        newCornerPoints[1] = new Point(maxX, minY);
        newCornerPoints[2] = new Point(maxX, maxY);
        newCornerPoints[3] = new Point(minX, maxY);
        return newCornerPoints;
    }

    /**
     * parseOcrResult 解析OCR识别结果。
     *
     * @param resStr OCR识别结果的String形式。
     * @return 文本结果。
     */
    public Text parseOcrResult(String[] resStr) {
        // 0. get empty text
        Optional<Text> textOptional = getInitText(resStr);
        // A missing detection or recognition string, or non-numeric basic info, yields a plain new
        // Text.
        if (!textOptional.isPresent()) {
            return new Text();
        }

        Text text = textOptional.get();

        // 1. split results
        String[] cornerPointsGroups =
                resStr[OcrResult.CORNER_POINTS.getResultIndex()].split("\u247e");
        String[] wordsValueGroups =
                resStr[OcrResult.TEXT_VALUE.getResultIndex()]
                        .split("\u247e", -1);
        String[] wordsCoordGroups =
                resStr[OcrResult.WORD_COORD.getResultIndex()]
                        .split("\u247e", -1);
        String[] langTypeGroups =
                resStr[OcrResult.LANG_TYPE.getResultIndex()]
                        .split("\u247e", -1);
        // Group index i must describe the same line in all four arrays, so any count mismatch
        // discards the whole result.
        if (!(cornerPointsGroups.length == wordsValueGroups.length
                && wordsValueGroups.length == wordsCoordGroups.length
                && wordsCoordGroups.length == langTypeGroups.length)) {
            VisionLog.error(TAG, "Invalid detectNum, recNum, wordsNum, langNum");
            return new Text();
        }

        isLengthEqual = (wordsCoordGroups.length == wordsValueGroups.length);

        // 2. Parser
        // 2.1 textLine
        Point[] textCornerPoints = new Point[4];
        // For each line, slot 0 accumulates confidence times word length and slot 1 receives the
        // per-character mean; getTextElementList fills both.
        float[][] probability = new float[wordsValueGroups.length][2];
        for (int i = 0; i < wordsValueGroups.length; i++) {
            probability[i][0] = 0.0f;
            probability[i][1] = 0.0f;
            // Lines with empty text are skipped and keep both probability slots at zero.
            if (wordsValueGroups[i] == null || wordsValueGroups[i].isEmpty()) {
                continue;
            }
            Point[] oriCurveCornerPoints = getOriCurveCornerPoint(cornerPointsGroups[i]);
            if (isInValidCornerPoints(oriCurveCornerPoints.length, true)) {
                VisionLog.error(TAG, "Invalid cornerPoints from .so");
                continue;
            }

            Optional<TextLine> textLineOptional =
                    getTextLine(wordsValueGroups[i], oriCurveCornerPoints,
                            langTypeGroups[i], wordsCoordGroups[i], probability[i]);
            // A number format error in any one line abandons the whole page, dropping lines
            // already added.
            if (!textLineOptional.isPresent()) {
                return new Text();
            }

            // The block receives the axis-aligned bounding box, while the TextLine keeps a copy of
            // the raw curve corners.
            Point[] newCornerPoints = getExtendedCorners(oriCurveCornerPoints);

            textCornerPoints = OCRUtil.extendPoints(textCornerPoints, newCornerPoints);

            text.addTextLine2Block(textLineOptional.get(), newCornerPoints);
        }

        // 2.2 sort

        sortText(text);

        // 2.3 set text's attr
        if (textCornerPoints[0] == null || textCornerPoints[2] == null) {
            // When corner 0 or 2 is still null, the text is returned sorted but without corner
            // points or a rectangle.
            return text;
        }
        text.setCornerPoints(textCornerPoints);

        // textRect
        Rect textRect = new Rect(
                textCornerPoints[0].x,
                textCornerPoints[0].y,
                textCornerPoints[2].x,
                textCornerPoints[2].y);
        text.setTextRect(textRect);

        return text;
    }

    private Optional<TextLine> getTextLine(String textLineValue,
            Point[] cornerPoints,
            String textLanguageType,
            String wordsLine, float[] probability) {
        // Returns empty only on a number format error; a value without attributes still yields a
        // line carrying its text, corners and words.
        TextLine textLine = new TextLine();
        // oriCornerPoint
        cornerPoints = getCurveCornerPoint(cornerPoints);
        textLine.setCornerPoints(cornerPoints);
        // textLineValue
        String[] textLineAttrs = textLineValue.split("\u247f");
        // Field 0 is the text; fields 1 to 4 are direction, block id, paragraph id and line id.
        textLine.setValue(textLineAttrs[0]);
        // textLine attr
        if (textLineAttrs.length > 1) {
            try {
                textLine.setDirection(
                        Integer.parseInt(
                                textLineAttrs[1]));
                textLine.setBlockId(
                        Integer.parseInt(
                                textLineAttrs[2]));
                textLine.setParagraphId(
                        Integer.parseInt(
                                textLineAttrs[3]));
                textLine.setLineId(
                        Integer.parseInt(
                                textLineAttrs[4]));
                if (textLanguageType.indexOf("\u247f") == -1) {
                    textLine.setLanguageType(Integer.parseInt(textLanguageType));
                } else {
                    String[] langs = textLanguageType.split("\u247f");
                    textLine.setLanguageType(langs != null && langs.length > 1 ? Integer.parseInt(
                            langs[1]) : 0);
                }

            } catch (NumberFormatException numberFormatException) {
                VisionLog.error(TAG, "Number Format Exception." + numberFormatException.getMessage());
                return Optional.empty();
            }
        }

        // Word elements are attached only when the current parse set isLengthEqual.
        if (isLengthEqual) {
            List<TextElement> textElements = getTextElementList(wordsLine, probability);
            textLine.setElements(textElements);
        }

        return Optional.of(textLine);
    }

    private Optional<Text> getInitText(String[] resStr) {
        // Entries 0 and 1 are the corner and value strings; if either is empty, no Text is built.
        if (resStr[0].length() == 0
                || resStr[1].length() == 0) {
            VisionLog.error(TAG, "detect is null or recognize is null.");
            return Optional.empty();
        }

        int pageLanguage = 0;
        int imageType = 0;
        try {
            // Only fields 1 and 2 are parsed; field 0, the cost time, is passed over, and absent
            // fields leave language and image type at 0.
            String[] ocrBasicInfo =
                    resStr[OcrResult.COST_TIME.getResultIndex()]
                            .split("\u247e");
            // ocrBasicInfo: costTime, pageLanguage, imageType
            if (ocrBasicInfo.length >= 2) {
                pageLanguage = Integer.parseInt(ocrBasicInfo[1]);
            }
            if (ocrBasicInfo.length > 2) {
                imageType = Integer.parseInt(ocrBasicInfo[2]);
            }
        } catch (NumberFormatException numberFormatException) {
            VisionLog.error(TAG, "meet NumberFormatException.");
            return Optional.empty();
        }

        Text text = new Text();
        text.setPageLanguage(pageLanguage);
        text.setImageType(imageType);
        text.setResultCode(0);
        return Optional.of(text);
    }

    protected enum OcrResult {
        /**
         * 角点坐标
         */
        CORNER_POINTS(0),

        /**
         * 识别结果
         */
        TEXT_VALUE(1),

        /**
         * 耗时信息
         */
        COST_TIME(2),

        /**
         * 语言类型
         */
        LANG_TYPE(3),

        /**
         * 单字坐标
         */
        WORD_COORD(4),

        /**
         * 返回码
         */
        RESULT_CODE(5);

        private final int mResultIndex;

        OcrResult(int index) {
            mResultIndex = index;
        }

        /**
         * 返回结果值。
         *
         * @return 结果值
         */
        public int getResultIndex() {
            return mResultIndex;
        }
    }

    private void sortText(Text text) {
        text.getBlocks().sort(Comparator.comparing(TextBlock::getBlockId));
        for (TextBlock textBlock : text.getBlocks()) {
            textBlock.getParagraphs().sort(Comparator.comparing(Paragraph::getParagraphId));
            for (Paragraph paragraph : textBlock.getParagraphs()) {
                paragraph.getTextLines().sort(Comparator.comparing(TextLine::getLineId));

                // Joined with no separator after the lines are sorted, so lines hello and world
                // give helloworld.
                paragraph.setValue(
                        paragraph.getTextLines().stream()
                                .map(TextLine::getValue)
                                .collect(Collectors.joining()));
            }

            // Block values are built only after every paragraph value is refreshed, so the page
            // value follows the sorted order at every level.
            textBlock.setValue(
                    textBlock.getParagraphs().stream()
                            .map(Paragraph::getValue)
                            .collect(Collectors.joining()));
        }

        text.setValue(
                text.getBlocks().stream().map(TextBlock::getValue).collect(Collectors.joining()));
    }

    /**
     * 获取singleWordList
     *
     * @param allSingleWordClsStr 字符串
     * @param probability         概率
     * @return 文字列表
     */
    private List<TextElement> getTextElementList(String allSingleWordClsStr,
            float[] probability) {
        if (allSingleWordClsStr == null) {
            return new ArrayList<>(0);
        }

        List<TextElement> textElements = new ArrayList<>(0);
        String[] singleWordStrArr =
                allSingleWordClsStr.split("\u247f", -1);
        int wordLen = 0;
        for (int i = 0; i < singleWordStrArr.length; i++) {
            String[] wordInfo = singleWordStrArr[i].split("\u2480", -1);
            if (wordInfo.length < 2) {
                continue;
            }

            String[] cornerCoords = wordInfo[0]
                    .split("#", -1);
            // Coordinates are eight #-separated numbers, four x,y pairs; any other count skips the
            // word.
            if (cornerCoords.length != 8) {
                continue;
            }

            Point[] oriCurveCornerPoints = new Point[4];
            // k advances twice per point, by ++k inside the call and again in the update, so pairs
            // (0,1), (2,3), (4,5), (6,7) are read.
            for (int j = 0, k =
                    0; j < oriCurveCornerPoints.length; j++, k++) {
                oriCurveCornerPoints[j] = parsePoint(cornerCoords[k], cornerCoords[++k]);
            }

            TextElement textElement = new TextElement();
            String singleWord = wordInfo[1];
            textElement.setValue(singleWord);
            // Length is counted before the confidence is parsed, so a word with an unparsable
            // confidence still adds to the divisor but nothing to the sum.
            wordLen += singleWord.length();
            try {
                // Without a third field the confidence is 1.0: ab at 0.9 and c without one give a
                // sum of 2.8 over 3 characters, a mean near 0.933.
                float confidence = 1.0f;
                if (wordInfo.length == 3) {
                    confidence = Float.parseFloat(wordInfo[2]);
                }
                probability[0] += (singleWord.length() <= 0) ? 0 : confidence * singleWord.length();
            } catch (NumberFormatException numberFormatException) {
                VisionLog.error(TAG, "NumberFormatException.");
            }

            // 外接矩形，4点坐标,不需要引入isInValidCornerPoints进行校验
            textElement.setCornerPoints(oriCurveCornerPoints);
            textElements.add(textElement);
        }
        if (wordLen > 0) {
            // The mean is set only when some word had text, which avoids dividing by zero.
            probability[1] = probability[0] / wordLen;
        }
        return textElements;
    }

    /**
     * 解析文字位置坐标
     *
     * @param strX 文字坐标x
     * @param strY 文字坐标y
     * @return 点坐标
     */
    private Point parsePoint(String strX, String strY) {
        Point point = new Point();
        try {
            // The scaled value is truncated toward zero: 10.7 at scale 2 gives 21.4 and then 21.
            point.x = Double.valueOf(Float.parseFloat(strX.trim()) * mScale).intValue();
            point.y = Double.valueOf(Float.parseFloat(strY.trim()) * mScale).intValue();
        } catch (NumberFormatException numberFormatException) {
            // On a parse failure the point keeps 0 for any coordinate not yet assigned, so a bad y
            // still leaves a parsed x.
            VisionLog.error(TAG, "NumberFormatException.");
        }
        return point;
    }
}
