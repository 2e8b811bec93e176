// Stand-in for the device framework's ContextEx: starts a service for a user through Android's Context.
package com.hihonor.android.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

public class ContextEx {
    public static ComponentName startServiceAsUser(Context context, Intent intent, UserHandle user) {
        return context.startServiceAsUser(intent, user);
    }
}
