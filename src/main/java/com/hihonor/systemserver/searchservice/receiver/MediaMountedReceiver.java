/*
 * Routes storage mount and unmount broadcasts by volume kind once startTracking has registered the
 * receiver. A removable volume's mount goes to both MediaMountedProcessor and NotifyServiceClient,
 * and its unmount goes to NotifyServiceClient alone. A primary volume's mount starts the
 * processor's scan, which is deferred if the broadcast arrives within BOOT_DELAY of boot, and its
 * unmount is ignored.
 */
package com.hihonor.systemserver.searchservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.os.storage.StorageVolume;

import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.StorageVolumeUtils;
import com.hihonor.systemserver.searchservice.MediaMountedProcessor;
import com.hihonor.systemserver.searchservice.connect.NotifyServiceClient;

public class MediaMountedReceiver extends BroadcastReceiver {
    private static final String TAG = "MediaMountedReceiver";

    /**
     * Within this time after boot the primary storage scan waits (processDelay).
     */
    private static final long BOOT_DELAY = 60 * 1000;

    private final Context mContext;

    public MediaMountedReceiver(Context context) {
        this.mContext = context;
    }

    public void startTracking() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Mount broadcasts carry a file: Uri for the volume, and without this data scheme the
        // filter would not match them.
        intentFilter.addDataScheme("file");
        this.mContext.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            DSLog.et(TAG, "intent or action is null, do nothing");
            return;
        }
        StorageVolume storageVolume = StorageVolumeUtils.getStorageVolume(intent);
        // The path comes from the StorageVolume extra first. The Uri path is only a fallback when
        // that yields nothing, for example when the volume extra is absent.
        String volumePath = storageVolume == null ? null : StorageVolumeUtils.getStorageVolumePath(storageVolume);
        if (TextUtils.isEmpty(volumePath) && intent.getData() != null) {
            volumePath = intent.getData().getPath();
        }
        if (TextUtils.isEmpty(volumePath)) {
            DSLog.et(TAG, "volume path is empty, do nothing");
            return;
        }
        // A volume found only through the Uri fallback has no StorageVolume, so it is treated as
        // removable, not primary.
        boolean isPrimary = storageVolume != null && storageVolume.isPrimary();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            DSLog.it(TAG, "media mounted, primary: %s", isPrimary);
            if (!isPrimary) {
                MediaMountedProcessor.getInstance(mContext).onUDiskMounted(volumePath);
                NotifyServiceClient.getInstance(mContext).onUDiskMounted(volumePath);
            } else if (SystemClock.elapsedRealtime() < BOOT_DELAY) {
                MediaMountedProcessor.getInstance(mContext).processDelay();
            } else {
                MediaMountedProcessor.getInstance(mContext).process();
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction()) && !isPrimary) {
            DSLog.it(TAG, "media unmounted");
            NotifyServiceClient.getInstance(mContext).onUDiskUnmounted(volumePath);
        }
    }
}
