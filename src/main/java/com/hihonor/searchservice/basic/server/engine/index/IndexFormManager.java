/*
 * Wraps the Smartsearch client for writing, reading and deleting index forms and index data. Each
 * public call opens its own Smartsearch in try-with-resources, so no client is shared between
 * calls. Before a form is written, mergeIndexForm drops caller fields whose names appear in
 * GlobalItem's global schema and appends the whole global schema. It also records the dropped
 * names, so setIndexForm can return them as the response message.
 */
package com.hihonor.searchservice.basic.server.engine.index;

import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.common.transport.GlobalItem;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.response.DeleteFormResponse;
import com.hihonor.smartsearch.dev.response.GetFormResponse;
import com.hihonor.smartsearch.dev.response.GetFormsResponse;
import com.hihonor.smartsearch.dev.response.SetFormResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 索引管理工具类，支持增删改查
 *
 */
public class IndexFormManager extends ComponentAware {
    private static final String TAG = "IndexFormManager";

    public SetFormResponse setIndexForm(String index, String user, int version, List<IndexForm> indexForms, String formType) {
        // Defaults isCover to false.
        return setIndexForm(index, user, version, indexForms, formType, false);
    }

    public SetFormResponse setIndexForm(String index, String user, int version, List<IndexForm> indexForms, String formType, boolean isCover) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            // mergeIndexForm appends each conflicting field name followed by a comma to this
            // buffer, so the buffer must exist before the merged list is sent to the engine.
            StringBuffer message = new StringBuffer("fields conflict with GlobalIndexForm: ");
            SetFormResponse response = smartsearch.setIndexForm(index, user, version,
                    mergeIndexForm(indexForms, message, index, isCover), formType);
            // The response index is set to index, not to formType, and its message is the conflict
            // list rather than the engine's message.
            return SetFormResponse.of(r -> {
                r.index(index);
                r.version(version);
                r.successful(response.successful());
                r.message(message.toString());
                r.informCode(response.getInformCode());
                r.code(response.code());
                return r;
            });
        }
    }

    public DeleteFormResponse deleteIndexForm(String index, String user) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.deleteIndexForm(index, user);
        }
    }

    public DeleteFormResponse deleteIndexData(String index, String user) {
        // An empty version is passed when the caller gives none.
        return deleteIndexData(index, "", user);
    }

    public DeleteFormResponse deleteIndexData(String index, String version, String user) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.deleteIndexData(index, version, user);
        }
    }

    public GetFormResponse getIndexForm(String index, String user) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.getIndexForm(index, user);
        }
    }

    public GetFormsResponse getAllIndexForm(String user) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.getAllIndexForm(user);
        }
    }

    /**
     * 去掉与GlobalItem相同的schema
     */
    public List<IndexForm> mergeIndexForm(List<IndexForm> indexForm, StringBuffer message, String indexName, boolean isCover) {
        // Collects the global schema's field names; any caller form with one of these names is
        // dropped and reported.
        Set<String> indexFieldNames = GlobalItem.getGlobalSchema().stream().map(r->r.getIndexFieldName()).collect(Collectors.toSet());
        List<IndexForm> tmpForm = new ArrayList<>();
        String indexFieldName = "";
        for (IndexForm r: indexForm
             ) {
            indexFieldName = r.getIndexFieldName();
            if (indexFieldNames.contains(indexFieldName)) {
                message.append(indexFieldName).append(",");
            } else {
                tmpForm.add(r);
            }
        }
        // Global fields are appended after the caller's remaining ones, so each global definition
        // replaces a conflicting caller field. Example: global schema {title, time} and caller
        // forms {title, body} give [body, title, time], with title taken from the global schema,
        // and the message gains "title,".
        tmpForm.addAll(GlobalItem.getGlobalSchema());
        return tmpForm;
    }
}
