package com.hihonor.mcs.intelligence.vision.report;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries gathered for one batched report.
 */
public class ReportInfoList {
    /**
     * Starts empty and is never null unless setValueList is given null. Lists are kept by
     * reference, not copied.
     */
    private List<String> valueList = new ArrayList<>();

    public List<String> getValueList() {
        return valueList;
    }

    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }

    /**
     * Joins the entries with "|" into the report's value, as ReportUtils.valueListToString does.
     *
     * @param values entries
     * @return joined entries
     */
    public String valueListToString(List<String> values) {
        // This joins the argument, not valueList, so pass getValueList() for this object's own
        // entries.
        return ReportUtils.valueListToString(values);
    }
}
