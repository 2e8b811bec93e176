// Stand-in for the device framework's UserManagerEx: the users and profiles Android's UserManager knows.
package com.hihonor.android.os;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

import com.hihonor.android.content.pm.UserInfoEx;

import java.util.ArrayList;
import java.util.List;

public class UserManagerEx {
    public static UserManager get(Context context) {
        return context.getSystemService(UserManager.class);
    }

    public static List<UserInfoEx> getUsers(UserManager userManager) {
        return wrap(userManager == null ? null : userManager.getUsers());
    }

    public static List<UserInfoEx> getProfiles(UserManager userManager, int userId) {
        return wrap(userManager.getProfiles(userId));
    }

    private static List<UserInfoEx> wrap(List<UserInfo> users) {
        List<UserInfoEx> result = new ArrayList<>();
        if (users != null) {
            for (UserInfo user : users) {
                result.add(new UserInfoEx(user));
            }
        }
        return result;
    }
}
