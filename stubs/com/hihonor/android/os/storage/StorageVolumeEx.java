// Stand-in for the device framework's StorageVolumeEx: the volume's path from Android's StorageVolume.
package com.hihonor.android.os.storage;

import android.os.storage.StorageVolume;

public class StorageVolumeEx {
    public static String getPath(StorageVolume storageVolume) {
        return storageVolume.getPath();
    }
}
