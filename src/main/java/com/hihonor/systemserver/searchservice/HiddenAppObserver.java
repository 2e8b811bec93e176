/*
 * Keeps the last-known contents of two secure settings, the hidden-app list and the hidden
 * cloned-app list, each stored as a JSON array of package names. When one of them changes, it
 * compares the new list with the snapshot it holds. In launcher modes where the layout lookup
 * returns null or a value starting with drawer_favorites, newly hidden packages are reported to
 * NotifyServiceClient as removed and newly unhidden ones as added. In other modes the snapshot is
 * only refreshed.
 */
package com.hihonor.systemserver.searchservice;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.index.AppCursorGenerator;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;
import com.hihonor.systemserver.searchservice.util.AppOption;

import java.util.ArrayList;
import java.util.List;

public class HiddenAppObserver extends ContentObserver {
    public static final String HIDE_APP_CLONE_LIST = "hide_app_icon_cloned_list";
    public static final String HIDE_APP_LIST = "hide_app_icon_list";
    private static final String TAG = "HiddenAppObserver";
    private Context mContext;
    /**
     * Snapshots that handleHideApp compares against; each is overwritten with the current setting
     * after every change.
     */
    private List<String> hiddenAppList = new ArrayList();
    private List<String> hiddenAppCloneList = new ArrayList();

    public HiddenAppObserver(Context context, Handler handler) {
        super(handler);
        this.mContext = context;
        // Seeding the snapshots here means the first change reports only what differs from the
        // state at construction, not the whole list.
        this.hiddenAppList.addAll(getHiddenList(HIDE_APP_LIST));
        this.hiddenAppCloneList.addAll(getHiddenList(HIDE_APP_CLONE_LIST));
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);
        // Each URI is matched to its own snapshot and clone flag; an unrelated URI is only logged.
        if (Settings.Secure.getUriFor(HIDE_APP_LIST).equals(uri)) {
            handleHideApp(HIDE_APP_LIST, this.hiddenAppList, AppOption.NOT_CLONE_APP.getOption());
        } else if (Settings.Secure.getUriFor(HIDE_APP_CLONE_LIST).equals(uri)) {
            handleHideApp(HIDE_APP_CLONE_LIST, this.hiddenAppCloneList, AppOption.CLONE_APP.getOption());
        } else {
            DSLog.wt(TAG, "onChange, uri = " + uri);
        }
    }

    /**
     * Synchronized so that two overlapping changes cannot diff against and rewrite the same
     * snapshot at the same time.
     */
    private synchronized void handleHideApp(String settingKey, List<String> hideAppList, String isClone) {
        List<String> hiddenList = getHiddenList(settingKey);
        String call = AppCursorGenerator.call(this.mContext, UserUtils.getCurrentUserId());
        boolean isDrawerFavorites = false;
        // A null result from AppCursorGenerator.call also counts as drawer_favorites mode, so the
        // packages are reported in that case too.
        if (call == null || call.startsWith("drawer_favorites")) {
            isDrawerFavorites = true;
        }
        if (!isDrawerFavorites) {
            hideAppList.clear();
            hideAppList.addAll(hiddenList);
            DSLog.it(TAG, "not drawer_favorites");
            return;
        }
        StringBuilder sb = new StringBuilder(settingKey);
        sb.append(",");
        sb.append("remove pkg:");
        // Example: snapshot [a, b] and new list [b, c] report c as removed (newly hidden) and a as
        // added (unhidden), and b is left alone; empty names are ignored in both loops.
        for (String newlyHidden : hiddenList) {
            if (!TextUtils.isEmpty(newlyHidden) && !hideAppList.contains(newlyHidden)) {
                sb.append(newlyHidden);
                sb.append(",");
                NotifyServiceClient.getInstance(this.mContext).onPackageRemove(newlyHidden, isClone);
            }
        }
        sb.append(", add pkg:");
        for (String unhidden : hideAppList) {
            if (!TextUtils.isEmpty(unhidden) && !hiddenList.contains(unhidden)) {
                sb.append(unhidden);
                sb.append(",");
                NotifyServiceClient.getInstance(this.mContext).onPackageAdd(unhidden);
            }
        }
        DSLog.it(TAG, sb.toString());
        // The snapshot is replaced only after both loops, because the second loop needs the old
        // contents.
        hideAppList.clear();
        hideAppList.addAll(hiddenList);
    }

    private List<String> getHiddenList(String settingKey) {
        if (this.mContext == null) {
            return new ArrayList();
        }
        String hiddenListJson = Settings.Secure.getString(this.mContext.getContentResolver(), settingKey);
        List list = new ArrayList();
        try {
            // Gson returns null for a null setting string, and a malformed value throws
            // JsonParseException; both cases end with an empty list.
            list = GsonEx.getGson().fromJson(hiddenListJson, new TypeToken<List<String>>() {
            }.getType());
        } catch (JsonParseException e) {
            DSLog.et(TAG, "get HiddenAppList error:" + e.getMessage());
        }
        if (list == null) {
            list = new ArrayList();
        }
        DSLog.it(TAG, "%s:hiddenApp size:%d", settingKey, Integer.valueOf(list.size()));
        return list;
    }
}
