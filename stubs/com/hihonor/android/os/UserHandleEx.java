// Stand-in for the device framework's UserHandleEx: user id arithmetic on Android's UserHandle.
package com.hihonor.android.os;

import android.os.Process;
import android.os.UserHandle;

public class UserHandleEx {
    private static final int PER_USER_RANGE = 100000;

    public static int getIdentifier(UserHandle userHandle) {
        return userHandle.getIdentifier();
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }

    public static int getUserId(int uid) {
        return uid / PER_USER_RANGE;
    }

    public static int myUserId() {
        return getUserId(Process.myUid());
    }
}
