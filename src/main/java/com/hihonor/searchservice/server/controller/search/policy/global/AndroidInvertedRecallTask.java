/*
 * Runs an on-device search over several app indexes, then reshapes each result group for display.
 * search rewrites the shared request in place: a semantic query for photos, a domain aggregation
 * for hidden apps, highlight fields and a visibility post filter. It then delegates to the parent
 * search and records photo timing. afterSearch reads the "global_search" terms buckets by domain
 * key and hands each to a handler. Handlers fill icons, launch URIs, display dates, descriptions
 * and highlights, and drop hits whose file, date, URL, settings row or launcher record is missing.
 * The contact handlers form a chain that ends in setDescriptionHighLight and getPhoneOffest, which
 * shift highlight offsets once dashes are stripped from phone numbers.
 */
package com.hihonor.searchservice.server.controller.search.policy.global;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.controller.search.policy.InvertedRecallTask;
import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.common.transport.DocumentItem;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.R;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.server.controller.tasker.index.AppCursorGenerator;
import com.hihonor.searchservice.server.controller.tasker.index.SettingsCursorGenerator;
import com.hihonor.searchservice.server.controller.tasker.util.CommonSupportUtils;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.IconUtil;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.TimeUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Highlight;
import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.response.Explanation;
import com.hihonor.smartsearch.dev.response.HighlightItem;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.utils.CancelToken;
import com.hihonor.systemserver.searchservice.util.AppOption;
import com.hihonor.systemserver.searchservice.util.LauncherBean;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 安卓手机端召回策略
 */
public class AndroidInvertedRecallTask extends InvertedRecallTask {
    /**
     * Field checked by the post filter: a photo-domain document passes only when this field is not
     * the long value 2.
     */
    private static final String RELATION_STATUS = "relation_status";
    /**
     * Path prefix under shared storage; file-domain documents whose "path" starts with it fail the
     * post filter.
     */
    private static final String EXCLUDE_PATCH = "/storage/emulated/0/Android/data/";
    /**
     * Suffix whitelist for the file domain: a file document passes the post filter only when its
     * "suffix" term equals one of these values. The list covers office documents, PDF and text,
     * archives and common image formats.
     */
    private static final List<FieldValue> FORMAT_LIST = Arrays.asList(FieldValue.of("doc"),
            FieldValue.of("docx"), FieldValue.of("xls"),
            FieldValue.of("xlsx"), FieldValue.of("xlsm"), FieldValue.of("xlsb"),
            FieldValue.of("et"), FieldValue.of("ett"), FieldValue.of("ppt"),
            FieldValue.of("pptx"), FieldValue.of("pptm"), FieldValue.of("pdf"),
            FieldValue.of("txt"), FieldValue.of("zip"), FieldValue.of("rar"),
            FieldValue.of("7z"), FieldValue.of("bmp"), FieldValue.of("jpg"),
            FieldValue.of("jpeg"), FieldValue.of("png"), FieldValue.of("gif"));
    /**
     * Fields the engine is asked to highlight on every request. Later steps copy highlights from
     * several of them (settingPath, road, content, attachment, name and contact fields) into
     * "description" or "title".
     */
    public static final List<String> HIGHLIGHT_FIELD = Arrays.asList("title",
            "subTitle", "description", "phone",
            "note", "email", "ims", "nickname",
            "position", "company", "address",
            "website", "name", "road",
            "senderPhone", "recipientPhone",
            "messageRecipientName", "bccName",
            "bccEmail", "ccName",
            "ccEmail", "recipientEmail",
            "messageSenderName", "senderEmail",
            "settingPath", "content", "attachment",
            "recipientName",
            "senderName",
            "settingSummary", "category");
    private static final String SUPPORTED_APPS_EMPTY = "EMPTY";
    /**
     * Photo field that must be non-empty for a photo hit to survive filterEmptyContent.
     */
    private static final String PHOTO_MINI_KEY = "mini_key";
    /**
     * Timeout in milliseconds that getTimeoutMillis returns for a settings-only request from the
     * one caller package it checks.
     */
    private static final long SETTING_OUT_TIME = 1000L;
    /**
     * Value of "identifierType" that routes a calendar hit to setCalendarTaskDate rather than the
     * event path.
     */
    private static final String TASK = "task";

    /**
     * Application context taken once at construction; used for icon lookups, content queries, date
     * formatting and string resources.
     */
    private final Context context;

    public AndroidInvertedRecallTask(SearchRequest searchRequest, SearchSession searchSession, String task, String name) {
        super(searchRequest, searchSession, task, name);
        // The context comes from the environment singleton, not from the constructor arguments.
        this.context = EnvUtil.getInstance().getContext();
    }

    /**
     * 仅检索设置索引时使用较短的超时时间
     *
     * @return miliseconds
     */
    @Override
    protected long getTimeoutMillis() {
        // The short timeout needs all three conditions: exactly one index, that index being the
        // settings index, and a match on the caller package. Any other request, including settings
        // plus another index, uses the parent timeout.
        if (searchRequest.index().size() == 1 && "com.android.settings".equals(searchRequest.index().get(0))
                && searchSession.getCaller().equals("com.hihonor.search")) {
            return SETTING_OUT_TIME;
        }
        return super.getTimeoutMillis();
    }

    @Override
    protected SearchResponse getTimeoutOutput() {
        // A timed-out search yields a response marked unsuccessful and flagged as timed out.
        return SearchResponse.of(builder -> builder.successful(false).timeOut(true));
    }

    @Override
    protected SearchResponse search(CancelToken cancelToken) {
        // Captured before any request rewriting, so the recorded photo time covers the rewrite as
        // well as the engine search.
        long startTime = System.currentTimeMillis();
        List<String> indexes = searchRequest.index();
        // 如果是相册的话判断是否设置融合检索开关
        if (indexes.size() == 1 && indexes.contains("com.hihonor.photos")
                && SystemUtils.isChina() && ConfigManager.getInstance().globalSemanticSearchSwitch()) {
            // Runs only for a photos-only request when the region check and the global semantic
            // switch both pass; it replaces the request's query outright.
            appendPhotoSemanticQuery(searchRequest);
        }
        // 隐藏应用按桌面的domain聚合
        if (indexes.size() == 1 && indexes.contains("com.hihonor.systemmanager.hideapp") && searchRequest.aggregations() != null
                && searchRequest.aggregations().get("global_search") != null) {
            Aggregation aggs = searchRequest.aggregations().get("global_search");
            if (aggs != null && aggs.terms() != null) {
                // A new map replaces every requested aggregation, so only this domain terms
                // aggregation remains. Its format value is the launcher domain, and
                // setLauncherAndHideAppInfo treats a launcher bucket in a hide-app-only request as
                // hidden apps.
                Map<String, Aggregation> map = new HashMap<>();
                Aggregation hideAppAggs = Aggregation.of(globalBaiscDataAggsBuilder ->
                        globalBaiscDataAggsBuilder.terms(termsAggs -> termsAggs.field("domain")
                                .format("com.hihonor.android.launcher")));
                map.put("global_search", hideAppAggs);
                searchRequest.setAggs(map);
            }
        }
        // Both the highlight and the post filter must be on the request before super.search reads
        // it. The post-processing in afterSearch relies on the highlights these produce.
        setHighLight(searchRequest);
        setFilter(searchRequest);
        // The parent performs the actual engine search on the rewritten request.
        SearchResponse result = super.search(cancelToken);
        // Timing is kept only when the photos index is among the requested indexes. Elapsed
        // milliseconds are stored as a string under this task's name; for example, a start of 1000
        // and an end of 1250 store "250".
        if (searchRequest.index().contains("com.hihonor.photos")) {
            // The cast assumes any existing "moduleTime" value is a map; a new map is created only
            // when the var is absent and executionVars exists.
            Map<String, Object> moduleTime = (Map<String, Object>) result.getExecutionVar("moduleTime");
            if (moduleTime != null) {
                moduleTime.put(name, String.valueOf(System.currentTimeMillis() - startTime));
            } else {
                // With no executionVars map at all, the time is silently not recorded.
                if (result.executionVars() != null) {
                    Map<String, String> moduleTimeMap = new HashMap<>();
                    moduleTimeMap.put(name, String.valueOf(System.currentTimeMillis() - startTime));
                    result.executionVars().put("moduleTime", moduleTimeMap);
                }
            }
        }
        return result;
    }

    /**
     * Builds a post filter a document passes only if "is_visible" is "1" and at least one of three
     * branches holds. The branches are: a domain in the requested list minus files and photos; a
     * photo document whose relation_status is not 2; or a local file outside EXCLUDE_PATCH, not of
     * remote source type, with a whitelisted suffix. Example: indexes [settings, file] leave
     * [settings] for the first branch, and a file hit with suffix "mp4" fails.
     */
    private void setFilter(SearchRequest rewriteRequest) {
        // Copy first so the removals below do not change the request's own index list.
        List<String> indexList = new ArrayList<>(rewriteRequest.index());
        // 文件索引就不在这里做处理
        indexList.remove("com.hihonor.searchservice.file");
        // 相册索引单独过滤
        indexList.remove("com.hihonor.photos");
        // Each branch is a should clause inside a must, so only one branch needs to match.
        rewriteRequest.setPostFilter(Query.of(falseMustQuery -> falseMustQuery.bool(termsSubQuery -> termsSubQuery
                .must(termQuery -> termQuery.term(viewQuery -> viewQuery.field("is_visible").value("1")))
                .must(existsQuery -> existsQuery.bool(idsQuery -> idsQuery
                        .should(existTermsQuery -> existTermsQuery.terms(fileIds -> fileIds.field("domain")
                                .terms(indexList.stream().map(FieldValue::of).collect(Collectors.toList()))))
                        .should(existDoublePrefixQuery -> existDoublePrefixQuery.bool(checkDoubleNotNull -> checkDoubleNotNull
                                .mustNot(doubleLongQuery -> doubleLongQuery.term(idQuery -> idQuery.field(RELATION_STATUS)
                                        .value(FieldValue.of(2L))))
                                .must(doubleShortCutRank -> doubleShortCutRank.term(doubleTypeQuery -> doubleTypeQuery.field("domain")
                                        .value("com.hihonor.photos")))))
                        .should(existPrefixQuery -> existPrefixQuery
                                .bool(event -> event.mustNot(excludePathQuery -> excludePathQuery.prefix(excludePath -> excludePath
                                        .field("path").value(EXCLUDE_PATCH)))
                                        .must(prefixQuery -> prefixQuery.term(localShortCutQuery -> localShortCutQuery.field(
                                                "domain").value("com.hihonor.searchservice.file")))
                                        .mustNot(prefixQuery -> prefixQuery.term(notRemoteQuery -> notRemoteQuery.field(
                                                "source_type").value(DocumentItem.SourceType.REMOTE.getValue())))
                                        .must(termQuery -> termQuery.terms(photoTypeQuery -> photoTypeQuery.field("suffix")
                                                .terms(FORMAT_LIST))))))))));
    }

    /**
     * Replaces any highlight already on the request. Every field in HIGHLIGHT_FIELD is
     * highlighted, and only "content" gets a summary configuration.
     */
    private void setHighLight(SearchRequest rewriteRequest) {
        Map<String, Highlight.Summary> summaryMap = new HashMap<>();
        summaryMap.put("content", new Highlight.Summary(50, 2));
        rewriteRequest.setHighLight(new Highlight(HIGHLIGHT_FIELD, summaryMap));
    }

    @Override
    protected void afterSearch(SearchResponse searchResponse) {
        // Without aggregations there are no domain buckets, so no hit is post-processed.
        if (searchResponse.aggregations() == null || searchResponse.aggregations().isEmpty()) {
            return;
        }
        Aggregate bahamutAgg = searchResponse.aggregations().get("global_search");
        if (bahamutAgg != null) {
            // Assumes an aggregation under "global_search" is a terms aggregation; every bucket's
            // key is a domain name.
            List<TermsBucket> termsBuckets = bahamutAgg.terms().buckets().array();
            // One query string is shared by every handler, for building launch URIs and for
            // choosing contact fields.
            String queryString = searchRequest.queryString();
            termsBuckets.forEach(item -> {
                String key = item.keyAsString();
                // Each handler edits or replaces that bucket's hit list; keys not listed keep
                // their hits exactly as the engine returned them.
                switch (key) {
                    case "com.android.settings":
                        setSettingContent(item);
                        break;
                    case "com.hihonor.email":
                        setEmailDateAndQueryContent(item, queryString);
                        break;
                    case "com.hihonor.notepad":
                        setNoteDateAndQueryContent(item, queryString);
                        break;
                    case "com.hihonor.mms":
                        setSmsDateAndQueryContent(item, queryString);
                        break;
                    case "com.hihonor.contacts":
                        postContacts(item, queryString);
                        break;
                    case "com.hihonor.calendar":
                        setCalendarDateContent(item);
                        break;
                    case "com.hihonor.photos":
                        filterEmptyContent(item);
                        break;
                    case "com.hihonor.searchservice.file":
                        setFilesInfoAndFilterContent(item);
                        break;
                    case "com.hihonor.android.launcher":
                        setLauncherAndHideAppInfo(item);
                        break;
                    case "com.hihonor.searchservice.appservice":
                        setAppServiceIcon(item);
                        break;
                    case "com.hihonor.systemmanager.hideapp":
                        setHideAppIcon(item);
                        break;
                    case "com.hihonor.android.recovery_apps":
                        setRecoverAppIcon(item);
                        break;
                    default:
                        break;
                }
            });
        }
    }

    /**
     * Fills "thumbnailData" only for hits that lack it and have a package name. Icons are cached
     * per package for this bucket, so three hits for one package cost one lookup. An empty icon is
     * neither cached nor written, so that package is looked up again on its next hit.
     */
    private void setAppServiceIcon(TermsBucket appServiceBucket) {
        Map<String, String> appIconMap = new HashMap<>();
        appServiceBucket.hits().forEach(item -> {
            String name = item.doc().getAsString("pkgname");
            if (TextUtils.isEmpty(item.doc().getAsString("thumbnailData")) && !TextUtils.isEmpty(name)) {
                if (appIconMap.containsKey(name)) {
                    item.doc().put("thumbnailData", appIconMap.get(name));
                } else {
                    String icon = IconUtil.getInstallAppIcon(context, name);
                    if (!TextUtils.isEmpty(icon)) {
                        appIconMap.put(name, icon);
                        item.doc().put("thumbnailData", icon);
                    }
                }
            }
        });
    }

    /**
     * Each hit gets its own try, so a failing icon lookup is logged and the remaining hits are
     * still processed. A hit keeps its place even when no icon is found.
     */
    private void setRecoverAppIcon(TermsBucket recoverAppTermsBuckets) {
        recoverAppTermsBuckets.hits().forEach(hitItem -> {
            try {
                String pkgPath = hitItem.doc().getAsString("pkgpath");
                String pkgName = hitItem.doc().getAsString("pkgname");
                String icon = IconUtil.getRecoverAppIcon(context, pkgName, pkgPath);
                if (!TextUtils.isEmpty(icon)) {
                    hitItem.doc().put("thumbnailData", icon);
                }
            } catch (Exception e) {
                DSLog.e("recoverapp :" + e.getMessage());
            }
        });
    }

    /**
     * Every hit gets an icon, using the clone variant when "isCloneApp" equals the clone option,
     * plus fixed "screen" and "container" values. No hit is removed. The package names are
     * gathered into a single log line.
     */
    private void setHideAppIcon(TermsBucket hideAppBucket) {
        StringBuilder sb = new StringBuilder();
        sb.append("hideApp:");
        hideAppBucket.hits().forEach(item -> {
            String name = item.doc().getAsString("pkgname");
            String isCloneApp = item.doc().getAsString("isCloneApp");
            if (AppOption.CLONE_APP.getOption().equals(isCloneApp)) {
                item.doc().put("thumbnailData", IconUtil.getAppIconWithClone(context, name));
            } else {
                item.doc().put("thumbnailData", IconUtil.getInstallAppIcon(context, name));
            }
            item.doc().put("screen", "-2");
            item.doc().put("container", "-106");
            sb.append(name).append(",");
        });
        DSLog.i(sb.toString());
    }

    private void setLauncherAndHideAppInfo(TermsBucket launcherBucket) {
        // Only a request that targets just the hide-app index, whose aggregation search rewrote to
        // this domain, treats launcher hits as hidden apps.
        if (searchRequest.index().size() == 1 && searchRequest.index().contains("com.hihonor.systemmanager.hideapp")) {
            setHideAppIcon(launcherBucket);
        } else {
            setAppImage(launcherBucket);
        }
    }

    /**
     * Collects package names, loads launcher records keyed by launcher id through getIconData,
     * then matches each hit by its "identifier". Matched hits receive the record's icon, URL and
     * shortcut id when those are non-empty, and its screen and container always.
     */
    private void setAppImage(TermsBucket launcherBucket) {
        Map<String, IndexData> launcherData = new HashMap<>();
        List<String> launcherPkg = new ArrayList<>();
        launcherBucket.hits().forEach(item -> {
            String name = item.doc().getAsString("pkgname");
            if (!TextUtils.isEmpty(name)) {
                launcherPkg.add(name);
            }
        });
        // If no hit carries a package name, the launcher is not queried and no hit is removed.
        if (!launcherPkg.isEmpty()) {
            long start = System.currentTimeMillis();
            getIconData(launcherData, launcherPkg);
            Iterator<HitDoc> iterator = launcherBucket.hits().iterator();
            while (iterator.hasNext()) {
                HitDoc item = iterator.next();
                String id = item.doc().getAsString("identifier");
                // A hit with no launcher record is removed. This includes apps whose row was
                // skipped for updating, and every hit when the launcher cursor was empty.
                if (!launcherData.containsKey(id) || launcherData.get(id) == null) {
                    DSLog.e("pkgName:%s, id:%s", item.doc().getAsString("pkgname"), id);
                    iterator.remove();
                    continue;
                }
                IndexData appData = launcherData.get(id);
                // A record without a user id keeps its hit; a set id must equal the twin user id
                // or the current user id.
                Integer userId = appData.getAsInteger("user_id");
                if (userId != null && userId != UserUtils.APP_TWINS_USERID
                        && userId != UserUtils.getCurrentUserId()) {
                    DSLog.e("pkgName:%s, id:%s, userid:%s, ", item.doc().getAsString("pkgname"), id, userId);
                    iterator.remove();
                }
                if (!TextUtils.isEmpty(appData.getAsString("thumbnailData"))) {
                    item.doc().put("thumbnailData", appData.getAsString("thumbnailData"));
                }
                if (!TextUtils.isEmpty(appData.getAsString("url"))) {
                    item.doc().put("url", appData.getAsString("url"));
                }
                if (!TextUtils.isEmpty(appData.getAsString("shortcutId"))) {
                    item.doc().put("shortcutId", appData.getAsString("shortcutId"));
                }
                DSLog.d("pkgName:%s, screen:%s, container:%s",
                        item.doc().getAsString("pkgname"), appData.getAsString("screen"),
                        appData.getAsString("container"));
                item.doc().put("screen", appData.getAsString("screen"));
                item.doc().put("container", appData.getAsString("container"));
            }
            DSLog.i("get icon cost: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Queries launcher rows for the given packages as the calling binder user and stores one
     * IndexData per launcher id. Rows for updating apps are skipped. A runtime failure stops
     * reading but keeps the rows already stored, and the cursor is closed in every case.
     */
    private void getIconData(Map<String, IndexData> launcherData, List<String> launcherPkg) {
        if (launcherData == null) {
            return;
        }
        AppCursorGenerator appCursorGenerator = new AppCursorGenerator();
        // The user comes from the calling uid, so results follow the caller's user rather than
        // this process's user.
        int queryUser = UserUtils.getBinderUserId(Binder.getCallingUid());
        Optional<Cursor> queryCursor = appCursorGenerator.query(context, launcherPkg, queryUser);
        Optional<Cursor> cursor = appCursorGenerator.getCursorLoadState(context, launcherPkg, queryUser, queryCursor, false);
        int count = CommonSupportUtils.checkCursor(cursor);
        // Returning leaves the map empty, which makes setAppImage drop every hit of the bucket.
        if (count == 0) {
            DSLog.i("search check cursor empty");
            return;
        }
        Cursor launcherCursor = cursor.get();
        try {
            while (launcherCursor.moveToNext()) {
                LauncherBean launcherBean = new LauncherBean(launcherCursor);
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent;
                // the catch below then ends the loop.
                String shortcutId = launcherCursor.getString(launcherCursor.getColumnIndexOrThrow("suggest_shortcut_id"));
                if (launcherBean.getIsUpdating() == 1) {
                    DSLog.i("pkgName: " + launcherBean.getPkgName() + " isUpdating:" + launcherBean.getIsUpdating());
                    continue;
                }
                IndexData appData = new IndexData();
                appData.put("thumbnailData", launcherBean.getIconData());
                appData.put("url", launcherBean.getIntentData());
                appData.put("shortcutId", shortcutId);
                appData.put("screen", launcherBean.getScreen());
                appData.put("container", launcherBean.getContainer());
                appData.put("user_id", launcherBean.getUserId());
                launcherData.put(launcherBean.getId(), appData);
                // The row is already stored at this point; a missing icon or intent is only
                // logged, as the value when it is empty and as "notEmpty" otherwise.
                if (TextUtils.isEmpty(launcherBean.getIconData()) || TextUtils.isEmpty(launcherBean.getIntentData())) {
                    DSLog.e("pkgname:%s, icon:%s, url:%s",
                            launcherBean.getPkgName(),
                            TextUtils.isEmpty(launcherBean.getIconData()) ? launcherBean.getIconData() : "notEmpty",
                            TextUtils.isEmpty(launcherBean.getIntentData()) ? launcherBean.getIntentData() : "notEmpty");
                }
            }
        } catch (RuntimeException e) {
            DSLog.w("getIconData has runtime exception: %s.", e.getMessage());
        } finally {
            ParserUtils.close(launcherCursor);
        }
    }

    /**
     * Keeps a photo hit only when its "file_path" is non-empty and exists on disk and its mini key
     * is non-empty. The rebuilt list replaces the bucket's hits in their original order.
     */
    private void filterEmptyContent(TermsBucket photoBuckets) {
        List<HitDoc> filterHits = new ArrayList<>();
        photoBuckets.hits().forEach(item -> {
            String filePath = item.doc().getAsString("file_path");
            String photoKey = item.doc().getAsString(PHOTO_MINI_KEY);
            if (TextUtils.isEmpty(filePath) || !FileUtils.fileExist(filePath) || TextUtils.isEmpty(photoKey)) {
                DSLog.w("Photo path or mini_key is empty or not exist!");
                return;
            }
            filterHits.add(item);
        });
        photoBuckets.setHits(filterHits);
    }

    /**
     * Parses the stored URL as an intent URI, adds a "query" extra and, when hit terms are given,
     * their JSON as "hitTerms", then serializes it back. Example: hits {"title":["abc"]} add the
     * extra {"title":["abc"]}. An empty query or a URI that fails to parse returns the original
     * URL unchanged.
     */
    private String getQueryUri(String url, String queryString, Map<String, Set<String>> fieldHitFlatten) {
        String queryUri = url;
        if (TextUtils.isEmpty(queryString)) {
            DSLog.e("get empty queryString!");
            return url;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.putExtra("query", queryString);
            if (fieldHitFlatten != null) {
                intent.putExtra("hitTerms", GsonEx.getGson().toJson(fieldHitFlatten));
            }
            queryUri = intent.toUri(Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException uriException) {
            DSLog.e("Uri exception: " + uriException.getMessage());
        }
        return queryUri;
    }

    /**
     * Drops file hits whose "path" is empty or missing on disk, and fills "size" and a display
     * date from the file's last-modified time. If getFile returns null, both values stay 0 and the
     * display is built from "0".
     */
    private void setFilesInfoAndFilterContent(TermsBucket fileBuckets) {
        List<HitDoc> filterFileHits = new ArrayList<>();
        fileBuckets.hits().forEach(item -> {
            String filePath = item.doc().getAsString("path");
            if (TextUtils.isEmpty(filePath) || !FileUtils.fileExist(filePath)) {
                DSLog.w("Files path empty or file not exist!");
                return;
            }
            long size = 0;
            long dataModify = 0;
            File file = FileUtils.getFile(filePath);
            if (file != null) {
                size = file.length();
                dataModify = file.lastModified();
            }
            item.doc().put("dateCreateDisplay", TimeUtils.changeNoteDateDisplay(context,
                    String.valueOf(dataModify)));
            item.doc().put("size", size);
            filterFileHits.add(item);
        });
        fileBuckets.setHits(filterFileHits);
    }

    /**
     * A note without a URL is dropped. A missing or zero date only leaves "dateCreateDisplay"
     * empty, and the hit is kept.
     */
    private void setNoteDateAndQueryContent(TermsBucket item, String queryString) {
        List<HitDoc> filterHits = new ArrayList<>();
        item.hits().forEach(noteItem -> {
            String dateCreate = noteItem.doc().getAsString("dateCreate");
            String dateDisplay = "";
            // A date string that converts to the default 0, or is empty, counts as an error rather
            // than the epoch.
            if (TextUtils.isEmpty(dateCreate) || ConvertDataUtil.convertToLong(dateCreate, 0L) == 0) {
                DSLog.w("note date error: %s", dateCreate);
            } else {
                dateDisplay = TimeUtils.changeNoteDateDisplay(context, dateCreate);
            }
            String queryUri;
            String url = noteItem.doc().getAsString("url");
            if (TextUtils.isEmpty(url)) {
                DSLog.e("note url empty!");
                return;
            } else {
                // The explanation's flattened field hits go into the launch URI so the opened note
                // can mark the matched terms.
                queryUri = getQueryUri(url, queryString, noteItem.explanation() != null ? noteItem.explanation().getFieldHitFlatten() : null);
            }
            noteItem.doc().put("url", queryUri);
            noteItem.doc().put("dateCreateDisplay", dateDisplay);
            filterHits.add(noteItem);
        });
        item.setHits(filterHits);
    }

    /**
     * Works like the note handler but formats the date with the SMS display style from the parsed
     * timestamp. Messages without a URL are dropped; a bad date gives an empty display string.
     */
    private void setSmsDateAndQueryContent(TermsBucket item, String queryString) {
        List<HitDoc> filterHits = new ArrayList<>();
        item.hits().forEach(message -> {
            String dateCreate = message.doc().getAsString("dateCreate");
            String dateDisplay = "";
            if (TextUtils.isEmpty(dateCreate) || ConvertDataUtil.convertToLong(dateCreate, 0L) == 0) {
                DSLog.w("message date error: %s", dateCreate);
            } else {
                dateDisplay = TimeUtils.setupDisplayTime(context, TimeUtils.SMS_TYPE,
                        ConvertDataUtil.convertToLong(dateCreate, 0L));
            }
            String queryUri;
            String url = message.doc().getAsString("url");
            if (TextUtils.isEmpty(url)) {
                DSLog.e("Message url empty!");
                return;
            } else {
                queryUri = getQueryUri(url, queryString, message.explanation() != null ? message.explanation().getFieldHitFlatten() : null);
            }
            message.doc().put("url", queryUri);
            message.doc().put("dateCreateDisplay", dateDisplay);
            filterHits.add(message);
        });
        item.setHits(filterHits);
    }

    /**
     * Keeps only settings hits whose identifier comes back as a "rowid" from the settings provider
     * query. Kept hits show their settingPath as the description and reuse its highlight. Example:
     * identifiers [5, 7, 9] with rows [5, 9] removes the hit for 7.
     */
    private void setSettingContent(TermsBucket item) {
        List<String> queryIds = new ArrayList<>();
        item.hits().forEach(settingItem -> queryIds.add(settingItem.doc().getAsString("identifier")));
        List<String> settingRowIds = getSettingRowIds(queryIds);
        DSLog.i("queryIds: %d, settingRowIds: %d", queryIds.size(), settingRowIds.size());
        Iterator<HitDoc> iterator = item.hits().iterator();
        while (iterator.hasNext()) {
            HitDoc settingItem = iterator.next();
            if (settingRowIds.contains(settingItem.doc().getAsString("identifier"))) {
                settingItem.doc().put("description", settingItem.doc().getAsString("settingPath"));
                Map<String, List<HighlightItem>> highItems = settingItem.getHighlight();
                // Hits without highlights keep the new description but skip the highlight copy.
                if (highItems == null || highItems.isEmpty()) {
                    continue;
                }
                if (highItems.containsKey("settingPath")) {
                    List<HighlightItem> path = highItems.get("settingPath");
                    if (path == null || path.isEmpty()) {
                        continue;
                    }
                    highItems.put("description", path);
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the row ids the settings provider reports for the given identifiers under the
     * current user. No ids means no query and an empty list. A runtime failure is logged and
     * returns whatever rows were read before it, and the cursor is closed in finally.
     */
    private List<String> getSettingRowIds(List<String> queryIds) {
        SettingsCursorGenerator cursorGenerator = new SettingsCursorGenerator();
        List<String> settingRowIds = new ArrayList<>();
        if (queryIds.isEmpty()) {
            return settingRowIds;
        }
        Cursor settingsCursor = null;
        try {
            Optional<Cursor> optionalCursor
                    = cursorGenerator.query(context, queryIds, UserUtils.getUserId(), true);
            int count = CommonSupportUtils.checkCursor(optionalCursor);
            settingsCursor = optionalCursor.get();
            if (count == 0) {
                return settingRowIds;
            }
            while (settingsCursor.moveToNext()) {
                settingRowIds.add(settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("rowid")));
            }
        } catch (RuntimeException e) {
            DSLog.e("getAttachment has runtime exception: %s.", e.getMessage());
        } finally {
            ParserUtils.close(settingsCursor);
        }
        return settingRowIds;
    }

    /**
     * Formats the email date in the email style and adds the query to the launch URI. Hits without
     * a URL are dropped. When the description has no highlight but an attachment does,
     * emailAttachmentHighlight picks an attachment name to show as the description.
     */
    private void setEmailDateAndQueryContent(TermsBucket item, String queryString) {
        List<HitDoc> filterHits = new ArrayList<>();
        item.hits().forEach(email -> {
            String dateCreate = email.doc().getAsString("dateCreate");
            String dateDisplay = "";
            if (TextUtils.isEmpty(dateCreate) || ConvertDataUtil.convertToLong(dateCreate, 0L) == 0) {
                DSLog.w("Email date error: %s", dateCreate);
            } else {
                dateDisplay = TimeUtils.changeTimeStampToDateTime(context, "com.hihonor.email",
                        ConvertDataUtil.convertToLong(dateCreate, 0L));
            }
            String url = email.doc().getAsString("url");
            String queryUri;
            if (TextUtils.isEmpty(url)) {
                DSLog.e("Email url empty!");
                return;
            } else {
                queryUri = getQueryUri(url, queryString, email.explanation() != null ? email.explanation().getFieldHitFlatten() : null);
            }
            email.doc().put("url", queryUri);
            email.doc().put("dateCreateDisplay", dateDisplay);
            if (email.getHighlight() != null && !email.getHighlight().isEmpty()) {
                List<HighlightItem> description = email.getHighlight().get("description");
                List<HighlightItem> attachment = email.getHighlight().get("attachment");
                if ((description == null || description.isEmpty()) && attachment != null && !attachment.isEmpty()) {
                    emailAttachmentHighlight(email, email.doc().getStrings("attachment"),
                            attachment, queryString);
                }
            }
            filterHits.add(email);
        });

        item.setHits(filterHits);
    }

    /**
     * Groups attachment highlight items by position, which indexes the stored attachment array. It
     * prefers the first item whose text contains the whole query case-insensitively; otherwise it
     * takes the position with the most distinct hit texts. Example: ["a.pdf", "report.docx"] with
     * an item at position 1 reading "report" and query "Report" shows "report.docx".
     */
    private void emailAttachmentHighlight(HitDoc doc, String[] attachments, List<HighlightItem> hightItem, String query) {
        if (doc == null || attachments == null || attachments.length < 1
                || hightItem == null || hightItem.isEmpty()) {
            return;
        }
        Map<Integer, List<HighlightItem>> positionHighLightMap = new HashMap<>();
        Map<Integer, Set<String>> countMap = new HashMap<>();
        int position = -1;
        for (HighlightItem item : hightItem) {
            int currentPosition = item.getPosition();
            String content = item.getHitText();
            if (content == null) {
                continue;
            }
            // Uses the default locale for lowercasing, so the match follows the device language
            // rules.
            if (!TextUtils.isEmpty(query) && content.toLowerCase().contains(query.toLowerCase())) {
                if (position == -1) {
                    position = currentPosition;
                }
            }
            countMap.computeIfAbsent(currentPosition, k -> new HashSet<>()).add(content);
            positionHighLightMap.computeIfAbsent(currentPosition, k -> new ArrayList<>()).add(item);
        }
        if (position == -1) {
            int maxCount = -1;
            for (Map.Entry<Integer, Set<String>> entry : countMap.entrySet()) {
                // Strict comparison keeps the first entry that reaches the maximum; among equal
                // counts, HashMap iteration order decides.
                if (entry.getValue().size() > maxCount) {
                    maxCount = entry.getValue().size();
                    position = entry.getKey();
                }
            }
        }
        // The bounds check keeps an out-of-range position from indexing past the attachment array.
        if (position != -1 && position < attachments.length && positionHighLightMap.containsKey(position)) {
            doc.doc().put("description", attachments[position]);
            if (positionHighLightMap.get(position) != null && !positionHighLightMap.get(position).isEmpty()) {
                doc.getHighlight().put("description", positionHighLightMap.get(position));
            }
        }
    }

    /**
     * Tasks and events are routed by "identifierType"; each helper decides whether to add the hit.
     * Tasks with a bad due date disappear, and events are always kept.
     */
    private void setCalendarDateContent(TermsBucket item) {
        List<HitDoc> filterHits = new ArrayList<>();
        item.hits().forEach(calendar -> {
            if (TextUtils.equals(calendar.doc().getAsString("identifierType"), TASK)) {
                setCalendarTaskDate(filterHits, calendar);
            } else {
                setEventAndHolidayDate(filterHits, calendar);
            }
        });
        item.setHits(filterHits);
    }

    /**
     * Fills an empty title with the localized no-title label and shows a date range only when both
     * timestamps are non-zero. When highlights exist, the description comes from "content" if it
     * matched, or else from the location field "road".
     */
    private void setEventAndHolidayDate(List<HitDoc> filterHits, HitDoc calendar) {
        String beginTimeStamp = calendar.doc().getAsString("startDate");
        String endTimeStamp = calendar.doc().getAsString("endDate");
        String location = calendar.doc().getAsString("road");
        if (TextUtils.isEmpty(calendar.doc().getAsString(
                "title"))) {
            calendar.doc().put("title",
                    context.getResources().getString(R.string.no_title_label));
        }
        String dateDisplay = "";
        if (TextUtils.isEmpty(beginTimeStamp) || TextUtils.isEmpty(endTimeStamp)
                || ConvertDataUtil.convertToLong(beginTimeStamp, 0L) == 0
                || ConvertDataUtil.convertToLong(endTimeStamp, 0L) == 0) {
            DSLog.w("calendar beginTimeStamp error: %s or endTimeStamp error: %s", beginTimeStamp, endTimeStamp);
        } else {
            dateDisplay = TimeUtils.setupDateTimeRange(context,
                    ConvertDataUtil.convertToLong(beginTimeStamp, 0L),
                    ConvertDataUtil.convertToLong(endTimeStamp, 0L));
        }
        calendar.doc().put("dateCreateDisplay", dateDisplay);
        // Hits without any highlight keep their description unchanged.
        if (calendar.getHighlight() != null && !calendar.getHighlight().isEmpty()) {
            List<HighlightItem> highlightContents = calendar.getHighlight().get("content");
            if (highlightContents == null || highlightContents.isEmpty()) {
                List<HighlightItem> highlightLocation = calendar.getHighlight().get("road");
                // The location is written as the description even when "road" itself has no
                // highlight.
                calendar.doc().put("description", location);
                if (highlightLocation != null && !highlightLocation.isEmpty()) {
                    calendar.getHighlight().put("description", highlightLocation);
                }
            } else {
                String content = calendar.doc().getAsString("content");
                List<HighlightItem> highlightContent = calendar.getHighlight().get("content");
                calendar.doc().put("description", content);
                if (highlightContent != null && !highlightContent.isEmpty()) {
                    calendar.getHighlight().put("description", highlightContent);
                }
            }
        }
        filterHits.add(calendar);
    }

    /**
     * "startDate" holds the task's due date; it is copied into "endDate" for display. A task whose
     * due date is missing or not positive is dropped, though its title may already be filled.
     */
    private void setCalendarTaskDate(List<HitDoc> filterHits, HitDoc calendar) {
        String dueDate = calendar.doc().getAsString("startDate");
        if (TextUtils.isEmpty(calendar.doc().getAsString(
                "title"))) {
            calendar.doc().put("title",
                    context.getResources().getString(R.string.no_title_label));
        }
        if (TextUtils.isEmpty(dueDate) || ConvertDataUtil.convertToLong(dueDate, 0L) <= 0) {
            DSLog.w("calendar task dueDate error: %s", dueDate);
        } else {
            calendar.doc().put("dateCreateDisplay", TimeUtils.changeNoteDateDisplay(context, dueDate));
            calendar.doc().put("endDate", dueDate);
            filterHits.add(calendar);
        }
    }

    /**
     * For each contact, "identifier" is set from contact_id; the rest runs only when the hit has
     * an explanation. The steps go in order: copy the name highlight to the title, fall back to
     * the display name, then to a matched field, then pick the description.
     */
    private void postContacts(TermsBucket item, String queryString) {
        item.hits().forEach(contact -> {
            Explanation explanation = contact.explanation();
            setContactIdentifier(contact);
            if (explanation != null) {
                if (!TextUtils.isEmpty(contact.doc().getAsString("title"))) {
                    Map<String, List<HighlightItem>> highlights = contact.getHighlight();
                    if (highlights != null && highlights.containsKey("name")) {
                        List<HighlightItem> nameHightLight = highlights.get("name");
                        if (nameHightLight != null && !nameHightLight.isEmpty()) {
                            highlights.put("title", nameHightLight);
                        }
                    }
                }
                // The display-name field only fills an empty title; a non-empty title is never
                // replaced.
                if (!TextUtils.isEmpty(contact.doc().getAsString("dispaly_name"))
                        && TextUtils.isEmpty(contact.doc().getAsString("title"))) {
                    contact.doc().put("title", contact.doc().getAsString("dispaly_name"));
                }
                if (TextUtils.isEmpty(contact.doc().getAsString("title"))) {
                    setContactTitle(contact, explanation);
                }
                // When the title or name matched, the description comes from another field via
                // hitContactsName; otherwise the matched field is chosen by query type.
                if (explanation.isHitMultiField("title") || explanation.isHitMultiField("name")) {
                    DSLog.d("Hit title or name");
                    hitContactsName(contact, explanation);
                } else {
                    setContactDescription(contact, explanation, queryString);
                }
            }
        });
    }

    /**
     * Scans the fields in a fixed order; the first field the explanation marks as hit goes to the
     * description through setFieldValue and ends the scan. Before that, the first non-empty field
     * seen is kept as a fallback, with all numbers for "phone" and only the first value otherwise.
     * Example: no hit and phones ["138-0000", "139-1111"] give "1380000 | 1391111".
     */
    private void hitContactsName(HitDoc contact, Explanation explanation) {
        if (contact == null || explanation == null) {
            return;
        }
        String key = null;
        String[] descriptions = null;
        for (String item : Arrays.asList("note", "phone",
                "nickname", "position", "company",
                "ims", "email", "address", "website")) {
            if (explanation.isHitMultiField(item)) {
                setFieldValue(contact, "description", item, explanation.getFieldHit(item));
                break;
            } else {
                String[] value = contact.doc().getStrings(item);
                if (key == null) {
                    if (value != null && value.length > 0 && !TextUtils.isEmpty(value[0])) {
                        if (item.equals("phone")) {
                            key = item;
                            descriptions = value;
                        } else {
                            key = item;
                            descriptions = new String[] {value[0]};
                        }
                    }
                }
            }
        }
        // The fallback applies only when setFieldValue wrote no description, for example when the
        // matched field had no usable highlight.
        if (key != null && TextUtils.isEmpty((contact.doc().getAsString("description")))) {
            contact.doc().put("description", String.join(" | ", descriptions).replace("-", ""));
            setDescriptionHighLight(contact, "description", key, descriptions);
        }
    }

    /**
     * The contact id replaces the engine identifier only when present; otherwise the identifier
     * stays as returned.
     */
    private void setContactIdentifier(HitDoc contact) {
        if (contact == null) {
            return;
        }
        if (!TextUtils.isEmpty(contact.doc().getAsString("contact_id"))) {
            contact.doc().put("identifier", contact.doc().getAsString("contact_id"));
        }
    }

    /**
     * Checks address, note, ims and website in that order and uses the first matched one as the
     * title; with none matched the title stays empty.
     */
    private void setContactTitle(HitDoc contact, Explanation explanation) {
        if (contact == null) {
            return;
        }
        if (explanation.isHitMultiField("address")) {
            setFieldValue(contact, "title", "address",
                    explanation.getFieldHit("address"));
        } else if (explanation.isHitMultiField("note")) {
            setFieldValue(contact, "title", "note",
                    explanation.getFieldHit("note"));
        } else if (explanation.isHitMultiField("ims")) {
            setFieldValue(contact, "title", "ims",
                    explanation.getFieldHit("ims"));
        } else if (explanation.isHitMultiField("website")) {
            setFieldValue(contact, "title", "website",
                    explanation.getFieldHit("website"));
        }
    }

    /**
     * A query made only of digits once spaces are removed, such as "138 0000", checks "phone"
     * first; any other query checks it last. An empty query does not match the digit pattern and
     * takes the text order.
     */
    private void setContactDescription(HitDoc contact, Explanation explanation, String queryString) {
        if (contact == null) {
            return;
        }
        List<String> numberList = Arrays.asList("phone", "note",
                "email", "ims", "nickname", "position",
                "company", "address", "website");
        List<String> stringList = Arrays.asList("nickname", "note",
                "email", "position", "company",
                "ims", "address", "website", "phone");
        if (queryString.replaceAll(" ", "").matches("[0-9]+")) {
            DSLog.d("Hit number");
            for (String item : numberList) {
                if (explanation.isHitMultiField(item)) {
                    setFieldValue(contact, "description", item, explanation.getFieldHit(item));
                    break;
                }
            }
        } else {
            DSLog.d("Hit text");
            for (String item : stringList) {
                if (explanation.isHitMultiField(item)) {
                    setFieldValue(contact, "description", item, explanation.getFieldHit(item));
                    break;
                }
            }
        }
    }

    private void setFieldValue(HitDoc contact, String title, String fieldKey, List<String> fieldValue) {
        if (contact == null || fieldKey == null || fieldValue == null) {
            return;
        }
        List<HitValue> hitValues = new ArrayList<>();
        String[] values = contact.doc().getStrings(fieldKey);
        List<String> contactsValues = new ArrayList<>();
        for (int index = 0; index < values.length; index++) {
            int count = 0;
            String value = values[index];
            for (int fIndex = 0; fIndex < fieldValue.size(); fIndex++) {
                if (TextUtils.isEmpty(fieldValue.get(fIndex))) {
                    continue;
                }
                if (value.contains(fieldValue.get(fIndex))) {
                    count += 1;
                }
            }
            if (count > 0) {
                if ("phone".equals(fieldKey)) {
                    contactsValues.add(value);
                } else {
                    hitValues.add(new HitValue(value, count));
                }
            }
        }
        if (!"phone".equals(fieldKey)) {
            // Sorting is descending by count; the sorted stream is stable, so equal counts keep
            // their stored order.
            contactsValues = hitValues.stream().sorted((value1, value2)
                    -> Float.compare(value2.getCount(), value1.getCount())).map(HitValue::getValue).collect(Collectors.toList());
        }
        if ("phone".equals(fieldKey) && !contactsValues.isEmpty()) {
            setDescriptionHighLight(contact, title, fieldKey, contactsValues.toArray(new String[0]));
        } else if (!contactsValues.isEmpty()) {
            contact.doc().put(title, contactsValues.get(0));
            setDescriptionHighLight(contact, title, fieldKey, new String[] {contactsValues.get(0)});
        } else if (values.length > 0) {
            contact.doc().put(title, values[0]);
            setDescriptionHighLight(contact, title, fieldKey, new String[] {values[0]});
        }
    }

    /**
     * Keeps the highlight items for fieldKey whose position matches a chosen stored value and
     * writes them under the target name. For phone into the description, each item is shifted by
     * the length of earlier highlighted numbers without dashes plus 3 for " | ". Example:
     * "138-0000" and "139-1111" give a second offset of 3 + 7 = 10 in "1380000 | 1391111".
     */
    private void setDescriptionHighLight(HitDoc contact, String title, String fieldKey, String[] values) {
        if (contact == null || fieldKey == null || values == null || values.length < 1
                || contact.getHighlight() == null || contact.getHighlight().isEmpty()) {
            return;
        }
        List<HighlightItem> highlightItems = contact.getHighlight().get(fieldKey);
        if (highlightItems == null || highlightItems.isEmpty()) {
            return;
        }
        String[] descriptions = contact.doc().getStrings(fieldKey);
        List<HighlightItem> resultHighlightItems = new ArrayList<>();
        int offest = 0;
        List<String> subDesLists = new ArrayList<>();
        for (int index = 0; index < descriptions.length; index++) {
            boolean hasHighlight = false;
            // Phone considers every stored number; other fields consider only entries equal to the
            // single chosen value.
            if (fieldKey.equals("phone") || values[0].equals(descriptions[index])) {
                for (HighlightItem hightItem : highlightItems) {
                    if (hightItem.getPosition() == index) {
                        // Dash removal comes before the shift, because the shift is measured in
                        // the dash-free joined text.
                        getPhoneOffest(hightItem, descriptions[index], fieldKey);
                        hightItem.setStartOffset(hightItem.getStartOffset() + offest);
                        hightItem.setEndOffset(hightItem.getEndOffset() + offest);
                        resultHighlightItems.add(hightItem);
                        hasHighlight = true;
                    }
                }
                if (hasHighlight && "description".equals(title) && fieldKey.equals("phone")) {
                    offest += 3;
                    offest += descriptions[index].replace("-", "").length();
                    subDesLists.add(descriptions[index].replace("-", ""));
                }
            }
        }
        if (!resultHighlightItems.isEmpty()) {
            contact.getHighlight().put(title, resultHighlightItems);
        }
        // For phone the target always becomes the dash-free join of the highlighted numbers only,
        // replacing any text written earlier.
        if (fieldKey.equals("phone")) {
            contact.doc().put(title, String.join(" | ", subDesLists));
        }
    }

    /**
     * Converts offsets measured in the stored, dashed number into offsets in the dash-free text by
     * subtracting the dashes before each offset. Example: "138-0000-1111" with start 4 and end 8
     * for "0000" becomes 3 and 7 in "13800001111". Offsets of -1 are left unchanged.
     */
    private void getPhoneOffest(HighlightItem item, String phone, String fieldKey) {
        if (item == null || phone == null || !"phone".equals(fieldKey)) {
            return;
        }
        if (item.getStartOffset() == -1 || item.getEndOffset() == -1) {
            return;
        }
        String textBeforeStart = phone.substring(0, item.getStartOffset());
        int startDifference = textBeforeStart.length() - textBeforeStart.replace("-", "").length();
        item.setStartOffset(item.getStartOffset() - startDifference);
        String textBeforeEnd = phone.substring(0, item.getEndOffset());
        int endDifference = textBeforeEnd.length() - textBeforeEnd.replace("-", "").length();
        item.setEndOffset(item.getEndOffset() - endDifference);
    }

    /**
     * 相册索引融合检索扩展语义召回query
     *
     * @param searchRequest 检索请求
     */
    private void appendPhotoSemanticQuery(SearchRequest searchRequest) {
        // An empty query leaves the request's query untouched.
        if (TextUtils.isEmpty(searchRequest.queryString())) {
            return;
        }
        // Searchable fields come from the form of the first index, which the caller has already
        // checked is the photos index.
        List<String> fields = searchSession.getIndexForm(searchRequest.index().get(0))
                .stream().filter(IndexForm::isSearch)
                .map(IndexForm::getIndexFieldName).collect(Collectors.toList());
        // Trimming before the whitespace split keeps a leading space from producing an empty first
        // term; "Red  Car" yields ["red", "car"].
        String[] subQueryString = searchRequest.queryString().toLowerCase(Locale.ROOT).trim().split("\\s+");
        // Either should clause can match: a multimodal rescore query on the raw query string, or a
        // constant-score filter boosted to 2 that matches the terms on the searchable fields.
        Query query = Query.of(queryMust -> queryMust.bool(bool -> bool.should(shouldQuery -> shouldQuery.multimodal(
                        multimodalQuery -> multimodalQuery.queryString(searchRequest.queryString())
                                .type("globalRescore").parseWhat(true).parseWhen(true).parseWho(true)
                                .parseVector(true).parseWhere(true)))
                .should(defaultQuery -> defaultQuery.constantScore(defaultConstantScoreBuilder
                        -> defaultConstantScoreBuilder.filter(defaultFilterBuilder
                                -> defaultFilterBuilder.bool(defaultBoolBuilder -> {
                                    for (String term : subQueryString) {
                                        // Each term becomes a must clause under the And operator
                                        // and a should clause otherwise, so And requires every
                                        // term to match.
                                        if (searchRequest.defaultOperator() == Operator.And) {
                                            defaultBoolBuilder.must(defaultMustSubQueryBuilder
                                                    -> defaultMustSubQueryBuilder.defaults(defaultQueryBuilder
                                                            -> defaultQueryBuilder.query(term).fields(fields)));
                                        } else {
                                            defaultBoolBuilder.should(defaultShouldSubQueryBuilder
                                                    -> defaultShouldSubQueryBuilder.defaults(defaultQueryBuilder
                                                            -> defaultQueryBuilder.query(term).fields(fields)));
                                        }
                                    }
                                    defaultBoolBuilder.queryName("default");
                                    return defaultBoolBuilder;
                                }))
                        .boost(2.0f).queryName("default")))));
        // The new query replaces whatever query the request carried before.
        searchRequest.setQuery(query);
    }

    /**
     * 匹配通讯录字段的值，取命中次数高的值
     */
    private class HitValue {
        /**
         * 匹配的通讯录字段值
         */
        private String value;

        /**
         * 命中次数
         */
        private int count;

        /**
         * 获取命中值
         *
         * @return String value
         */
        public String getValue() {
            return value;
        }

        /**
         * 获取命中次数
         *
         * @return hits count
         */
        public int getCount() {
            return count;
        }

        /**
         * Created only in setFieldValue for non-phone values with at least one matched term; count
         * is the sort key there.
         */
        private HitValue(String value, int count) {
            this.value = value;
            this.count = count;
        }
    }
}
