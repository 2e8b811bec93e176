/*
 * Exposes app-service entries of a search index to other apps through the ContentProvider
 * interface, and lets callers with an allowed signing digest push configuration updates through
 * call(). query, insert, update and delete first check the calling package against an allow list,
 * then send a request for the "com.hihonor.searchservice.appservice" index to the
 * SearchServiceCore taken from the current ComponentContainer. Entry ids are stored with the
 * caller's package and a hyphen in front and have that prefix removed on read. Outcomes are
 * reported as status codes: 0 success, -1 failure, -2 no permission, -3 invalid item.
 */
package com.hihonor.searchservice.server.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.AppServiceItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.SearchService;
import com.hihonor.searchservice.server.controller.cloudsync.config.AndroidSynonymConfig;
import com.hihonor.searchservice.server.controller.cloudsync.config.AppKeywordsConfig;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.server.controller.cloudsync.config.InstructAllowListConfig;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.controller.tasker.util.SearchableInfoUtils;
import com.hihonor.searchservice.server.util.SignatureUtil;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * provider for app
 */
public class SearchServiceProvider extends ContentProvider {
    public static final String PROVIDER_AUTHORITY = "com.hihonor.searchservice.SearchServiceProvider";
    private static final String TAG = "SearchServiceProvider";
    /**
     * Signature digests compared against SignatureUtil.getSignatureMd5 output in checkPermission;
     * only call() relies on them.
     */
    private static final String TOOLS_MD5 = "82dcd0c47d23701fa1488efa55544a10";
    private static final String SEARCH_MD5 = "1e205ab8dc7992cc52017a344f06bc94";
    private static final String METHOD_UPDATE_CONFIG = "updateSearchConfig";
    private static final String RESULT = "result";
    private static final int CODE_OPERATE_SUCCESS = 0;
    private static final int CODE_OPERATE_FAIL = -1;
    private static final int CODE_NO_PERMISSION = -2;
    private static final int CODE_ITEM_INVALID = -3;
    /**
     * Allow list for call(); a package whose signature digest is in this list may update
     * configuration, independent of the package allow list used by the CRUD methods.
     */
    private final List<String> md5WhiteList = new ArrayList<>(List.of(SEARCH_MD5, TOOLS_MD5));
    /**
     * Built lazily by getClientInfo and then reused for every later request on this provider
     * instance.
     */
    private ClientInfo mClientInfo;

    @Override
    public boolean onCreate() {
        return init();
    }

    private boolean init() {
        // The application context is handed to EnvUtil before startup so that code started by
        // SearchService.STARTUP can reach it.
        Context context = getContext().getApplicationContext();
        EnvUtil.getInstance().setContext(context);
        SearchService.STARTUP.start();
        DSLog.it(TAG, "init SearchServiceProvider");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri; callers receive an empty string.
        return "";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
        String callingPkg = getCallingPackage();
        // Callers not on the allow list get a null cursor, the same as for a bad selection or a
        // failed search.
        if (!checkWhiteList(callingPkg)) {
            return null;
        }
        if (TextUtils.isEmpty(selection)) {
            DSLog.et(TAG, "query selection is null");
            return null;
        }
        if (selectionArgs == null || selectionArgs.length == 0) {
            DSLog.et(TAG, "selectionArgs is empty");
            return null;
        }
        // Only the first selection argument is used; any further arguments are ignored.
        String queryId = selectionArgs[0];
        // An "identifier" lookup must use the stored form of the id, so "abc" from caller com.x
        // becomes "com.x-abc"; other fields are matched with the raw value.
        if (TextUtils.equals("identifier", selection)) {
            queryId = getIndexId(callingPkg, queryId);
        }
        // The query also requires pkgname to equal the caller, so a match on the selection field
        // alone is not enough.
        Query query = getQuery(selection, queryId, callingPkg);
        SearchRequest queryRequest = SearchRequest.of(builder -> builder
            .index(Arrays.asList("com.hihonor.searchservice.appservice"))
            .query(query)
            .size(
                10000));
        SearchResponse response = getSearchServiceCore().search(getClientInfo(), queryRequest);
        if (response == null) {
            return null;
        }
        if (response.successful()) {
            // hitDocsToCursor drops hits whose identifier lacks the caller prefix and strips it
            // from the rest.
            return hitDocsToCursor(callingPkg, response.hits());
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String callingPkg = getCallingPackage();
        if (!checkWhiteList(callingPkg)) {
            return ContentUris.withAppendedId(uri, CODE_NO_PERMISSION);
        }
        SearchServiceCore searchServiceCore = getSearchServiceCore();
        DSLog.it(TAG, "insert call from: " + callingPkg);
        Map<String, String> map = contentValuesToMap(values);
        // The caller's own id comes from the "searchServiceId" value; checkDataValid rejects it
        // when empty or longer than 50 characters.
        String id = map.get("searchServiceId");
        if (!checkDataValid(id, map)) {
            return ContentUris.withAppendedId(uri, CODE_ITEM_INVALID);
        }
        String realIndexId = getIndexId(callingPkg, id);
        // The item is built with a context for the caller's package when one can be created,
        // falling back to this provider's context.
        Optional<AppServiceItem> item = SearchableInfoUtils.createAppServiceItem(
            getContextByPackage(callingPkg), realIndexId, callingPkg, map,
            IndexSchemaType.APP_SERVICE_API.getSchemaType());
        List<IndexData> itemList = new ArrayList<>();
        // If no item could be created the list stays empty and the empty list is still passed to
        // insert.
        item.ifPresent(itemList::add);
        Response response = searchServiceCore.insert(getClientInfo(), "com.hihonor.searchservice.appservice", itemList);
        DSLog.dt(TAG, "insert response: " + response.toJson());
        // Success or failure of the insert is turned into 0 or -1 by getOperateResult.
        return ContentUris.withAppendedId(uri, getOperateResult(response));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String callingPkg = getCallingPackage();
        if (!checkWhiteList(callingPkg)) {
            return CODE_NO_PERMISSION;
        }
        // A null array fails with -1, but an empty array falls through and reports success without
        // deleting anything.
        if (selectionArgs == null) {
            DSLog.et(TAG, "delete selection is null: selectionArgs");
            return CODE_OPERATE_FAIL;
        }
        // Each id is deleted by its own query; empty ids are skipped and individual responses are
        // only logged, so the method returns 0 regardless of their outcome.
        Arrays.stream(selectionArgs).forEach(id -> {
            if (TextUtils.isEmpty(id)) {
                return;
            }
            DSLog.dt(TAG, "delete indexId = " + id);
            Query query;
            String packageName = getContext().getPackageName();
            // This service's own package, or an argument equal to the caller's package name,
            // deletes every app-service entry of that package; otherwise only the single prefixed
            // identifier owned by the caller is removed.
            if (TextUtils.equals(callingPkg, packageName) || TextUtils.equals(callingPkg, id)) {
                query = getDeleteQuery(id);
            } else {
                query = getQuery("identifier", getIndexId(callingPkg, id), callingPkg);
            }
            Response response = getSearchServiceCore().deleteByQuery(getClientInfo(),
                "com.hihonor.searchservice.appservice", query);
            DSLog.dt(TAG, "delete response: " + response.toJson());
        });
        return CODE_OPERATE_SUCCESS;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String callingPkg = getCallingPackage();
        if (!checkWhiteList(callingPkg)) {
            return CODE_NO_PERMISSION;
        }
        DSLog.it(TAG, "update call from: " + callingPkg);
        // Update follows the same validation and item building as insert, but returns the status
        // code directly instead of a Uri.
        Map<String, String> map = contentValuesToMap(values);
        String id = map.get("searchServiceId");
        if (!checkDataValid(id, map)) {
            return CODE_ITEM_INVALID;
        }
        String realIndexId = getIndexId(callingPkg, id);
        Optional<AppServiceItem> item = SearchableInfoUtils.createAppServiceItem(
            getContextByPackage(callingPkg), realIndexId, callingPkg, map,
            IndexSchemaType.APP_SERVICE_API.getSchemaType());
        List<IndexData> itemList = new ArrayList<>();
        item.ifPresent(itemList::add);
        Response response =
            getSearchServiceCore().update(getClientInfo(), "com.hihonor.searchservice.appservice", itemList, true);
        DSLog.dt(TAG, "update response: " + response.toJson());
        return getOperateResult(response);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // lets callers with a trusted signature update the search configuration
        Bundle bundle = new Bundle();
        // The signature check runs before the method name is looked at, so unknown methods from
        // unsigned callers also get -2 instead of reaching super.call.
        if (!checkPermission(getCallingPackage())) {
            bundle.putInt(RESULT, CODE_NO_PERMISSION);
            DSLog.dt(TAG, "no has permission: " + getCallingPackage());
            return bundle;
        }
        if (TextUtils.equals(METHOD_UPDATE_CONFIG, method)) {
            try {
                // An empty argument returns an empty bundle with no "result" key at all.
                if (TextUtils.isEmpty(arg)) {
                    return bundle;
                }
                // Each top-level key is optional; when neither is present the call still reports
                // success.
                JsonObject json = JsonParser.parseString(arg).getAsJsonObject();
                if (json.has("instructAppList")) {
                    JsonArray appArray = json.getAsJsonArray("instructAppList");
                    // The "instructAppList" array is read as package names and replaces the
                    // instruct allow list that checkWhiteList consults through ConfigManager.
                    List<String> whiteList = GsonEx.getGson()
                        .fromJson(appArray, new TypeToken<List<String>>() {
                        }.getType());
                    DSLog.dt(TAG, "update white list: " + whiteList);
                    InstructAllowListConfig.getInstance().updateConfigFromApi(whiteList);
                }
                if (json.has("preInstalledAppList")) {
                    JsonArray synonymArray = json.getAsJsonArray("preInstalledAppList");
                    JsonObject synonymJson = new JsonObject();
                    JsonObject keywordsJson = new JsonObject();
                    for (JsonElement element : synonymArray) {
                        JsonObject appInfo = element.getAsJsonObject();
                        // App names become map keys in lower case, e.g. "Camera" and "camera"
                        // share a key and the later entry wins; a missing appName throws and the
                        // whole call reports -1.
                        String appName = appInfo.get("appName").getAsString().toLowerCase(
                            Locale.ROOT);
                        // "recallKeyword" feeds the synonym config and "recallKeywordV2" feeds the
                        // keywords config; an app may supply either, both or neither.
                        if (appInfo.has("recallKeyword")) {
                            synonymJson.add(appName, appInfo.getAsJsonArray("recallKeyword"));
                        }
                        if (appInfo.has("recallKeywordV2")) {
                            keywordsJson.add(appName, appInfo.getAsJsonArray("recallKeywordV2"));
                        }
                    }
                    // Synonym and keyword maps are handled separately, so an empty one is skipped
                    // and logged while the other can still be applied.
                    Map<String, String[]> synonymMap = GsonEx.getGson()
                        .fromJson(synonymJson, new TypeToken<Map<String, String[]>>() {
                        }.getType());
                    if (synonymMap == null || synonymMap.isEmpty()) {
                        DSLog.dt(TAG, "no synonym data update: " + synonymJson);
                    } else {
                        DSLog.dt(TAG, "update synonym list: " + synonymJson);
                        // A JSON null array under an app name would leave a null value in the map;
                        // it is swapped for an empty array before the config is updated.
                        fillInvalidData(synonymMap, key -> new String[0]);
                        AndroidSynonymConfig.getInstance().updateConfigFromApi(synonymMap);
                    }
                    Map<String, List<String>> keywordMap = GsonEx.getGson()
                        .fromJson(keywordsJson, new TypeToken<Map<String, List<String>>>() {
                        }.getType());
                    if (keywordMap == null || keywordMap.isEmpty()) {
                        DSLog.dt(TAG, "no keywords data update: " + keywordsJson);
                    } else {
                        DSLog.dt(TAG, "update keywords list: " + keywordsJson);
                        fillInvalidData(keywordMap, key -> new ArrayList<>());
                        AppKeywordsConfig.getInstance().updateConfigFromApi(keywordMap);
                    }
                }
                bundle.putInt(RESULT, CODE_OPERATE_SUCCESS);
            } catch (IllegalStateException | JsonSyntaxException | ClassCastException e) {
                bundle.putInt(RESULT, CODE_OPERATE_FAIL);
                DSLog.et(TAG, "call method exception: " + e.getMessage());
            }
            return bundle;
        }
        DSLog.et(TAG, "method is not exist");
        // Any other method name is passed to the ContentProvider default handling.
        return super.call(method, arg, extras);
    }

    public ClientInfo getClientInfo() {
        if (mClientInfo == null) {
            // The user id comes from the Binder calling uid of whichever request first reaches
            // this method, since the result is stored in mClientInfo.
            int callerUid = Binder.getCallingUid();
            mClientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice",
                UserUtils.getBinderUserId(callerUid));
        }
        return mClientInfo;
    }

    private boolean checkWhiteList(String packageName) {
        // This service's own package is always allowed; every other package needs an entry in the
        // instruct allow list kept by ConfigManager.
        if (TextUtils.equals(packageName, getContext().getPackageName())) {
            return true;
        }
        return ConfigManager.getInstance().checkInstructWhiteList(packageName);
    }

    private boolean checkPermission(String packageName) {
        String md5 = SignatureUtil.getSignatureMd5(packageName);
        return md5WhiteList.contains(md5);
    }

    private SearchServiceCore getSearchServiceCore() {
        // The core component is looked up on every call rather than held in a field.
        ComponentContainer container = ComponentContainer.getCurrent();
        return container.getComponent(SearchServiceCore.class);
    }

    /**
     * Builds a bool query whose two term clauses must both match: the given field equals the value
     * and pkgname equals the package.
     */
    private Query getQuery(String field, String keywords, String packageName) {
        return Query.of(builder -> builder.bool(boolBuilder -> boolBuilder.must(
            clause -> clause.term(term -> term.field(field).value(keywords))).must(
            clause -> clause.term(term -> term.field("pkgname").value(
                packageName)))));
    }

    /**
     * Matches every document of a package whose contentType is the app-service schema type, with
     * no id restriction.
     */
    private Query getDeleteQuery(String packageName) {
        return Query.of(builder -> builder.bool(boolBuilder -> boolBuilder.must(
            clause -> clause.term(term -> term.field("pkgname").value(packageName))).must(
            clause -> clause.term(term -> term.field("contentType").value(
                IndexSchemaType.APP_SERVICE_API.getSchemaType())))));
    }

    /**
     * Columns returned to callers; values are read from the hit document by the same names, and
     * identifier is shown without the caller prefix.
     */
    private Cursor hitDocsToCursor(String packageName, List<HitDoc> docs) {
        String[] columns = {"identifier", "title",
            "description", "service_type",
            "is_visible"};
        MatrixCursor cursor = new MatrixCursor(columns);
        docs.forEach(doc -> {
            IndexData data = doc.doc();
            // A hit without an identifier would throw here; identifiers not starting with
            // "<package>-" are skipped, so a caller never sees another package's ids.
            String indexId = data.get("identifier").toString();
            if (!checkoutIndexId(packageName, indexId)) {
                return;
            }
            // For package com.x, stored id "com.x-abc" appears in the cursor as "abc".
            cursor.addRow(
                new Object[] {getSourceIndexId(packageName, indexId), data.get("title"),
                    data.get("description"), data.get("service_type"),
                    data.get("is_visible")});
        });
        // The logged count is of all hits, including any skipped by the prefix check.
        DSLog.it(TAG, "query docs size: " + docs.size());
        return cursor;
    }

    private Context getContextByPackage(String packageName) {
        Context context;
        try {
            // Flag 0 requests a plain package context; it lets item creation use the caller's own
            // resources.
            context = getContext().createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DSLog.et(TAG, "package " + packageName + " not found");
            context = getContext();
        }
        return context;
    }

    /**
     * Stored id form: package, hyphen, caller id; e.g. "com.x" and "abc" give "com.x-abc".
     */
    private String getIndexId(String pgkName, String id) {
        return pgkName + "-" + id;
    }

    private String getSourceIndexId(String pgkName, String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        // Every occurrence of the prefix is removed, not only the leading one; e.g.
        // "com.x-com.x-a" becomes "a".
        return id.replace(pgkName + "-", "");
    }

    private boolean checkoutIndexId(String pgkName, String id) {
        // True only when the id begins with the package followed by a hyphen, so "com.xy-1" does
        // not count as belonging to "com.x".
        return id.startsWith(pgkName + "-");
    }

    private int getOperateResult(Response response) {
        // A null response is treated as failure.
        if (response != null && response.successful()) {
            return CODE_OPERATE_SUCCESS;
        }
        return CODE_OPERATE_FAIL;
    }

    private Map<String, String> contentValuesToMap(ContentValues contentValues) {
        Map<String, String> map = new HashMap<>();
        // Null values become an empty map, which then fails checkDataValid because no id is
        // present.
        if (contentValues == null) {
            return map;
        }
        for (String key : contentValues.keySet()) {
            // Every value is converted to its String form; a null value stays null in the map.
            map.put(key, contentValues.getAsString(key));
        }
        return map;
    }

    private boolean checkDataValid(String id, Map<String, String> item) {
        // The 50-character limit applies to the caller's id before the package prefix is added.
        if (TextUtils.isEmpty(id) || id.length() > 50
            || !SearchableInfoUtils.checkoutDataValid(getContext(), item)) {
            DSLog.it(TAG, "id is null or data invalid: " + id + " ," + item);
            return false;
        }
        return true;
    }

    // replaces null values with an empty default
    private <K, V> void fillInvalidData(Map<K, V> map, Function<K, V> defaultValue) {
        // computeIfAbsent also fires for keys present with a null value, so only those entries
        // change.
        map.forEach((key, value) -> map.computeIfAbsent(key, defaultValue));
    }
}
