package com.hihonor.searchservice.server.util;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.UserManager;
import android.provider.Settings;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.content.ContextEx;
import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.os.UserManagerEx;
import com.hihonor.searchservice.logger.DSLog;

import java.util.List;

public final class UserUtils {
    public static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
    public static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";
    /**
     * The user id that isAppTwinsUserExist looks for among the profiles.
     */
    public static final int APP_TWINS_USERID = 128;
    private static final String TAG = "UserUtils";
    /**
     * A sentinel outside 100 to 119, so isParallelSpaceUserId is false for it.
     */
    public static final int INVALID_USER_ID = -1000;

    /**
     * Return userId corresponding to the uid of this call.
     */
    public static int getUserId() {
        // This reflects the remote caller's user only during a binder call. Otherwise it is this
        // process's user.
        return UserHandleEx.getUserId(Binder.getCallingUid());
    }

    /**
     * Return current userId.
     */
    public static int getCurrentUserId() {
        return UserHandleEx.myUserId();
    }

    /**
     * Return current main user id.
     */
    public static int getCurrentMainUserId() {
        // This is the foreground user, which can differ from the user this process runs as
        // (getCurrentUserId).
        return ActivityManagerEx.getCurrentUser();
    }

    /**
     * Returns the user id for a given binder uid.
     *
     * @param binderUid binder Calls uid
     * @return Returns the corresponding user Id
     */
    public static int getBinderUserId(int binderUid) {
        return UserHandleEx.getUserId(binderUid);
    }

    /**
     * Start a service when it is can.
     *
     * @param context the context
     * @param userId  the user to start the service as
     * @param intent  the intent
     */
    public static void startServiceAsUser(Context context, int userId, Intent intent) {
        if (context == null) {
            return;
        }
        ContextEx.startServiceAsUser(context, intent, UserHandleEx.getUserHandle(userId));
    }

    /**
     * To judge appTwins user is exist.
     *
     * @param context The context
     * @param userManager The user manager
     * @return Whether the appTwins exists
     */
    public static boolean isAppTwinsUserExist(Context context, UserManager userManager) {
        if (context == null || userManager == null) {
            return false;
        }

        // Only profiles of user 0 are scanned, so a twins profile under another user is not found.
        List<UserInfoEx> users = UserManagerEx.getProfiles(userManager, 0);
        if (users != null && users.size() > 0) {
            for (UserInfoEx user : users) {
                int userId = user.getUserInfoId();
                DSLog.dt(TAG, "userId:%s", userId);
                if (userId == APP_TWINS_USERID) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isOobeFinished(Context context) {
        if (context == null) {
            return false;
        }
        boolean isOobeFinished = false;
        int flag = 0;
        try {
            flag = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.DEVICE_PROVISIONED);
            // A missing setting leaves this false, so "unknown" is treated as not finished.
            isOobeFinished = flag == 1 ? true : false;
            DSLog.dt(TAG, " isOobeFinish =  " + isOobeFinished);
        } catch (Settings.SettingNotFoundException e) {
            DSLog.dt(TAG, " not find the OOBEFinishFlag in database ");
        }
        return isOobeFinished;
    }

    public static boolean isUserUnlocked(Context context) {
        if (context == null) {
            return false;
        }
        // Any result that is not a UserManager, including null, is reported as locked.
        Object object = context.getSystemService("user");
        UserManager userManager = object instanceof UserManager ? (UserManager) object : null;
        return userManager != null ? userManager.isUserUnlocked() : false;
    }

    /**
     * whether the primary user is working.
     *
     * @return Is it the primary user
     */
    public static boolean isPrimaryUser() {
        // User 0 is the primary user. This compares the user this process runs as, not the
        // foreground user.
        return getCurrentUserId() == 0;
    }

    /**
     * To check parallelSpace user exist.
     *
     * @param context The context
     * @return Is there a parallelSpace user
     */
    public static boolean isParallelUserExist(Context context) {
        return isParallelSpaceUserId(getParallelSpaceUserId(context));
    }


    /**
     * Determine the user id of the parallelSpace.
     *
     * @param context The context
     * @return ParallelSpace userId
     */
    public static int getParallelSpaceUserId(Context context) {
        if (context == null) {
            return INVALID_USER_ID;
        }
        List<UserInfoEx> userInfoList = UserManagerEx.getUsers(UserManagerEx.get(context));
        // The first user id in the parallel range wins, and any later ones are ignored.
        for (UserInfoEx userInfo : userInfoList) {
            if (isParallelSpaceUserId(userInfo.getUserInfoId())) {
                return userInfo.getUserInfoId();
            }
        }
        return INVALID_USER_ID;
    }

    public static boolean isParallelSpaceUserId(int uid) {
        // Valid ids run from 100 to 119 inclusive. 120 and the twins id 128 fall outside.
        return uid >= 100 && uid < 120;
    }
}
