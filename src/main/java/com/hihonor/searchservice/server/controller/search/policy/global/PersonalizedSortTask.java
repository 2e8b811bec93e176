/*
 * Reorders the result groups of one search request, and the hits inside each group, as a task step
 * that returns the same list it was given. sort first asks an A/B policy whether to act. It then
 * builds a 13-value feature row per group with getModelParas, scores the rows with the native sort
 * engine, and multiplies each model score by a rule weight from the user's clicks in the last ten
 * days. Groups are then sorted by descending product. Whatever happens there, sortInnerFloor then
 * reorders each group's hits by position weighted by per-document click decay and, on the launcher
 * floor, by app open frequency.
 */
package com.hihonor.searchservice.server.controller.search.policy.global;

import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.util.StringUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.abtest.AbPolicyUtil;
import com.hihonor.searchservice.server.controller.dfx.AppOpenCountData;
import com.hihonor.searchservice.server.controller.dfx.GeographicalData;
import com.hihonor.searchservice.server.controller.dfx.SearchFloor;
import com.hihonor.searchservice.server.controller.dfx.db.dao.UserBehaviorItemDao;
import com.hihonor.searchservice.server.controller.dfx.db.manager.FeatureDataManager;
import com.hihonor.searchservice.server.controller.dfx.db.po.UserBehaviorItem;
import com.hihonor.searchservice.server.controller.dfx.util.DataPlatformUtil;
import com.hihonor.searchservice.server.controller.dfx.util.DataTransformUtil;
import com.hihonor.searchservice.server.controller.search.policy.multisort.MultiSearchSortEngine;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class PersonalizedSortTask extends TaskStep<List<TermsBucket>> {
    /**
     * 一天的毫秒数
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    /**
     * Policy value that turns group reordering off; it is compared ignoring case.
     */
    private static final String ABKEY = "a";
    private static final String NAME = "PersonalSort";
    /**
     * 窗口时间10天
     */
    private final long windowLength = 10 * ONE_DAY;

    private final SearchRequest searchRequest;

    /**
     * Caller's list, reordered in place by sort and returned unchanged in identity by execute.
     */
    private final List<TermsBucket> groups;

    /**
     * Fixed multipliers for three package-named groups, filled in the constructor; the larger the
     * value, the higher that group ranks when its other factors match the rest.
     */
    private final Map<String, Float> groupWeights;

    private final int APP_WEIGHT_MULTIPLE = 100;

    private UserBehaviorItemDao userBehaviorItemDao;

    public PersonalizedSortTask(SearchRequest searchRequest, List<TermsBucket> groups) {
        super(NAME, NAME);
        // The click-history DAO is looked up once per task from the environment context and reused
        // by sort.
        userBehaviorItemDao = FeatureDataManager
                .getInstance(EnvUtil.getInstance().getContext())
                .getUserBehaviorItemDao();
        this.searchRequest = searchRequest;
        this.groups = groups;
        groupWeights = new HashMap<>();
        groupWeights.put("com.hihonor.android.launcher", 10000.0f);
        groupWeights.put("com.android.settings", 9000.0f);
        groupWeights.put("com.hihonor.contacts", 8000.0f);

    }

    @Override
    protected List<TermsBucket> getTimeoutOutput() {
        // The timeout output is a new empty list, not the groups, so a step that exceeds the 100
        // ms limit from getTimeoutMillis yields no groups.
        return new ArrayList<>();
    }

    @Override
    protected List<TermsBucket> execute(TaskContext context, TaskCancelToken cancelToken) {
        // Group order and inner hit order are both changed in place, so returning groups hands
        // back the reordered data.
        sort();
        return groups;
    }

    protected void sort() {
        try {
            // 获取ab实验策略
            String policy = AbPolicyUtil.getPolicy();
            DSLog.i("sort policy: " + policy);
            // An empty policy or the disabling key skips group reordering, but the finally block
            // still runs sortInnerFloor.
            if (StringUtils.isEmpty(policy) || ABKEY.equalsIgnoreCase(policy)) {
                return;
            }
            String query = searchRequest.queryString();
            // Row i describes groups.get(i), so searchMultiSort[i] in the loop below must be read
            // at the same index; with no groups the array has length 0 and the method returns.
            int[][] modelParas = getModelParas(groups);
            if (modelParas.length == 0) {
                return;
            }
            float[] searchMultiSort = MultiSearchSortEngine.getInstance().getSearchMultiSort(modelParas);
            DSLog.d("model sort score:" + Arrays.toString(searchMultiSort));
            if (searchMultiSort == null || searchMultiSort.length == 0) {
                return;
            }
            // Clicks older than ten days before now are left out of the history query.
            long start = System.currentTimeMillis() - this.windowLength;
            // 获取用户点击历史记录
            List<UserBehaviorItem> history = userBehaviorItemDao.queryClickItems(start, query, Integer.MAX_VALUE);
            String recentClickFloor = null;
            if (history != null && !history.isEmpty()) {
                // The first item is taken as the latest click, and its floor gets the extra boost
                // below.
                String floorId = history.get(0).floorId;
                if (!TextUtils.isEmpty(floorId)) {
                    // A floor id that is not numeric throws here and is handled by the catch,
                    // leaving the group order unchanged.
                    recentClickFloor = SearchFloor.getName(Integer.parseInt(floorId));
                    DSLog.i("recent click floor :" + recentClickFloor);
                }
            }
            Map<String, Float> finalScores = new HashMap<>();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < groups.size(); i++) {
                TermsBucket group = groups.get(i);
                // 根据用户点击历史记录，计算得到用户点击频次衰减权重
                float clickWeight = calculateFloorWeight(history, String.valueOf(SearchFloor.name2Id(group.keyAsString())));
                // 如果用户点击历史最新记录是该楼层记录，则最大化该楼层权重
                if (recentClickFloor != null && Objects.equals(recentClickFloor, group.keyAsString())) {
                    // Example: a weight of 1.37 on the latest-clicked floor becomes about 27,400,
                    // which normally lifts that floor to the top.
                    clickWeight = clickWeight * 20000;
                }
                // 对指定楼层进行权重设定：launcher > settings > contacts
                if (groupWeights.containsKey(group.keyAsString())) {
                    clickWeight = clickWeight * groupWeights.get(group.keyAsString());
                }
                // 结合两种排序权重：模型+规则
                finalScores.put(group.keyAsString(), searchMultiSort[i] * clickWeight);
                builder.append(group.keyAsString()).append(" model score:").append(searchMultiSort[i])
                        .append(" rule weight:").append(clickWeight).append(" final score:")
                        .append(finalScores.get(group.keyAsString()))
                        .append("\n");
            }
            if (builder.length() > 0) {
                DSLog.i(builder.toString());
            }
            // Comparator arguments are swapped, so the highest final score comes first.
            groups.sort((b1, b2) -> Float.compare(finalScores.getOrDefault(b2.keyAsString(), 0f),
                    finalScores.getOrDefault(b1.keyAsString(), 0f)));
        } catch (Exception e) {
            // Any failure leaves the groups in whatever order they had reached; only the message
            // is logged.
            DSLog.e("get model paras err: %s", e.getMessage());
        } finally {
            // Runs on every path out of the try block, including the early returns, so hits are
            // always reordered within their groups.
            sortInnerFloor(groups);
        }
    }

    /**
     * 生成模型输入特征，每个分组一行，共13维
     *
     * @param groups 分组
     * @return int[][]
     * @throws InvalidModelParameterException InvalidModelParameterException
     */
    public int[][] getModelParas(List<TermsBucket> groups)
            throws InvalidModelParameterException {
        DataTransformUtil utils = DataTransformUtil.getInstance();
        Optional<GeographicalData> geographicalInfoOp = DataPlatformUtil.getGeographicalInfo("searchservice");
        // Location feature used when no geographical info is available; otherwise it is the
        // transformed province.
        int currentLocation = 13;
        if (geographicalInfoOp.isPresent()) {
            currentLocation = utils.transProvince(geographicalInfoOp.get().getProvince());
        }
        String query = searchRequest.queryString();
        // The hit total over all groups is the same feature 5 for every row.
        int total = getTotalCount(groups);
        int[][] parasArray = new int[groups.size()][13];
        int i = 0;
        for (TermsBucket group : groups) {
            int[] paras = new int[13];
            paras[0] = utils.transShowFloorId(SearchFloor.name2Id(group.keyAsString()));
            paras[1] = utils.transQueryClick(
                    utils.getQueryClick(query, SearchFloor.name2Id(group.keyAsString())));
            paras[2] = utils.transQueryClickPercent(
                    utils.getQueryClickPercent(query, SearchFloor.name2Id(group.keyAsString())));
            paras[3] = currentLocation;
            paras[4] = utils.transCurFloorNum(group.hitCount());
            paras[5] = utils.transTotalNum(total);
            paras[6] = utils.transItemScore(group.maxScore());
            // Feature 7 gets the same constant input for every group instead of a per-group value.
            paras[7] = utils.transHistoryClick(-10);
            paras[8] = utils.transQueryLength(query.length());
            paras[9] = utils.transQueryContainNumber(query);
            paras[10] = utils.transQueryPureLetter(query);
            paras[11] = utils.transQueryContainChinese(query);
            paras[12] = utils.transQueryContainLetter(query);
            parasArray[i++] = paras;
        }
        return parasArray;
    }

    private int getTotalCount(List<TermsBucket> groups) {
        int total = 0;
        for (TermsBucket group : groups) {
            total += group.hitCount();
        }
        return total;
    }

    private void sortInnerFloor(List<TermsBucket> groups) {
        groups.forEach(b -> {
            // Click records with timestamps are fetched per group for the current query and that
            // group's floor id.
            List<UserBehaviorItem> clickHistory = DataPlatformUtil.getUserClickTimeGap(searchRequest.queryString(), SearchFloor.name2Id(b.keyAsString()));
            // Holders are needed because the lambda below can only capture effectively final
            // locals; they make the app open counts load at most once per group, on its first hit.
            AtomicBoolean needFetchOpenCount = new AtomicBoolean(true);
            AtomicReference<Optional<List<AppOpenCountData>>> optionalAppOpenCount = new AtomicReference<>();
            Map<Integer, Float> scores = new HashMap<>();
            // 越靠前的文档序号越大，最终按得分降序排列
            AtomicInteger reverseIndex = new AtomicInteger(b.hits().size());
            b.hits().forEach(hitDoc -> {
                float weight = calculateWeight(clickHistory, hitDoc.doc().getAsString("identifier"));
                if (SearchFloor.LAUNCHER1.getFieldName().equals(b.keyAsString())) {
                    if (needFetchOpenCount.get()) {
                        // App open counts cover the last 30 days and are only fetched for the
                        // launcher floor.
                        optionalAppOpenCount.set(
                                DataPlatformUtil.getAppOpenCount("searchservice",
                                        System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L,
                                        System.currentTimeMillis(),
                                        Integer.MAX_VALUE));
                        needFetchOpenCount.set(false);
                    }
                    float plusWeight = calculatePlusWeight(hitDoc.doc().getAsString("pkgname"), optionalAppOpenCount.get());
                    weight = weight * plusWeight;
                }
                // Example: the second of three hits (index 2) with click weight 1.37 scores 2.74
                // and moves above the first hit if that one's weight is 1 (score 3 is not beaten,
                // so here it stays second).
                scores.put(hitDoc.docId(), reverseIndex.getAndDecrement() * weight);
            });
            // Sorted by descending score; hits whose docId is missing from the map count as 0.
            b.hits().sort((o1, o2) ->
                    Float.compare(scores.getOrDefault(o2.docId(), 0f)
                            , scores.getOrDefault(o1.docId(), 0f)));
        });
    }

    /**
     * 根据用户点击历史记录计算文档权重
     *
     * @param clickHistory 点击历史记录
     * @param identifier   文档主键值
     * @return float
     */
    private float calculateWeight(List<UserBehaviorItem> clickHistory, String identifier) {
        // Starts at 1 so an unclicked document keeps its position-only score; each matching click
        // adds e^(-age in days), and clicks with a zero or negative age add nothing.
        float score = 1;
        long currentTime = System.currentTimeMillis();
        for (UserBehaviorItem item : clickHistory) {
            if (identifier.equals(item.identifier)) {
                double timeRatio =
                        (double) (currentTime - Long.parseLong(item.timeStamp)) / ONE_DAY;
                if (timeRatio > 0) {
                    score += Math.exp(-timeRatio);
                }
            }
        }
        return score;
    }

    /**
     * 根据用户点击历史计算楼层权重
     *
     * @param clickHistory 用户点击历史记录
     * @param floorId      楼层ID
     * @return float
     */
    private float calculateFloorWeight(List<UserBehaviorItem> clickHistory, String floorId) {
        // Same decay as calculateWeight but matched on floor id: two clicks 0.5 and 2 days old
        // give 1 + 0.61 + 0.14 ≈ 1.74.
        float score = 1;
        long currentTime = System.currentTimeMillis();
        for (UserBehaviorItem item : clickHistory) {
            if (floorId.equals(item.floorId)) {
                double timeRatio =
                        (double) (currentTime - Long.parseLong(item.timeStamp)) / ONE_DAY;
                score += Math.exp(-timeRatio);
            }
        }
        return score;
    }

    /**
     * Returns a multiplier of 1 when counts are absent or the package has no entry with a
     * frequency of at least 1. Otherwise the frequency band sets it: 1–9 gives 110, 10–29 about
     * 120, 30–59 130, 60–99 140, 100 and up 150. For example, a frequency of 45 gives 130, and if
     * several entries share the package the last one wins.
     */
    private float calculatePlusWeight(String pkgName, Optional<List<AppOpenCountData>> optionalAppOpenCount) {
        float weight = 1;
        if (optionalAppOpenCount == null || !optionalAppOpenCount.isPresent()) {
            return weight;
        }
        StringBuilder builder = new StringBuilder();
        for (AppOpenCountData appOpenCountData : optionalAppOpenCount.get()) {
            if (appOpenCountData == null) {
                continue;
            }
            if (pkgName.equals(appOpenCountData.getPackageName())) {
                builder.append("pkgName: " + pkgName);
                int openFreq = appOpenCountData.getOpenFreq();
                builder.append("|freq: " + openFreq + ",");
                if (openFreq >= 1 && openFreq < 10) {
                    weight = 110;
                } else if (openFreq >= 10 && openFreq < 30) {
                    weight = 120.00001f;
                } else if (openFreq >= 30 && openFreq < 60) {
                    weight = 130;
                } else if (openFreq >= 60 && openFreq < 100) {
                    weight = 140;
                } else if (openFreq >= 100) {
                    weight = 150;
                }
            }
        }
        if (builder.length() > 0) {
            DSLog.i(builder.toString());
        }
        return weight;
    }

    @Override
    protected long getTimeoutMillis() {
        // Limit the framework applies to this step, in milliseconds.
        return 100;
    }

    public static class InvalidModelParameterException extends Exception {
        /**
         * InvalidModelParameterException
         *
         * @param message message
         */
        public InvalidModelParameterException(String message) {
            super(message);
        }
    }
}
