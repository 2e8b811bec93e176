/*
 * Collects diagnostic report data from query parsing and search into the variables of a query's
 * search execution context, under four keys: multiStatus, moduleTime, interfaceCallFail and
 * errorCode. Each setter creates its container with putVar the first time its key is missing, then
 * reads it back from the vars map and appends to it. Later calls on the same context therefore
 * accumulate rather than replace. setDfxStatus applies the same merging to several maps in one
 * call.
 */
package com.hihonor.searchservice.server.util;

import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 用于解析和搜索流程中dfx信息的上报工具类
 *
 */
public class DfxReportUtil {

    /**
     * Private so the only instance is the one returned by getInstance.
     */
    private DfxReportUtil() {

    }

    /**
     * 单例获取
     *
     * @return 单例
     */
    public static DfxReportUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates INSTANCE exactly once even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final DfxReportUtil INSTANCE =
                new DfxReportUtil();
    }

    /**
     * 设置多参调用状态，相同键的值以逗号拼接
     *
     * @param context 上下文
     * @param key 键
     * @param value 值
     */
    public void setMultiStatus(QueryParseContext context, String key, String value) {
        if (context == null) {
            return;
        }
        // When getVars returns null, an empty local map stands in. The container then goes to the
        // context through putVar but is not found in this local map, so the null check below drops
        // the value.
        Map<String, Object> vars = context.getSearchExecutionContext().getVars();
        if (vars == null) {
            vars = new HashMap<>();
        }
        // Only the first call per context creates the container, and the lookup on the next lines
        // sees it only if putVar writes into the same map that getVars returned.
        if (!vars.containsKey("multiStatus")) {
            context.getSearchExecutionContext().putVar("multiStatus", new HashMap<>());
        }
        Map<String, String> multiStatus = (Map<String, String>) vars.get("multiStatus");
        if (multiStatus != null && !TextUtils.isEmpty(value)) {
            // Repeated keys are joined with commas: with "a" mapped to "ok", merging "fail" gives
            // "ok,fail". Values rejected by TextUtils.isEmpty are skipped, so no empty segments
            // are added.
            multiStatus.merge(key, value, ((oldValue, newValue) -> oldValue + "," + newValue));
        }
    }

    // 接口调用耗时
    public void setCostTime(QueryParseContext context, String key, String costTimeStr) {
        if (context == null) {
            return;
        }
        Map<String, Object> vars = context.getSearchExecutionContext().getVars();
        if (vars == null) {
            vars = new HashMap<>();
        }
        if (!vars.containsKey("moduleTime")) {
            context.getSearchExecutionContext().putVar("moduleTime", new HashMap<>());
        }
        Map<String, String> moduleTime = (Map<String, String>) vars.get("moduleTime");
        if (moduleTime != null && !TextUtils.isEmpty(costTimeStr)) {
            // Timings for one key are joined with semicolons: "120" and then "35" give "120;35",
            // one segment per call.
            moduleTime.merge(key, costTimeStr, ((oldValue, newValue) -> oldValue + ";" + newValue));
        }
    }

    public void setErrorCode(QueryParseContext context, String errorCode) {
        // Here an empty code returns before any container is created, whereas the other setters
        // create their container even when the value is empty.
        if (context == null || TextUtils.isEmpty(errorCode)) {
            return;
        }
        Map<String, Object> vars = context.getSearchExecutionContext().getVars();
        if (vars == null) {
            vars = new HashMap<>();
        }
        if (!vars.containsKey("errorCode")) {
            context.getSearchExecutionContext().putVar("errorCode", new HashSet<>());
        }
        // Codes are kept in a set, so reporting the same code twice stores it once.
        Set<String> errorCodes = (Set<String>) vars.get("errorCode");
        if (errorCodes != null) {
            errorCodes.add(errorCode);
        }
    }

    public void setFailStatus(QueryParseContext context, String key, String failReason) {
        if (context == null) {
            return;
        }
        Map<String, Object> vars = context.getSearchExecutionContext().getVars();
        if (vars == null) {
            vars = new HashMap<>();
        }
        if (!vars.containsKey("interfaceCallFail")) {
            context.getSearchExecutionContext().putVar("interfaceCallFail", new HashMap<>());
        }
        Map<String, String> interfaceCallFail =
            (Map<String, String>) vars.get("interfaceCallFail");
        if (interfaceCallFail != null && !TextUtils.isEmpty(failReason)) {
            // Failure reasons for the same key are joined with semicolons, as in moduleTime.
            interfaceCallFail.merge(key, failReason, ((oldValue, newValue) -> oldValue + ";" + newValue));
        }
    }

    /**
     * 整体设置多参调用状态、接口调用耗时，及接口调用失败信息，错误码
     *
     * @param context 上下文
     * @param multiStatus 多参调用返回状态
     * @param interfaceCallFail 接口调用出错信息上报
     * @param moduleTime 接口调用时长上报
     * @param errorCode 主要错误原因
     */
    public void setDfxStatus(QueryParseContext context, Map<String, String> multiStatus,
                             Map<String, String> interfaceCallFail,
                             Map<String, String> moduleTime, Set<String> errorCode) {
        if (context == null) {
            return;
        }
        Map<String, Object> vars = context.getSearchExecutionContext().getVars();
        if (vars == null) {
            vars = new HashMap<>();
        }
        // Each group is merged only when its argument has entries, so an empty map leaves the
        // context without that key. The separators match the single-value setters: a comma for
        // multiStatus and a semicolon for the other two maps.
        if (multiStatus != null && !multiStatus.isEmpty()) {
            if (!vars.containsKey("multiStatus")) {
                context.getSearchExecutionContext().putVar("multiStatus", new HashMap<>());
            }
            Map<String, String> multiStatusMap = (Map<String, String>) vars.get("multiStatus");
            multiStatus.forEach((key, value) -> {
                multiStatusMap.merge(key, value, ((oldValue, newValue) -> oldValue + "," + newValue));
            });
        }
        if (moduleTime != null && !moduleTime.isEmpty()) {
            if (!vars.containsKey("moduleTime")) {
                context.getSearchExecutionContext().putVar("moduleTime", new HashMap<>());
            }
            Map<String, String> moduleTimeMap = (Map<String, String>) vars.get("moduleTime");
            moduleTime.forEach((key, value) -> {
                moduleTimeMap.merge(key, value, ((oldValue, newValue) -> oldValue + ";" + newValue));
            });
        }
        if (interfaceCallFail != null && !interfaceCallFail.isEmpty()) {
            if (!vars.containsKey("interfaceCallFail")) {
                context.getSearchExecutionContext().putVar("interfaceCallFail", new HashMap<>());
            }
            Map<String, String> interfaceCallFailMap =
                (Map<String, String>) vars.get("interfaceCallFail");
            interfaceCallFail.forEach((key, value) -> {
                interfaceCallFailMap.merge(key, value, ((oldValue, newValue) -> oldValue + ";" + newValue));
            });
        }
        if (errorCode != null && !errorCode.isEmpty()) {
            if (!vars.containsKey("errorCode")) {
                context.getSearchExecutionContext().putVar("errorCode", new HashSet<>());
            }
            Set<String> errorCodes = (Set<String>) vars.get("errorCode");
            if (errorCodes != null) {
                // addAll into the set also drops duplicate codes, including ones that earlier
                // calls added.
                errorCodes.addAll(errorCode);
            }
        }
    }
}
