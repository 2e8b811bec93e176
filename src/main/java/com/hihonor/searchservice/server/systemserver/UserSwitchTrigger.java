/*
 * On a user switch event, restarts the search service as the target user with an intent flagged as
 * a user switch. onEvent reads toUserId, with a missing key defaulting to "-1", and drops the
 * event when the result is -1. trigger then hands the intent to a named SafeThread, which sets the
 * switch flag, targets SearchService and starts it for that user.
 */
package com.hihonor.searchservice.server.systemserver;

import android.content.Context;
import android.content.Intent;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.framework.thread.SafeThread;
import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.SearchService;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;

public class UserSwitchTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = "UserSwitchTrigger";

    private static final String TO_USER_ID = "toUserId";

    private static final String MINUS_ONE_STR = "-1";

    private static final int MINUS_ONE_INT = -1;

    private static final String IS_USER_SWITCHED = "IS_USER_SWITCHED";

    private static final String STATUS = "status";

    /**
     * Thread whose body calls handleUserSwitch with the captured context, intent and user id.
     */
    private static class UserSwitchTask extends SafeThread {
        UserSwitchTask(String name, Context context, Intent intent, int userId) {
            super(name,
                () -> handleUserSwitch(context, intent, userId)
            );
        }
    }

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        if (event.getEventType() == NotifyEvent.EventType.USER_SWITCHED) {
            // Example: params without toUserId give "-1", which converts to -1 and returns early;
            // a value of "10" gives 10 and proceeds.
            int toUserId = ConvertDataUtil.convertToInteger(event.getParams()
                .getOrDefault(TO_USER_ID, MINUS_ONE_STR), MINUS_ONE_INT);
            if (toUserId == MINUS_ONE_INT) {
                DSLog.et(TAG, "toUserId: " + toUserId);
                return;
            }
            trigger(toUserId);
        }
    }

    private void trigger(int toUserId) {
        DSLog.it(TAG, "start to change user index!");
        Intent i = new Intent();
        i.putExtra(STATUS, true);
        i.toUri(Intent.URI_INTENT_SCHEME);
        Context context = EnvUtil.getInstance().getContext();
        new UserSwitchTrigger.UserSwitchTask("UserSwitch[UserSwitchTaskThread]",
            context, i, toUserId).start();
    }

    /**
     * Runs on the UserSwitchTask thread; the intent keeps the status extra from trigger and gains
     * IS_USER_SWITCHED before the service starts.
     */
    private static void handleUserSwitch(Context context, Intent intent, int toUserId) {
        intent.putExtra(IS_USER_SWITCHED, true);
        intent.setClass(context, SearchService.class);
        DSLog.it(TAG, "change to user: " + toUserId);
        UserUtils.startServiceAsUser(context, toUserId, intent);
    }
}
