/*
 * Finds storage volumes, either from an Intent extra or from the system StorageManager, and turns
 * them into path strings through StorageVolumeEx. The lookups return null or an empty list, rather
 * than throwing, when the intent, its extra or the StorageManager is missing. No state is kept
 * between calls.
 */
package com.hihonor.searchservice.server.util;

import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.hihonor.android.os.storage.StorageVolumeEx;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class StorageVolumeUtils {
    private static final String TAG = "StorageVolumeUtils";

    /**
     * Reads the parcelable stored under the storage-volume extra key. A null intent, a value of
     * the wrong type, or a parcel that fails to unpack yields null; the two failures are logged.
     */
    public static StorageVolume getStorageVolume(Intent intent) {
        StorageVolume storageVolume = null;
        if (intent != null) {
            try {
                storageVolume = intent.getParcelableExtra(
                        "android.os.storage.extra.STORAGE_VOLUME");
            } catch (ClassCastException cce) {
                DSLog.et(TAG, "getStorageVolume has ClassCastException, errMsg: %s",
                        cce.getMessage());
            } catch (BadParcelableException bpe) {
                DSLog.et(TAG, "getStorageVolume has BadParcelableException, errMsg: %s",
                        bpe.getMessage());
            }
        }
        return storageVolume;
    }

    public static String getStorageVolumePath(StorageVolume storageVolume) {
        return StorageVolumeEx.getPath(storageVolume);
    }

    /**
     * Paths keep the order of StorageManager.getStorageVolumes, and an absent StorageManager gives
     * an empty list.
     */
    public static List<String> getStorageVolumePaths(Context context,
                                                     Predicate<StorageVolume> predicate) {
        List<String> storageVolumePaths = new ArrayList<>();
        StorageManager storageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager != null) {
            for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
                // a null predicate accepts every volume
                if (predicate != null && !predicate.test(storageVolume)) {
                    continue;
                }
                storageVolumePaths.add(getStorageVolumePath(storageVolume));
            }
        }
        return storageVolumePaths;
    }

    /**
     * Returns the StorageManager's own list when the service exists, otherwise the new empty list
     * created here.
     */
    public static List<StorageVolume> getStorageVolumes(Context context) {
        List<StorageVolume> storageVolumes = new ArrayList<>(0);
        StorageManager storageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager != null) {
            storageVolumes = storageManager.getStorageVolumes();
        }
        return storageVolumes;
    }
}
