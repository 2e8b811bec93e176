/*
 * On a U-disk unmount event, deletes every file index entry whose path field starts with the
 * volume path. The delete is issued as the search service package with permission set. The core is
 * stored before the type check and then used by deleteFolderIndex.
 */
package com.hihonor.searchservice.server.systemserver;

import android.os.Binder;

import com.google.gson.JsonSyntaxException;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.NotifyEvent;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.smartsearch.dev.querydsl.Query;

public class UDiskUnmountedTrigger implements NotifyEventManager.EventListener {
    private static final String TAG = "UDiskUnmountedTrigger";
    private SearchServiceCore mSearchServiceCore;

    @Override
    public void onEvent(SearchServiceCore searchServiceCore, NotifyEvent event) {
        this.mSearchServiceCore = searchServiceCore;
        if (event.getEventType() == NotifyEvent.EventType.U_DISK_UNMOUNTED) {
            if (mSearchServiceCore == null) {
                DSLog.et(TAG, "mSearchServiceCore is null");
                return;
            }
            String volumePath = event.getParams().get("volumePath");
            deleteFolderIndex(volumePath);
        }
    }

    private void deleteFolderIndex(String volumePath) {
        // Builds a prefix wildcard: a volumePath of /mnt/usb becomes /mnt/usb*, which matches
        // every indexed path that begins with that text.
        Query query = Query.of(q -> q.wildcard(s -> s.field("path").value(volumePath + "*")));
        mSearchServiceCore.deleteByQuery(getClientInfo(), "com.hihonor.searchservice.file", query);
    }

    /**
     * Fills the caller identity from the current Binder calling pid and uid; if a
     * JsonSyntaxException is caught, the partly filled object is still returned.
     */
    public ClientInfo getClientInfo() {
        ClientInfo clientInfo = new ClientInfo();
        try {
            clientInfo.setPid(Binder.getCallingPid());
            int currentUserId = UserUtils.getBinderUserId(Binder.getCallingUid());
            clientInfo.setUserId(currentUserId);
            clientInfo.setCallingPkg("com.hihonor.searchservice");
            clientInfo.setPermission(true);
        } catch (JsonSyntaxException e) {
            DSLog.et(TAG, "getClientInfo exception message is:%s", e);
        }
        return clientInfo;
    }
}
