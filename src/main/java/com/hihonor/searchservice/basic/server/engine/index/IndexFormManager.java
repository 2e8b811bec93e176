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

    public SetFormResponse setIndexForm(String appName, String typeName, int version, List<IndexForm> indexForms, String indexName) {
        return setIndexForm(appName, typeName, version, indexForms, indexName, false);
    }

    public SetFormResponse setIndexForm(String appName, String typeName, int version, List<IndexForm> indexForms, String indexName, boolean isCover) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            // Collects the names of fields dropped because they clash with the global schema; the
            // message is returned even if nothing was dropped.
            StringBuffer message = new StringBuffer("fields conflict with GlobalIndexForm: ");
            SetFormResponse response = smartsearch.setIndexForm(appName, typeName, version,
                    mergeIndexForm(indexForms, message, appName, isCover), indexName);
            // The response index is set to appName, not indexName, and its message is the conflict
            // list rather than the engine's message.
            return SetFormResponse.of(r -> {
                r.index(appName);
                r.version(version);
                r.successful(response.successful());
                r.message(message.toString());
                r.informCode(response.getInformCode());
                r.code(response.code());
                return r;
            });
        }
    }

    public DeleteFormResponse deleteIndexForm(String appName, String typeName) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.deleteIndexForm(appName, typeName);
        }
    }

    public DeleteFormResponse deleteIndexData(String appName, String typeName) {
        // An empty index name is passed when the caller gives none.
        return deleteIndexData(appName, "", typeName);
    }

    public DeleteFormResponse deleteIndexData(String appName, String indexName, String typeName) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.deleteIndexData(appName, indexName, typeName);
        }
    }

    public GetFormResponse getIndexForm(String appName, String typeName) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.getIndexForm(appName, typeName);
        }
    }

    public GetFormsResponse getAllIndexForm(String appName) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.getAllIndexForm(appName);
        }
    }

    /**
     * 去掉与GlobalItem相同的schema
     */
    public List<IndexForm> mergeIndexForm(List<IndexForm> indexForm, StringBuffer message, String indexName, boolean isCover) {
        // Fields whose names match a global schema entry are replaced by that entry; isCover has
        // no effect here.
        Set<String> indexFieldNames = GlobalItem.getGlobalSchema().stream().map(r->r.getIndexFieldName()).collect(Collectors.toSet());
        List<IndexForm> tmpForm = new ArrayList<>();
        String indexFieldName = "";
        for (IndexForm r: indexForm
             ) {
            indexFieldName = r.getIndexFieldName();
            if (indexFieldNames.contains(indexFieldName)) {
                // Each dropped name is followed by a comma, so the message ends with a trailing
                // comma when any field clashed.
                message.append(indexFieldName).append(",");
            } else {
                tmpForm.add(r);
            }
        }
        // Global fields are appended after the caller's fields, so every form list carries the
        // full global schema.
        tmpForm.addAll(GlobalItem.getGlobalSchema());
        return tmpForm;
    }
}
