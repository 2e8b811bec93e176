/*
 * Holds the field schema of one index along with its versions and data path. The constructor
 * indexes the fields by name and records whether any top-level field is nested. mergeIndexForm
 * validates a new schema and merges it recursively against the old one. The result says whether
 * the index must be rebuilt: because the internal version changed, or because an already populated
 * field changed type or analyzer. Other methods resolve index and rebuild-temporary paths and pick
 * searchable or groupable field names.
 */
package com.hihonor.smartsearch.mapping;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.SearchExecutionContext;
import com.hihonor.smartsearch.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.search.ContextIndexSearcher;

public class IndexFormMetadata {
    private static final String REBUILD_TMP_PATH = "_tmp";
    private static final String TAG = "IndexFormCache";
    private final List<IndexForm> indexFormList;
    private final int internalVersion;
    private final int version;
    private final String index;
    private final String indexDataDomainPath;
    private final String formType;
    /**
     * Keyed by field name; if two forms share a name, the later one wins.
     */
    private final Map<String, IndexForm> indexFormMap;
    /**
     * Set only from top-level forms; nesting inside nested forms is not examined.
     */
    private boolean hasNestedField;

    public List<IndexForm> getIndexFormList() {
        return indexFormList;
    }

    public int getInternalVersion() {
        return internalVersion;
    }

    public int getVersion() {
        return version;
    }

    public String getIndex() {
        return index;
    }

    public String getIndexDataDomainPath() {
        return indexDataDomainPath;
    }

    public String getFormType() {
        return formType;
    }

    public Map<String, IndexForm> getIndexFormMap() {
        return indexFormMap;
    }

    IndexFormMetadata(List<IndexForm> indexFormList, int internalVersion, int version, String index, String indexDataDomainPath, String formType) {
        this.indexFormList = indexFormList;
        this.internalVersion = internalVersion;
        this.version = version;
        this.index = index;
        this.indexDataDomainPath = indexDataDomainPath;
        this.formType = formType;
        Map<String, IndexForm> formMap = new HashMap<>();
        for (IndexForm indexForm : indexFormList) {
            formMap.put(indexForm.getIndexFieldName(), indexForm);
            if (indexForm.isNested()) {
                hasNestedField = true;
            }
        }
        this.indexFormMap = formMap;
    }

    public Path getIndexPath() {
        return getIndexPath("");
    }

    /**
     * An empty prefix returns the domain path itself; otherwise the path is the FileUtil root of
     * the domain path, then the prefix, then the index name.
     */
    public Path getIndexPath(String prefix) {
        String rootPath = FileUtil.getPathPrefix(indexDataDomainPath);
        Path indexPath;
        if (TextUtils.isEmpty(prefix)) {
            indexPath = Paths.get(indexDataDomainPath);
        } else {
            indexPath = Paths.get(rootPath + File.separator + prefix + File.separator + index);
        }
        DSLog.dt(TAG, "indexPath:" + indexPath);
        return indexPath;
    }

    /**
     * A missing directory, an empty one, or one holding only write.lock counts as having no index.
     * When listFiles returns null, as for a path that is not a directory, the index is taken to
     * exist.
     */
    public boolean existsIndexFile() {
        File indexPath = getIndexPath().toFile();
        if (!indexPath.exists()) {
            return false;
        }
        File[] files = indexPath.listFiles();
        if (files != null) {
            if (files.length == 1 && "write.lock".equals(files[0].getName())) {
                return false;
            }
            return files.length != 0;
        }
        return true;
    }

    /**
     * An invalid primary-key setup returns the old forms unchanged with no rebuild. Otherwise the
     * recursive merge result is OR-ed with a mismatch between the stored and configured internal
     * versions.
     */
    public MergeIndexFormsResult mergeIndexForm(List<IndexForm> newIndexForms, String domain) {
        if (validatePrimaryKey(newIndexForms) != SearchErrorCode.SUCCESS) {
            return new MergeIndexFormsResult(indexFormList, false);
        }
        DSLog.dt(TAG, "internal version: %d", internalVersion);
        boolean needRebuild = internalVersion != ConfigSetup.getIndexInternalVersion(index);
        DSLog.dt(TAG, "needRebuild: %s", needRebuild);

        Set<String> fieldSet = getExistValueFields(domain);
        MergeIndexFormsResult mergeIndexFormsResult = nestedMerge(indexFormList,
                newIndexForms, "", fieldSet);
        mergeIndexFormsResult.needRebuildIndex |= needRebuild;
        return mergeIndexFormsResult;
    }

    /**
     * The result keeps every named, non-null new form in new order, so old fields absent from the
     * new list are dropped. New fields never force a rebuild. When a name matches, both forms
     * nested with children recurse under the joined nested path, and the new form's children are
     * replaced with the merged list. Otherwise, a changed type mask or analyzer forces a rebuild,
     * but only if that path already holds values. Example: "title" changes mask and fieldSet
     * contains "title", so needRebuild becomes true; with an empty fieldSet it stays false.
     */
    private MergeIndexFormsResult nestedMerge(List<IndexForm> oldIndexForms,
                                              List<IndexForm> newIndexForms,
                                              String parentField,
                                              Set<String> fieldSet) {
        List<IndexForm> result = new ArrayList<>();
        boolean needRebuild = false;
        for (IndexForm newForm : newIndexForms) {
            if (newForm == null || newForm.getIndexFieldName() == null) {
                continue;
            }
            for (IndexForm oldForm : oldIndexForms) {
                if (newForm.getIndexFieldName().equals(oldForm.getIndexFieldName())) {
                    String nestedField = IndexFormService.getNestedField(parentField, newForm.getIndexFieldName());
                    if (newForm.isNested() && newForm.getNestedIndexForms() != null
                            && oldForm.isNested() && oldForm.getNestedIndexForms() != null) {
                        MergeIndexFormsResult mergeResult = nestedMerge(oldForm.getNestedIndexForms(),
                                newForm.getNestedIndexForms(),
                                nestedField, fieldSet);
                        newForm.setNestedIndexForms(mergeResult.indexForms);
                        if (mergeResult.needRebuildIndex) {
                            needRebuild = true;
                        }
                        // Matched nested pairs skip the mask and analyzer check; only their
                        // children decide the rebuild.
                        break;
                    }
                    // Null analyzers count as "", so null versus "" is not a change.
                    String oldAnalyzer = oldForm.getAnalyzer() == null ? "" : oldForm.getAnalyzer();
                    String newAnalyzer = newForm.getAnalyzer() == null ? "" : newForm.getAnalyzer();
                    if ((newForm.getIndexFiledTypeMask() != oldForm.getIndexFiledTypeMask()
                            || !oldAnalyzer.equals(newAnalyzer)) && fieldSet.contains(nestedField)) {
                        needRebuild = true;
                    }
                    break;
                }
            }
            result.add(newForm);
        }
        return new MergeIndexFormsResult(result, needRebuild);
    }

    /**
     * On an IOException or RuntimeException the error is logged. The returned set is empty unless
     * the failure came after the fields were read. An empty set makes nestedMerge skip every
     * content-based rebuild.
     */
    public Set<String> getExistValueFields(String domain) {
        Set<String> fieldSet = new HashSet<>();
        try {
            ContextIndexSearcher searcher = new ContextIndexSearcher(
                    IndexFormService.acquireIndexReader(domain, index));
            SearchExecutionContext context = new SearchExecutionContext(searcher,
                    new String[]{index}, domain);
            fieldSet = context.existsValueFields(index);
            IndexFormService.releaseIndexReader("", domain, index);
        } catch (IOException | RuntimeException e) {
            DSLog.et(TAG, "Acquire indexReader error, exception message: %s", e.getMessage());
        }
        return fieldSet;
    }

    /**
     * Passes only if exactly one non-null form is a primary key and its mask has both bits of 0x81
     * set. Example: mask 0x01 gives 0x01 & 0x81 = 0x01, so FAIL. An empty list also fails.
     */
    public static int validatePrimaryKey(List<IndexForm> newIndexForms) {
        boolean hasPrimaryKey = false;
        for (IndexForm newForm : newIndexForms) {
            if (newForm == null || !newForm.isPrimaryKey()) {
                continue;
            }
            if ((newForm.getIndexFiledTypeMask() & 0x81) != 0x81) {
                DSLog.et(TAG, "primary key index type is error");
                return SearchErrorCode.FAIL;
            }
            if (hasPrimaryKey) {
                DSLog.et(TAG, "index fields should contain one and only one primary key");
                return SearchErrorCode.FAIL;
            }
            hasPrimaryKey = true;
        }
        if (!hasPrimaryKey) {
            DSLog.et(TAG, "index fields does not contain primary key");
            return SearchErrorCode.FAIL;
        }
        return SearchErrorCode.SUCCESS;
    }

    /**
     * Removes every null element in place, so the list must be mutable.
     */
    public static void preProcessIndexForms(List<IndexForm> indexForms) {
        // remove null
        indexForms.removeAll(Collections.singleton(null));
    }

    public List<String> getSearchFields() {
        List<String> searchFields = new ArrayList<>();
        for (IndexForm indexForm : indexFormList) {
            if (indexForm != null && indexForm.isSearch()) {
                searchFields.add(indexForm.getIndexFieldName());
            }
        }
        return searchFields;
    }

    /**
     * Keeps searchable fields whose mask has none of the bits in 0x183. Example: mask 0x04 is
     * kept, while 0x80 or 0x01 is excluded.
     */
    public List<String> getGroupFields() {
        List<String> groupFields = new ArrayList<>();
        for (IndexForm indexForm : indexFormList) {
            if (indexForm != null && indexForm.isSearch()
                    && (indexForm.getIndexFiledTypeMask() & 0x183) == 0) {
                groupFields.add(indexForm.getIndexFieldName());
            }
        }
        return groupFields;
    }

    public boolean hasNestedField() {
        return hasNestedField;
    }

    /**
     * A path that already ends with the index name plus "_tmp" is returned as is, so repeated
     * calls never stack suffixes. Any other path gets "_tmp" appended.
     */
    public String getRebuildTmpPath(String rebuildRootPath) {
        if (rebuildRootPath != null && rebuildRootPath.endsWith(index + REBUILD_TMP_PATH)) {
            return rebuildRootPath;
        }
        return rebuildRootPath + REBUILD_TMP_PATH;
    }

    /**
     * Asks FileUtil for all versioned paths under the domain root that are named after the index
     * plus "_tmp".
     */
    public List<FileUtil.MultiVersionPath> getRebuildIndexData() {
        String prefixName = FileUtil.getPathPrefix(indexDataDomainPath);
        return FileUtil.getAllVersionPath(prefixName, index + IndexFormMetadata.REBUILD_TMP_PATH);
    }

    /**
     * The fields are package-visible so that mergeIndexForm can OR the version check into
     * needRebuildIndex.
     */
    public static class MergeIndexFormsResult {
        List<IndexForm> indexForms;
        boolean needRebuildIndex;

        public MergeIndexFormsResult(List<IndexForm> indexForms, boolean needRebuildIndex) {
            this.indexForms = indexForms;
            this.needRebuildIndex = needRebuildIndex;
        }

        public List<IndexForm> getIndexForms() {
            return indexForms;
        }

        public boolean isNeedRebuildIndex() {
            return needRebuildIndex;
        }
    }
}
