/*
 * Turns searchable metadata published by installed apps into app-service index entries.
 * SearchManager supplies the global-search SearchableInfo list. Each entry is wrapped in
 * SearchableInfoWrap, which opens a package context for the owning app and reads a list of string
 * maps, either through SearchableInfoEx or through a reflected method depending on the system
 * level. Each map must pass a package white list and checkoutDataValid before it is built into an
 * AppServiceItem. Its text fields may be resource references resolved against that app's
 * resources, its icon becomes Base64 PNG text and its launch target becomes an intent URI.
 * Rejected maps are logged and dropped.
 */
package com.hihonor.searchservice.server.controller.tasker.util;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.hihonor.android.app.SearchableInfoEx;
import com.hihonor.android.os.Build;
import com.hihonor.searchservice.common.transport.AppServiceItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.util.ObjectUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.server.util.SystemPropertiesExUtils;
import com.hihonor.smartsearch.dev.index.IndexData;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Searchable info utils, which get information by using searchable info.
 */
public final class SearchableInfoUtils {
    /**
     * key action.
     */
    public static final String KEY_ACTION = "searchServiceAction";

    /**
     * key activity.
     */
    public static final String KEY_ACTIVITY = "searchServiceActivity";

    /**
     * key icon.
     */
    public static final String KEY_ICON = "searchServiceIcon";

    /**
     * key keywords.
     */
    public static final String KEY_KEYWORDS = "searchServiceKeywords";
    /**
     * Map key whose value is a "|"-separated list of format arguments, used when the keywords
     * value names a string resource; see getString.
     */
    public static final String KEY_KEYWORDS_PLACEHOLDER = "searchServiceKeywordsPlaceholder";

    /**
     * key title.
     */
    public static final String KEY_TITLE = "searchServiceTitle";
    /**
     * Format arguments for the title resource, split on "|" like the keywords placeholder.
     */
    public static final String KEY_TITLE_PLACEHOLDER = "searchServiceTitlePlaceholder";

    /**
     * key description.
     */
    public static final String KEY_DES = "searchServiceDes";
    /**
     * Format arguments for the description resource, split on "|" like the keywords placeholder.
     */
    public static final String KEY_DES_PLACEHOLDER = "searchServiceDesPlaceholder";

    /**
     * key search service app name.
     */
    public static final String KEY_APP_NAME = "searchServiceAppName";

    /**
     * key intent data.
     */
    public static final String KEY_INTENT_DATA = "searchServiceIntentData";

    /**
     * key system property name that has to be true.
     */
    public static final String KEY_SYSTEM_PROPERTIES = "searchServiceSystemProKeyBoolean";

    /**
     * key default value for the system property.
     */
    public static final String KEY_SYSTEM_PROPERTIES_DEFAULT = "searchServiceSystemProKeyBooleanDef";

    /**
     * key provider.
     */
    public static final String KEY_PROVIDER = "searchServiceProvider";

    /**
     * serviceType.
     */
    public static final String KEY_SERVICE_TYPE = "serviceType";

    /**
     * title and icon character max.
     */
    public static final int CHARACTER_MAX_50 = 50;

    /**
     * description, keywords and intent data character max.
     */
    private static final int CHARACTER_MAX_200 = 200;

    /**
     * activity and action character max.
     */
    private static final int CHARACTER_MAX_100 = 100;

    /**
     * service type max length.
     */
    public static final int CHARACTER_MAX_1 = 1;

    /**
     * String.split takes a regular expression, so the pipe is escaped; an unescaped "|" matches
     * the empty string and would split between every character.
     */
    private static final String PROVIDER_REGEX_SPLIT = "\\|";

    private static final String TAG = "SearchableInfoUtils";

    /**
     * Intent extra key under which getUrl stores the raw intent data value.
     */
    private static final String TARGET_NAME = "targetname";

    private SearchableInfoUtils() {
    }

    /**
     * Converts every searchable taking part in global search through getSearchableItems. An empty
     * list comes back when the search service is not a SearchManager or reports no searchables.
     */
    public static List<IndexData> getAllSearchableInfoItem(Context context) {
        if (!(context.getSystemService(Context.SEARCH_SERVICE) instanceof SearchManager)) {
            return Collections.emptyList();
        }
        SearchManager sm = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        List<SearchableInfo> infos = sm.getSearchablesInGlobalSearch();
        if (infos == null || infos.isEmpty()) {
            return Collections.emptyList();
        }
        return getSearchableItems(context, infos);
    }

    /**
     * get searchable info.
     *
     * @param context
     * @param appPckName app package name
     * @return searchable info
     */
    public static List<SearchableInfo> getSearchableInfo(Context context, String appPckName) {
        // Blocks the calling thread for 1.5 seconds before querying. An interruption is only
        // logged, and the query still runs.
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            DSLog.it(TAG, "SearchableInfo list get sleep exception: " + e.getMessage());
        }
        List<SearchableInfo> list = new ArrayList<>();
        // The type check uses the application context's service, but the service is then fetched
        // from the passed context. A searchable is kept when its search activity's package equals
        // appPckName, so the list is empty when none match or when the service is unavailable.
        if (context.getApplicationContext().getSystemService(Context.SEARCH_SERVICE) instanceof SearchManager) {
            SearchManager sm = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
            List<SearchableInfo> infos = sm.getSearchablesInGlobalSearch();
            for (SearchableInfo searchableInfo : infos) {
                if (TextUtils.equals(searchableInfo.getSearchActivity().getPackageName(), appPckName)) {
                    list.add(searchableInfo);
                    DSLog.it(TAG, "searchableInfo list add success " + appPckName);
                }
            }
            return list;
        } else {
            DSLog.it(TAG, "SearchableInfo list is empty");
            return list;
        }
    }

    /**
     * Flattens the items of every searchable into one list, skipping searchables that yield null
     * or nothing. For null or empty input the shared immutable empty list is returned instead of a
     * new list.
     */
    public static List<IndexData> getSearchableItems(Context context, List<SearchableInfo> searchableInfo) {
        List<IndexData> appServiceItems = new ArrayList<>();
        if (searchableInfo == null || searchableInfo.isEmpty()) {
            return Collections.emptyList();
        }
        searchableInfo.stream().forEach(searchable -> {
            List<AppServiceItem> appServiceItem = createAppServiceItem(context, searchable);
            if (appServiceItem != null && !appServiceItem.isEmpty()) {
                appServiceItems.addAll(appServiceItem);
            }
        });
        return appServiceItems;
    }

    public static List<AppServiceItem> createAppServiceItem(Context context, SearchableInfo searchableInfo) {
        // The wrapper opens the owning app's package context, so resource references in its
        // metadata resolve against that app rather than this service.
        final SearchableInfoWrap wrap = new SearchableInfoWrap(context, searchableInfo);
        return wrap.getAppServiceItems();
    }

    /**
     * Builds one item from a single metadata map. An empty Optional comes back when the package
     * fails the ConfigManager white list or the map fails checkoutDataValid. Icon and keywords are
     * set only when they resolve, and a missing app name falls back to CommonSupportUtils.
     */
    public static Optional<AppServiceItem> createAppServiceItem(Context context, String identifier, String pkgName,
        Map<String, String> item, String contentType) {
        Optional<AppServiceItem> result = Optional.empty();
        if (!ConfigManager.getInstance().checkInstructWhiteList(pkgName)) {
            DSLog.et(TAG, pkgName + " not in white list");
            return result;
        }
        if (!checkoutDataValid(context, item)) {
            DSLog.et(TAG, "app service item is invalid: " + item);
            return result;
        }
        AppServiceItem appServiceItem = new AppServiceItem();
        String title = item.getOrDefault(KEY_TITLE, "");
        String titlePlace = item.getOrDefault(KEY_TITLE_PLACEHOLDER, "");
        // The title is resolved and then shortened when it is over CHARACTER_MAX_50. By contrast,
        // activity, action, intent data and icon that are over their limits reject the whole map
        // in contentInvalid.
        appServiceItem.setTitle(getAssignedLength(getString(context, title, titlePlace), CHARACTER_MAX_50));
        String description = item.getOrDefault(KEY_DES, "");
        String descriptionPlace = item.getOrDefault(KEY_DES_PLACEHOLDER, "");
        appServiceItem.setDescription(getAssignedLength(
            getString(context, description, descriptionPlace), CHARACTER_MAX_200));
        String intentData = item.getOrDefault(KEY_INTENT_DATA, "");
        String action = item.getOrDefault(KEY_ACTION, "");
        appServiceItem.setPkgName(pkgName);
        String activity = item.getOrDefault(KEY_ACTIVITY, "");
        // Activity, action and intent data are not resolved as resources; they go into the intent
        // URI as given.
        String url = getUrl(pkgName, activity, action, intentData);
        appServiceItem.setUrl(url);

        final String iconHint = item.getOrDefault(KEY_ICON, "");
        // The hint is resolved against context, which for wrapped searchables is the app's package
        // context. Any failure leaves the thumbnail unset.
        getSearchServiceIcon(context, iconHint).ifPresent(encodedIcon -> appServiceItem.setThumbnailData(encodedIcon));

        final String keywords = item.getOrDefault(KEY_KEYWORDS, "");
        final String keywordsPlace = item.getOrDefault(KEY_KEYWORDS_PLACEHOLDER, "");
        getKeywords(context, getString(context, keywords, keywordsPlace))
            .ifPresent(keywordArray -> appServiceItem.setKeywords(keywordArray));

        String searchServiceAppName = item.getOrDefault(KEY_APP_NAME, "");
        // An explicit app name may itself be a resource reference but takes no placeholder
        // arguments. Without one, the name is looked up for pkgName.
        if (TextUtils.isEmpty(searchServiceAppName)) {
            searchServiceAppName = CommonSupportUtils.getOemNameFromAppRes(context, pkgName);
        } else {
            searchServiceAppName = getString(context, searchServiceAppName);
        }
        appServiceItem.setAppName(searchServiceAppName);
        appServiceItem.setIdentifier(identifier);
        appServiceItem.setDomain("com.hihonor.searchservice.appservice");
        // contentInvalid already limits a non-empty serviceType to "0" or "1". The default "1"
        // applies only when the key is absent; a key present with an empty value stays empty.
        String serviceType = item.getOrDefault(KEY_SERVICE_TYPE, "1");
        appServiceItem.setServiceType(serviceType);
        appServiceItem.setContentType(contentType);

        return Optional.of(appServiceItem);
    }

    /**
     * get url.
     *
     * @param packageName packageName
     * @param activity activity
     * @param action action
     * @param intentData intentData
     * @return url
     */
    public static String getUrl(String packageName, String activity, String action, String intentData) {
        // Builds an explicit intent for packageName/activity and sets the action only when it is
        // non-empty. intentData is carried as the targetname extra, and the intent is serialized
        // in the intent: scheme, so Intent.parseUri with URI_INTENT_SCHEME can rebuild the same
        // intent from the string.
        ComponentName componentName = new ComponentName(packageName, activity);
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        intent.setPackage(packageName);
        intent.setComponent(componentName);
        intent.putExtra(TARGET_NAME, intentData);
        return intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    /**
     * Returns the resolved string when content is an "@<digits>" reference and context is
     * non-null, formatting it with arg when arguments are given. In every other case the original
     * content comes back unchanged, e.g. "plain text" stays "plain text". That includes a missing
     * resource and a format that needs more arguments than were supplied.
     */
    private static String getResContentById(Context context, String content, Object... arg) {
        int resId = getResourceId(content);
        if (resId == 0 || context == null) {
            return content;
        }
        try {
            if (arg != null && arg.length > 0) {
                return context.getString(resId, arg);
            } else {
                return context.getString(resId);
            }
        } catch (Resources.NotFoundException ex) {
            DSLog.it(TAG, resId + " not found: " + ex.getMessage());
        } catch (MissingFormatArgumentException e) {
            DSLog.it(TAG, "placeholder is error: " + e.getMessage());
        }
        return content;
    }

    private static int getResourceId(String content) {
        int resId = 0;
        if (!TextUtils.isEmpty(content) && content.contains("@")) {
            String scrId = content.replace("@", "");
            // A value containing "@" is read as a numeric resource id after every "@" is removed,
            // e.g. "@2131230720" gives 2131230720; any other non-digit text is not a number and
            // yields 0. Text without "@" yields 0, meaning "not a resource".
            try {
                resId = Integer.valueOf(scrId);
            } catch (NumberFormatException e) {
                resId = 0;
            }
        }
        return resId;
    }

    /**
     * Returns the icon as Base64-encoded PNG text. The result is empty when the hint is empty or
     * does not resolve to a BitmapDrawable, e.g. a vector drawable.
     */
    public static Optional<String> getSearchServiceIcon(Context context, String iconHint) {
        if (!TextUtils.isEmpty(iconHint)) {
            Optional<BitmapDrawable> bitmapDrawable = getDrawable(context, iconHint);
            if (bitmapDrawable.isPresent()) {
                Bitmap bitmap = bitmapDrawable.get().getBitmap();
                return Optional.ofNullable(bitmapToBase64(bitmap).get());
            }
        }
        return Optional.empty();
    }

    /**
     * Accepts either an "@<digits>" id or a plain name. A plain name such as "ic_scan" is looked
     * up as drawable/ic_scan in context's own package. A resolved drawable that is not a
     * BitmapDrawable yields empty.
     */
    private static Optional<BitmapDrawable> getDrawable(Context context, String searchServiceIcon) {
        if (context == null) {
            DSLog.it(TAG, "target context is null");
            return Optional.empty();
        }
        Resources resources = context.getResources();
        int resId = getResourceId(searchServiceIcon);
        if (resId == 0) {
            resId = resources.getIdentifier(searchServiceIcon, "drawable", context.getPackageName());
        }
        if (resId == 0) {
            return Optional.empty();
        }
        try {
            Drawable drawable = resources.getDrawable(resId, null);
            if (drawable instanceof BitmapDrawable) {
                return Optional.ofNullable(((BitmapDrawable) drawable));
            }
        } catch (Resources.NotFoundException e) {
            DSLog.it(TAG, "bitmapDrawable resId not found");
        }
        return Optional.empty();
    }

    private static Optional<String> bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appIcon = baos.toByteArray();
        if (appIcon == null) {
            return Optional.empty();
        }
        // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text every 76
        // characters.
        return Optional.of(Base64.encodeToString(appIcon, 0));
    }

    /**
     * Resolves the keywords text, shortens it when it is over 200 characters, lowercases it and
     * splits it on single spaces, e.g. "Scan QR Code" gives ["scan", "qr", "code"]. Consecutive
     * spaces produce empty entries in the array.
     */
    private static Optional<String[]> getKeywords(Context context, String keywords) {
        if (TextUtils.isEmpty(keywords)) {
            return Optional.empty();
        }
        String keywordRes = getResContentById(context, keywords);
        Optional<String> optional = Optional.of(keywordRes).map(res -> getAssignedLength(res, CHARACTER_MAX_200));
        DSLog.it(TAG, "keywords = " + keywordRes);
        return optional.map(res -> res.toLowerCase()).map(res -> res.split(" "));
    }

    /**
     * Resolves content as a resource reference with no format arguments.
     */
    private static String getString(Context context, String content) {
        return getString(context, content, "");
    }

    /**
     * get string.
     * content:"@1234567 11111 @222222 222"
     * placeHolder:"adsa251 | asdsa2222" length=2
     * @param context context
     * @param content content
     * @param placeHolder placeHolder
     * @return String
     */
    private static String getString(Context context, String content, String placeHolder) {
        // Without placeholder text the resource is fetched unformatted. Otherwise a placeholder
        // such as "Home|Wi-Fi" becomes the arguments ["Home", "Wi-Fi"] for a resource string such
        // as "%1$s - %2$s".
        if (TextUtils.isEmpty(placeHolder)) {
            return getResContentById(context, content);
        }
        String[] phArray = placeHolder.split(PROVIDER_REGEX_SPLIT);
        return getResContentByIdWithPlace(context, content, phArray);
    }

    private static String getResContentByIdWithPlace(Context context, String content, Object[] phArray) {
        return getResContentById(context, content, phArray);
    }

    /**
     * Null and empty input come back unchanged, content within length is returned as is, and only
     * longer content is cut down.
     */
    private static String getAssignedLength(String content, int length) {
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > length) {
                return content.substring(0, length - 1);
            }
        }
        return content;
    }

    /**
     * True means too long. Null or empty content counts as within limits, so absent optional
     * fields pass this check.
     */
    private static boolean checkContentLength(String content, int length) {
        if (TextUtils.isEmpty(content)) {
            return false;
        } else if (content.length() > length) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when activity, action, intent data, icon or service type is over its limit, or
     * when service type is present but neither "0" nor "1". Checks stop at the first failure.
     * Title and description are not checked here because createAppServiceItem shortens them
     * instead.
     */
    private static boolean contentInvalid(Map<String, String> item) {
        String activity = item.getOrDefault(KEY_ACTIVITY, "");
        String action = item.getOrDefault(KEY_ACTION, "");
        String intentData = item.getOrDefault(KEY_INTENT_DATA, "");
        String icon = item.getOrDefault(KEY_ICON, "");
        String serviceType = item.getOrDefault(KEY_SERVICE_TYPE, "");
        if (checkContentLength(activity, CHARACTER_MAX_100)) {
            DSLog.et(TAG, "activity length more than " + CHARACTER_MAX_100);
            return true;
        }
        if (checkContentLength(action, CHARACTER_MAX_100)) {
            DSLog.et(TAG, "action length more than " + CHARACTER_MAX_100);
            return true;
        }
        if (checkContentLength(intentData, CHARACTER_MAX_200)) {
            DSLog.et(TAG, "intentData length more than " + CHARACTER_MAX_100);
            return true;
        }
        if (checkContentLength(icon, CHARACTER_MAX_50)) {
            DSLog.et(TAG, "icon length more than " + CHARACTER_MAX_50);
            return true;
        }
        if (checkContentLength(serviceType, CHARACTER_MAX_1)) {
            DSLog.et(TAG, "serviceType length more than " + CHARACTER_MAX_1);
            return true;
        }
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.equals("0", serviceType) & !TextUtils.equals("1", serviceType)) {
            DSLog.et(TAG, "serviceType is invalid " + serviceType);
            return true;
        }
        return false;
    }

    /**
     * add check.
     *
     * @param item app service item
     * @return app service data is valid
     */
    public static boolean checkoutDataValid(Context context, Map<String, String> item) {
        // Order matters. Length rules run first. Then a well-formed provider entry is called, and
        // when it returns a Bundle, its "result" boolean is the final answer, skipping the
        // property and required-field checks below. A null Bundle falls through to those checks.
        // Any runtime failure of the call rejects the map, including one caused by a null context.
        if (contentInvalid(item)) {
            return false;
        }
        String title = item.getOrDefault(KEY_TITLE, "");
        String systemPro = item.getOrDefault(KEY_SYSTEM_PROPERTIES, "");
        String systemProDef = item.getOrDefault(KEY_SYSTEM_PROPERTIES_DEFAULT, "");
        String providerInfo = item.getOrDefault(KEY_PROVIDER, "");
        String activity = item.getOrDefault(KEY_ACTIVITY, "");

        if (checkProviderData(providerInfo)) {
            String[] arr = providerInfo.split(PROVIDER_REGEX_SPLIT);
            try {
                Bundle bundle = context.getContentResolver().call(Uri.parse(arr[0]), arr[1], null, null);
                if (Objects.nonNull(bundle)) {
                    boolean result = bundle.getBoolean("result");
                    DSLog.it(TAG, "bundle result: " + result);
                    return result;
                }
            } catch (RuntimeException e) {
                DSLog.et(TAG, "provider call fail: " + e.getMessage() + " , " + providerInfo);
                return false;
            }
        }

        // The property must read true, with systemProDef supplying the default. Boolean.valueOf
        // turns anything but a case-insensitive "true", including an empty value, into false.
        if (!TextUtils.isEmpty(systemPro)) {
            boolean booleanProp = SystemPropertiesExUtils.getBoolean(systemPro, Boolean.valueOf(systemProDef));
            if (!booleanProp) {
                DSLog.it(TAG, systemPro + " is not support");
                return false;
            }
        }
        // Title and activity are required; every other field is optional at this point.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(activity)) {
            DSLog.it(TAG, "title or activity is invalid: " + title + ", " + activity);
            return false;
        }
        return true;
    }

    /**
     * Accepts only "uri|method" with exactly two non-empty parts. "a|b|c", "a|" and "|b" are all
     * logged and rejected.
     */
    private static boolean checkProviderData(String providerInfo) {
        if (TextUtils.isEmpty(providerInfo)) {
            return false;
        }
        final String[] arr = providerInfo.split(PROVIDER_REGEX_SPLIT);
        if (arr.length != 2 || TextUtils.isEmpty(arr[0]) || TextUtils.isEmpty(arr[1])) {
            DSLog.et(TAG, "provider data error: " + providerInfo);
            return false;
        }
        return true;
    }

    /**
     * searchable info wrap.
     */
    public static class SearchableInfoWrap {
        /**
         * The searchable being wrapped; its search activity's package identifies the owning app.
         */
        private SearchableInfo mSearchableInfo;

        /**
         * Package context of the owning app, used to resolve its resources. It stays null when the
         * package cannot be found, and resource references then remain as their raw text.
         */
        private Context mContext;

        public SearchableInfoWrap(Context context, SearchableInfo searchableInfo) {
            mSearchableInfo = searchableInfo;
            String packageName = getPackageName();
            try {
                // Flags 0 creates a context for the app's resources without loading its code. A
                // missing package leaves mContext null.
                mContext = context.createPackageContext(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                DSLog.et(TAG, "package " + packageName +  "not found");
            }
        }

        public String getPackageName() {
            return mSearchableInfo.getSearchActivity().getPackageName();
        }

        /**
         * Each map gets a fresh random UUID as identifier, so two calls give different identifiers
         * for the same entry. Every item is typed with the APP_SERVICE schema.
         */
        public List<AppServiceItem> getAppServiceItems() {
            List<AppServiceItem> appServiceItems = new ArrayList<>();
            List<HashMap<String, String>> searchServiceInfo = getSearchServiceInfo();
            if (ObjectUtil.isNotEmpty(searchServiceInfo)) {
                for (HashMap<String, String> item : searchServiceInfo) {
                    String identifier = UUID.randomUUID().toString();
                    SearchableInfoUtils.createAppServiceItem(mContext, identifier, getPackageName(),
                        item, IndexSchemaType.APP_SERVICE.getSchemaType())
                        .ifPresent(searchItem -> appServiceItems.add(searchItem));
                }
            } else {
                DSLog.dt(TAG, "get searchServiceInfo is empty");
            }
            return appServiceItems;
        }

        public List<HashMap<String, String>> getSearchServiceInfo() {
            List<HashMap<String, String>> list = new ArrayList<>();
            try {
                // Systems reporting MAGIC_SDK_INT 38 or higher use SearchableInfoEx. Its result
                // may be null, which the log line allows for and which is handed on to the caller.
                if (Build.VERSION.MAGIC_SDK_INT >= 38) {
                    list = SearchableInfoEx.getSearchServiceInfo(mSearchableInfo);
                    DSLog.it(TAG, "get searchable info success from ex：" + (list != null ? list.size() : 0));
                } else {
                    // older systems only expose the service info through a hidden method
                    Method method = mSearchableInfo.getClass().getMethod("getSearchServiceInfo");
                    Object result = method.invoke(mSearchableInfo);
                    // Any result that is not an ArrayList, including null, leaves the empty list
                    // in place. The cast does not check element types.
                    if (result instanceof ArrayList<?>) {
                        list = (ArrayList<HashMap<String, String>>) result;
                        DSLog.it(TAG, "get searchable info success from reflect");
                    } else {
                        DSLog.dt(TAG, "get searchable info is null from reflect");
                    }
                }
            } catch (RuntimeException e) {
                DSLog.et(TAG, "get searchable ex info fail: " + e.getMessage());
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                DSLog.et(TAG, "reflect get array list fail " + e.getMessage());
            }
            return list;
        }
    }
}
