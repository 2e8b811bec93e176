/*
 * Maps numeric image category and tag IDs to display names by looking up string resources whose
 * names are built from the ID, using the application context held by EnvUtil. getSubLabelNameById
 * splits a comma-separated ID list, drops entries that are non-numeric or out of range, and joins
 * the name that getTagNameFromId resolves for each remaining entry. Every lookup returns an empty
 * string when no context has been set or no matching resource exists.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.tools.EnvUtil;

public final class ClassifyTypeMappingUtil {
    // 默认获取到的标签返回码
    private static final int DEFAULT_LABEL_CODE = 0;
    // 默认获取到的标签返回码上限
    private static final int DEFAULT_LABEL_CODE_UPPER = 1363;
    // 错误的标签返回码
    private static final int ERROR_LABEL_CODE = -1;
    // Others标签的CategoryId
    private static final int OTHER_LABEL = 11;
    private static final String TAG = "ClassifyTypeMappingUtil";

    private ClassifyTypeMappingUtil() {
    }

    /**
     * 将图片类别ID拼接得到string对应的Id，通过string对应的Id获得该类别的名称
     * @param categoryId 图片类别ID，Others类别为11
     * @return 图片类别的名称
     */
    public static String getCategoryNameFromId(String categoryId) {
        String categoryName = "";
        Context context = EnvUtil.getInstance().getContext();
        if (context == null) {
            return categoryName;
        }
        Resources resources = context.getResources();
        // A categoryId of "11" looks up the string resource named tag_category_11; getIdentifier
        // returns 0 when no such resource exists, which gives the empty name.
        int resId = resources.getIdentifier("tag_category_" + categoryId,
            "string", context.getPackageName());
        if (resId == 0) {
            return categoryName;
        } else {
            return resources.getString(resId);
        }
    }

    /**
     *  得到图片标签的TagId，然后根据TagId获得名称，存在一个标签有多个TagId的情况，将所有的名称拼接起来
     * @param subLabelString 图片标签的TagId
     * @return 图片标签的名称
     */
    public static String getSubLabelNameById(String subLabelString) {
        if (TextUtils.isEmpty(subLabelString)) {
            return "";
        }
        String[] subLabelList = subLabelString.split(",");
        StringBuilder tagNameStr = new StringBuilder();
        for (String subLabel : subLabelList) {
            // ERROR_LABEL_CODE is the fallback value, and it lies below the accepted range, so the
            // check below skips any entry that does not parse.
            int labelsId = ConvertDataUtil.convertToInteger(subLabel, ERROR_LABEL_CODE);
            // Accepted IDs run from DEFAULT_LABEL_CODE inclusive to DEFAULT_LABEL_CODE_UPPER
            // exclusive; for "5,2000", only 5 passes because 2000 is above the bound.
            if (labelsId < DEFAULT_LABEL_CODE || labelsId >= DEFAULT_LABEL_CODE_UPPER) {
                continue;
            }
            // The resource name is built from the raw substring, not the parsed int, so "05" looks
            // up tag_05 even though it parsed to 5.
            String tagName = getTagNameFromId(subLabel);
            if (! TextUtils.isEmpty(tagName)) {
                // Each name is followed by a space, so a non-empty result always ends with a
                // trailing space.
                tagNameStr.append(tagName).append(" ");
            }
        }
        return tagNameStr.toString();
    }

    public static String getTagNameFromId(String subLabel) {
        String tagName = "";
        Context context = EnvUtil.getInstance().getContext();
        if (context == null) {
            return tagName;
        }
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("tag_" + subLabel, "string", context.getPackageName());
        // getIdentifier returns 0 when no such resource exists
        if (resId > 0) {
            tagName = resources.getString(resId);
        }
        return tagName;
    }

}
