/*
 * Synchronous query helpers and install/uninstall shortcuts over OucPluginUpdateAgent. Each query
 * hands the agent a Binder callback stub, then blocks the calling thread on a zero-permit
 * semaphore for up to 60 seconds. The callback fills a shared HashMap and releases the permit on a
 * negative status or on any result. The caller gets a map keyed by plugin name that covers exactly
 * the requested names, or an empty map on empty input, failure, mismatch, timeout or interruption.
 * The install and uninstall methods return at once; progress arrives only through the listener.
 */
package com.hihonor.aipluginengine.pdk.update.plugin.install;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.android.app.pluginmanager.CloudPluginDetailInfo;
import com.hihonor.android.app.pluginmanager.CloudPluginInfo;
import com.hihonor.android.app.pluginmanager.IPluginQueryCallback;
import com.hihonor.android.app.pluginmanager.IPluginQueryDetailCallback;
import com.hihonor.android.app.pluginmanager.IPluginUpdateStateListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class OucPluginUpdateManager {
    private static final String LOG_TAG = "OucPluginUpdateManager";
    /**
     * 60000 ms, i.e. 60 seconds per query; since the tryAcquire result is ignored, a timeout is
     * indistinguishable from a failure to the caller.
     */
    private static final long MAX_QUERY_WAIT_TIME_MILLIS = 60000L;
    private final Context context;

    public OucPluginUpdateManager(Context context) {
        this.context = context;
    }

    public Map<String, CloudPluginInfo> queryPluginBasicInfo(List<String> pluginNames) {
        // Created before the callback so the callback thread writes into the map this method
        // returns.
        Map<String, CloudPluginInfo> result = new HashMap<>();
        if (pluginNames == null || pluginNames.isEmpty()) {
            RunLog.w(LOG_TAG, "pluginNames is empty when queryPluginBasicInfo");
            return result;
        }
        try {
            // Zero permits, so tryAcquire blocks until a callback calls release.
            final Semaphore lock = new Semaphore(0, true);
            OucPluginUpdateAgent.getInstance(context).queryPluginBasicInfoByName(pluginNames,
                    new IPluginQueryCallback.Stub() {
                        @Override
                        public void onStatus(int taskId, int status, String msg)
                                throws RemoteException {
                            // Status 0 only logs and does not release, so the wait continues until
                            // onResult arrives; positive statuses are likewise logged without
                            // releasing.
                            if (status == 0) {
                                RunLog.i(LOG_TAG,
                                        "queryPluginBasicInfo, plugin query success");
                            } else if (status < 0) {
                                RunLog.e(LOG_TAG,
                                        "queryPluginBasicInfo, plugin query failed");
                                lock.release();
                            } else {
                                RunLog.d(LOG_TAG, "queryPluginBasicInfo, status:" + status);
                            }
                        }

                        @Override
                        public void onResult(int taskId, List<CloudPluginInfo> cloudPluginInfoList)
                                throws RemoteException {
                            RunLog.d(LOG_TAG, "on result queryPluginBasicInfo: " + taskId);
                            // A null or empty list releases the waiter with the map still empty.
                            if (cloudPluginInfoList == null || cloudPluginInfoList.isEmpty()) {
                                RunLog.e(LOG_TAG, "onResult, invalid cloudPluginInfoList");
                                lock.release();
                                return;
                            }
                            cloudPluginInfoList.forEach(
                                    info -> result.put(info.getPluginName(), info));
                            // All-or-nothing: requesting [a, b] and receiving [a, b, c] fails on
                            // size, receiving [a, c] fails on the missing key, and requesting [a,
                            // a] never matches because the map can hold only one key a.
                            if (pluginNames.size() != result.size() ||
                                    !pluginNames.stream().allMatch(result::containsKey)) {
                                RunLog.e(LOG_TAG, "onResult, data is not matched");
                                result.clear();
                            }
                            lock.release();
                        }
                    });
            // Whether a permit was acquired or the wait timed out, the map is returned as it
            // stands.
            lock.tryAcquire(MAX_QUERY_WAIT_TIME_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException interruptException) {
            RunLog.e(LOG_TAG, "queryPluginBasicInfo InterruptedException", interruptException);
        }
        return result;
    }

    public Map<String, CloudPluginDetailInfo> queryPluginDetailInfo(List<String> pluginNames) {
        Map<String, CloudPluginDetailInfo> result = new HashMap<>();
        if (pluginNames == null || pluginNames.isEmpty()) {
            RunLog.w(LOG_TAG, "pluginNames is empty when queryPluginDetailInfo");
            return result;
        }
        try {
            final Semaphore lock = new Semaphore(0, true);
            OucPluginUpdateAgent.getInstance(context).queryPluginDetailInfoByName(pluginNames,
                    new IPluginQueryDetailCallback.Stub() {
                        @Override
                        public void onStatus(int taskId, int status, String msg)
                                throws RemoteException {
                            // Unlike the basic query, every status is logged the same way and only
                            // a negative status releases the waiter.
                            RunLog.d(LOG_TAG, "query detail status " + status);
                            if (status < 0) {
                                RunLog.e(LOG_TAG,
                                        "queryPluginDetailInfo, plugin query failed: " + status);
                                lock.release();
                            }
                        }

                        @Override
                        public void onResult(int taskId,
                                List<CloudPluginDetailInfo> detailInfoList) throws RemoteException {
                            RunLog.d(LOG_TAG, "on result queryPluginDetailInfo: " + taskId);
                            if (detailInfoList == null || detailInfoList.isEmpty()) {
                                RunLog.e(LOG_TAG, "onResult, invalid detailInfoList");
                                lock.release();
                                return;
                            }
                            // Stops at the first invalid entry and drops everything after it. The
                            // entries already stored are then subject to the size and name check
                            // below. Example: requesting [a, b] and receiving [a, bad] leaves {a},
                            // which is cleared; receiving [a, b, bad] leaves {a, b}, which passes.
                            for (CloudPluginDetailInfo info : detailInfoList) {
                                if (invalidCloudPluginDetailInfo(info)) {
                                    RunLog.w(LOG_TAG, "onResult, check detail info failed: "
                                            + info.getPluginName());
                                    break;
                                }
                                result.put(info.getPluginName(), info);
                            }
                            // Same exact-cover check as queryPluginBasicInfo, so a partial answer
                            // comes back as an empty map.
                            if (pluginNames.size() != result.size() ||
                                    !pluginNames.stream().allMatch(result::containsKey)) {
                                RunLog.e(LOG_TAG, "onResult, detailInfo data is not matched");
                                result.clear();
                            }
                            lock.release();
                        }
                    });
            lock.tryAcquire(MAX_QUERY_WAIT_TIME_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException interruptException) {
            RunLog.e(LOG_TAG, "queryPluginDetailInfo InterruptedException",
                    interruptException);
        }
        return result;
    }

    /**
     * True means the entry is rejected: a null or empty name, changelog SHA-256 or changelog URL,
     * or a negative version code; version 0 is accepted.
     */
    private boolean invalidCloudPluginDetailInfo(CloudPluginDetailInfo detailInfo) {
        return TextUtils.isEmpty(detailInfo.getPluginName())
                || TextUtils.isEmpty(detailInfo.getChangelogSha256())
                || TextUtils.isEmpty(detailInfo.getChangelogUrl())
                || detailInfo.getVersionCode() < 0;
    }

    public void startInstall(String pluginName, IPluginUpdateStateListener listener,
            boolean needWifiNet) {
        // needWifiNet maps to flag 1 when true and 3 otherwise; this pair differs from the 0 and 2
        // used by startInstallAndKillProcess, which is the only difference between the two method
        // families.
        OucPluginUpdateAgent.getInstance(context).startDownLoadInstall(
                Collections.singletonList(pluginName),
                needWifiNet ? 1 : 3, listener);
    }

    public void startInstall(List<String> pluginNames, IPluginUpdateStateListener listener,
            boolean needWifiNet) {
        // The list is forwarded as given, with no empty or null check in this class.
        OucPluginUpdateAgent.getInstance(context).startDownLoadInstall(
                pluginNames,
                needWifiNet ? 1 : 3, listener);
    }

    /**
     * 安装插件并应用，需要谨慎考虑进程重启时机
     */
    public void startInstallAndKillProcess(String pluginName, IPluginUpdateStateListener listener,
            boolean needWifiNet) {
        // needWifiNet maps to flag 0 when true and 2 otherwise.
        OucPluginUpdateAgent.getInstance(context).startDownLoadInstall(
                Collections.singletonList(pluginName),
                needWifiNet ? 0 : 2, listener);
    }

    /**
     * 安装插件并应用，需要谨慎考虑进程重启时机
     */
    public void startInstallAndKillProcess(List<String> pluginNames,
            IPluginUpdateStateListener listener, boolean needWifiNet) {
        OucPluginUpdateAgent.getInstance(context).startDownLoadInstall(
                pluginNames,
                needWifiNet ? 0 : 2, listener);
    }

    public void startUninstall(String pluginName, IPluginUpdateStateListener listener) {
        // Uninstall always passes flag 1, in both overloads.
        OucPluginUpdateAgent.getInstance(context).startUninstall(
                Collections.singletonList(pluginName), 1,
                listener);
    }

    public void startUninstall(List<String> pluginNames, IPluginUpdateStateListener listener) {
        OucPluginUpdateAgent.getInstance(context).startUninstall(pluginNames,
                1, listener);
    }
}
