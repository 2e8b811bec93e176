/*
 * Reads back every notepad document for a user and writes it again. run searches the notepad
 * domain with match-all and a size of Integer.MAX_VALUE, then collects each hit's document. It
 * passes the list to the core's index call, and IndexTaskUtils turns that call's response into the
 * task status.
 */
package com.hihonor.searchservice.server.controller.tasker;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes every notepad document again after a language change, so its text is analysed anew.
 */
public class NotepadMigratedIndexTask extends IndexTask<String> {
    private static final String TAG = "NotepadMigratedIndexTask";

    private static final String NOTEPAD = "com.hihonor.notepad";

    public NotepadMigratedIndexTask() {
    }

    public NotepadMigratedIndexTask(int op, List<String> taskItems) {
        super(NOTEPAD, "notepad_migrate_task", op);
        this.taskItems = taskItems;
    }

    @Override
    public IndexTaskStatus run() {
        // Uses the task's user id when one is set, otherwise the current user.
        ClientInfo clientInfo = IndexTaskUtils.getClientInfo(NOTEPAD,
                userId == null ? UserUtils.getCurrentUserId() : userId);
        // A size of Integer.MAX_VALUE asks for all documents in one response; there is no paging.
        SearchResponse response = searchServiceCore.search(clientInfo, SearchRequest.of(b -> b.index(NOTEPAD)
                .query(q -> q.matchAll()).size(Integer.MAX_VALUE)));
        // A failed search ends the task as FAILED before anything is written.
        if (!response.successful()) {
            return IndexTaskStatus.FAILED;
        }
        List<IndexData> documents = new ArrayList<>();
        for (HitDoc hit : response.hits()) {
            documents.add(hit.doc());
        }
        DSLog.it(TAG, "notepad documents: %d", documents.size());
        // An empty domain counts as success and no index call is made.
        if (documents.isEmpty()) {
            return IndexTaskStatus.SUCCEED;
        }
        // Each document goes back exactly as the search returned it.
        return IndexTaskUtils.responseResults(searchServiceCore.index(clientInfo, NOTEPAD, documents, false));
    }

    @Override
    public boolean canRun() {
        return true;
    }

    /**
     * Does nothing, so a run that has started always goes to its end.
     */
    @Override
    public void stop() {
    }
}
