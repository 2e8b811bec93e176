/*
 * Holds one database rule from the clone config: a database name, a table name and an optional
 * selection with its arguments. CloneItemCache keys these rules by database and table, and uses
 * expandCondition and clearCondition to merge several rules for one table into a single filter.
 */
package com.hihonor.searchservice.server.clone.data;

import android.text.TextUtils;

import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库实体对像
 */
public class DbItemBean extends ItemBean {
    /**
     * 日志标记
     */
    private static final String TAG = "DbItemBean";

    private String dbName;

    private String tableName;

    private String selections;

    private List<String> selectionArgs;

    public String getDbName() {
        return dbName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSelections() {
        return selections;
    }

    /**
     * An absent or empty argument list comes back as null instead of an empty array.
     */
    public String[] getSelectionArgs() {
        return selectionArgs == null || selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);
    }

    /**
     * 扩展条件
     *
     * @param selections 扩展筛选条件
     * @param selectionArgs 扩展筛选数组
     */
    public void expandCondition(String selections, String[] selectionArgs) {
        // A stored rule without any condition stands for the whole table, so no further conditions
        // are added to it.
        if (this.selections == null && this.selectionArgs == null) {
            return;
        }
        if (TextUtils.isEmpty(selections) || selectionArgs == null || selectionArgs.length == 0) {
            return;
        }
        // Counts the pieces around '?' after trimming, and split drops trailing empty pieces; so
        // "a=? and b=?" gives 2 and must come with exactly two arguments.
        int sum = selections.trim().split("\\?").length;
        if (selectionArgs.length != sum) {
            DSLog.wt(TAG, "selection param is error");
            return;
        }
        // Example: stored "x=?" with ["1"] plus "y=?" with ["2"] gives "(x=?) or (y=?)" with ["1",
        // "2"], keeping the arguments in the same order as the placeholders.
        this.selections = "(" + this.selections + ") or (" + selections + ")";
        if (this.selectionArgs == null) {
            this.selectionArgs = new ArrayList<>();
        }
        this.selectionArgs.addAll(Arrays.asList(selectionArgs));

    }

    /**
     * remove this.selections and this.selectionArgs
     */
    public void clearCondition() {
        this.selections = null;
        this.selectionArgs = null;
    }

    /**
     * Summary: 当前转换是否包含过滤条件
     *
     * @return boolean 是否包含过滤条件
     */
    public boolean hasCondition() {
        return this.selections != null && this.selectionArgs != null && !this.selectionArgs.isEmpty();
    }
}
