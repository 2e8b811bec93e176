/*
 * Acts as the service front end for index forms, index data, permissions and search. Each public
 * operation validates its arguments and checks the caller package's read or write permission
 * through SearchAuthority. It then delegates to IndexFormManager, IndexOperator or
 * SearchController, which are fetched through getComponent. Data writes run in a fixed order:
 * preIndexProcess tags each record and turns file fields into FileContentParseTask objects, the
 * IndexOperator stores the records, and only the tasks whose record identifiers come back as
 * successful are handed to the task scheduler. After a successful data change, the
 * IServerIndexChangeListener registered under the index name in the shared concurrent map is
 * called. Most rejections come back as failed responses carrying inner_code and inner_message
 * execution variables.
 */
package com.hihonor.searchservice.basic.server;

import com.hihonor.searchservice.basic.server.controller.authority.Domain;
import com.hihonor.searchservice.basic.server.controller.authority.SearchAuthority;
import com.hihonor.searchservice.basic.server.controller.search.SearchController;
import com.hihonor.searchservice.basic.server.controller.service.FileReceiver;
import com.hihonor.searchservice.basic.server.controller.service.IServerIndexChangeListener;
import com.hihonor.searchservice.basic.server.controller.service.PlatformAbilityChecker;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.basic.server.controller.tasker.FileContentParseTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;
import com.hihonor.searchservice.basic.server.engine.index.IndexFormManager;
import com.hihonor.searchservice.basic.server.engine.index.IndexOperator;
import com.hihonor.searchservice.basic.server.engine.search.queryu.QueryUnderstandComponent;
import com.hihonor.searchservice.basic.server.framework.component.InitializeableComponent;
import com.hihonor.searchservice.common.errorcode.ServerErrorCode;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.queryu.QueryRequest;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResponse;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.transport.GlobalItem;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.common.util.StringUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.index.IFile;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.CreateResponse;
import com.hihonor.smartsearch.dev.response.DeleteFormResponse;
import com.hihonor.smartsearch.dev.response.DeleteResponse;
import com.hihonor.smartsearch.dev.response.FormResponse;
import com.hihonor.smartsearch.dev.response.GetFormResponse;
import com.hihonor.smartsearch.dev.response.GetFormsResponse;
import com.hihonor.smartsearch.dev.response.IndexResponse;
import com.hihonor.smartsearch.dev.response.MigrateResponse;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.response.SetFormResponse;
import com.hihonor.smartsearch.dev.response.UpdateResponse;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.model.DTerm;
import com.hihonor.smartsearch.utils.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

/**
 * SearchServiceCore
 *
 */
public class SearchServiceCore extends InitializeableComponent {
    private static final String TAG = "SearchServiceCore";

    /**
     * Compared with the index name in isSupportParser, so file fields get an
     * InStatusMultiMediaEntity only when the index is named exactly this value.
     */
    private static final String NOTEPAD_PKGNAME = "com.hihonor.notepad";
    /**
     * Holds at most one listener per key. notifyIndexChanged looks listeners up by index name, so
     * a listener is only called when its key equals the name of the index being written. As a
     * ConcurrentHashMap it lets registration, removal and lookup run without extra locking.
     */
    private final ConcurrentHashMap<String, IServerIndexChangeListener> changeListenerConcurrentHashMap =
        new ConcurrentHashMap<>();

    /**
     * Package-private; loads the configuration from the builder at construction, before any of the
     * component getters can be used.
     */
    SearchServiceCore(ConfigSetup.Builder builder) {
        ConfigSetup.load(builder);
    }

    /**
     * get task scheduler
     *
     * @return AbstractTaskScheduler
     */
    public AbstractTaskScheduler getTaskScheduler() {
        // This getter and the ones below hold no reference of their own; every call asks the
        // InitializeableComponent base for the instance of the given class.
        return getComponent(AbstractTaskScheduler.class);
    }

    /**
     * get index operator
     *
     * @return IndexOperator
     */
    public IndexOperator getIndexOperator() {
        return getComponent(IndexOperator.class);
    }

    /**
     * get indexFormManager
     *
     * @return IndexFormManager
     */
    public IndexFormManager getIndexFormManager() {
        return getComponent(IndexFormManager.class);
    }

    /**
     * get file receiver
     *
     * @return FileReceiver
     */
    public FileReceiver getFileReceiver() {
        return getComponent(FileReceiver.class);
    }

    /**
     * get search controller
     *
     * @return SearchController
     */
    public SearchController getSearchController() {
        return getComponent(SearchController.class);
    }

    /**
     * get search authority
     *
     * @return SearchAuthority
     */
    public SearchAuthority getAuthority() {
        return getComponent(SearchAuthority.class);
    }

    /**
     * get platform ability checker
     *
     * @return PlatformAbilityChecker
     */
    public PlatformAbilityChecker getPlatformAbilityChecker() {
        return getComponent(PlatformAbilityChecker.class);
    }

    /**
     * get QueryUnderstandComponent
     *
     * @return QueryUnderstandComponent
     */
    public QueryUnderstandComponent getQueryUnderstandComponent() {
        return getComponent(QueryUnderstandComponent.class);
    }

    /**
     * set index form
     *
     * @param clientInfo client info
     * @param index index name
     * @param version index version
     * @param indexForms index form
     * @param formType index type
     * @return the setting result
     */
    public SetFormResponse setIndexForm(
        ClientInfo clientInfo,
        String index,
        int version,
        List<IndexForm> indexForms,
        String formType) {
        // The whole check-and-write sequence runs inside Response.timeOf. Bad input and missing
        // permission both produce a SetFormResponse rather than an exception.
        return Response.timeOf(() -> {
            // An empty form list is refused, as is a null form type. An empty formType string
            // passes this check.
            if (clientInfo == null || TextUtils.isEmpty(index) || indexForms == null || indexForms.isEmpty() || formType == null) {
                DSLog.et(TAG, "Failed to setIndexForm, error: null input parameter");
                return SetFormResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            // Permission is checked against the caller's package before anything changes. On
            // success, setPermission runs before the form is stored, so the caller gains READ and
            // WRITE and a domain is created even if the form manager later reports failure or
            // throws.
            if (getAuthority().checkPermissionForWrite(index, clientInfo.getCallingPkg())) {
                try {
                    setPermission(clientInfo, index);
                    SetFormResponse response = getIndexFormManager().setIndexForm(
                        index, String.valueOf(clientInfo.getUserId()), version, indexForms, formType);
                    DSLog.it(TAG, "set index %s form : %s, %s", index, response.successful(), response.getInformCode());
                    return response;
                } catch (Exception e) {
                    DSLog.et(TAG, "set index %s form error: %s", index, e.getMessage());
                    return SetFormResponse.of(builder -> builder.successful(false).message(e.getMessage()));
                }
            } else {
                // A refused write reports SERVER_INDEX_UPDATES_FAIL both as the response code and
                // as inner_code. The null-input branch above does not set a response code.
                return SetFormResponse.of(builder -> builder.successful(false).message("no set index form permission")
                    .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_message", "no set index form permission"));
            }
        });
    }

    /**
     * update permission of all indexes
     *
     * @param clientInfo client info
     */
    public void updateAllIndexPermission(ClientInfo clientInfo) {
        // getIndexForms keeps only the forms that the package currently in clientInfo can read, so
        // the loop covers just those indexes. A failed or empty listing ends the method without
        // changes.
        GetFormsResponse indexFormResp = getIndexForms(clientInfo);
        if (indexFormResp == null || !indexFormResp.successful()) {
            return;
        }
        List<FormResponse> formResponseList = indexFormResp.formResponse();
        if (formResponseList == null || formResponseList.isEmpty()) {
            return;
        }
        for (FormResponse formResponse : formResponseList) {
            if (formResponse == null) {
                DSLog.wt(TAG, "formResponse is empty!");
                continue;
            }
            // Before each grant, the calling package in clientInfo is overwritten with the domain
            // owner, or with the index name when no domain exists. The caller's object is
            // therefore modified, and after the loop it holds the value set for the last form.
            Domain domain = getAuthority().getDomainByName(formResponse.getIndex());
            if (domain != null) {
                clientInfo.setCallingPkg(domain.getOwner());
            } else {
                clientInfo.setCallingPkg(formResponse.getIndex());
            }
            // setPermission then grants that package READ and WRITE on the index and creates its
            // domain; its boolean result is ignored here.
            setPermission(clientInfo, formResponse.getIndex());
            DSLog.it(TAG, "set permission: " + formResponse.getIndex());
        }
    }

    /**
     * set index permission
     *
     * @param clientInfo client info
     * @param index index name
     * @return the setting result
     */
    public boolean setPermission(ClientInfo clientInfo, String index) {
        // Makes no permission check of its own; setIndexForm checks write permission before
        // calling it. Returns false only for a null clientInfo or an empty index, and true
        // otherwise.
        if (clientInfo == null || TextUtils.isEmpty(index)) {
            DSLog.et(TAG, "Failed to setPermission %s, error: null input parameter", index);
            return false;
        }
        // Grants READ, then WRITE, to the calling package, then creates the domain with that
        // package as the second argument and an empty third argument. The results of these calls
        // are not examined.
        getAuthority().setCallingPkgPermission(index, clientInfo.getCallingPkg(), "READ");
        getAuthority().setCallingPkgPermission(index, clientInfo.getCallingPkg(), "WRITE");
        getAuthority().createDomain(index, clientInfo.getCallingPkg(), "");
        return true;
    }

    /**
     * clear index form
     *
     * @param clientInfo client info
     * @param index index name
     * @return the deletion result
     */
    public DeleteFormResponse clearIndexForm(ClientInfo clientInfo, String index) {
        // Deletes the stored form for the caller's user after a write check. Unlike
        // clearIndexData, it does not call the index change listener.
        return Response.timeOf(() -> {
            if (clientInfo == null || TextUtils.isEmpty(index)) {
                DSLog.et(TAG, "Failed to clearIndexForm, error: null input parameter");
                return DeleteFormResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            if (getAuthority().checkPermissionForWrite(index, clientInfo.getCallingPkg())) {
                return getIndexFormManager().deleteIndexForm(index, String.valueOf(clientInfo.getUserId()));
            }
            return DeleteFormResponse.of(builder -> builder.successful(false).message("no write permission")
                .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                .executionVars("inner_message", "no write permission"));
        });
    }

    /**
     * clear index data
     *
     * @param clientInfo client info
     * @param index index name
     * @return the deletion result
     */
    public DeleteFormResponse clearIndexData(ClientInfo clientInfo, String index) {
        return clearIndexData(clientInfo, index, "");
    }

    /**
     * clear index data
     *
     * @param clientInfo client info
     * @param index index name
     * @param version index version
     * @return the deletion result
     */
    public DeleteFormResponse clearIndexData(ClientInfo clientInfo, String index, String version) {
        return Response.timeOf(() -> {
            // Besides the null and empty checks, the version must pass FileUtil.isValidVersion for
            // this user. A version that fails is reported with the same null-input message.
            if (clientInfo == null || TextUtils.isEmpty(index) || !FileUtil.isValidVersion(version, String.valueOf(clientInfo.getUserId()))) {
                DSLog.et(TAG, "Failed to clearIndexForm, error: null input parameter");
                return DeleteFormResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            if (getAuthority().checkPermissionForWrite(index, clientInfo.getCallingPkg())) {
                // deleteIndexData runs first and its response goes to notifyIndexChanged. That
                // method calls the listener only when the response is successful and then returns
                // it unchanged.
                return notifyIndexChanged(index, version,
                    getIndexFormManager().deleteIndexData(index, version, String.valueOf(clientInfo.getUserId())));
            }
            return DeleteFormResponse.of(builder -> builder.successful(false).message("no write permission")
                .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                .executionVars("inner_message", "no write permission"));
        });
    }

    /**
     * get index form
     *
     * @param clientInfo client info
     * @param index index name
     * @return the index form
     */
    public GetFormResponse getIndexForm(ClientInfo clientInfo, String index) {
        return Response.timeOf(() -> {
            if (clientInfo == null || TextUtils.isEmpty(index)) {
                DSLog.et(TAG, "Failed to getIndexForm, error: null input parameter");
                return GetFormResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            // Reading a form needs read permission rather than write permission, unlike the other
            // form operations here.
            if (getAuthority().checkPermissionForRead(index, clientInfo.getCallingPkg())) {
                return getIndexFormManager().getIndexForm(index, String.valueOf(clientInfo.getUserId()));
            }
            return GetFormResponse.of(builder -> builder.successful(false).message("no write permission")
                .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                .executionVars("inner_message", "no write permission"));
        });
    }

    /**
     * get all index form
     *
     * @param clientInfo client info
     * @return all index form
     */
    public GetFormsResponse getIndexForms(ClientInfo clientInfo) {
        return Response.timeOf(() -> {
            if (clientInfo == null) {
                DSLog.et(TAG, "Failed to getIndexForms, error: null input parameter");
                return GetFormsResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code",
                        ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            // All forms stored for the user are fetched first and filtered by permission
            // afterwards.
            GetFormsResponse indexForms = getIndexFormManager().getAllIndexForm(String.valueOf(clientInfo.getUserId()));
            // A null form list counts as success with no forms. Callers such as
            // upgradeAllIndexForm therefore see successful() as true and stop at their own null
            // check.
            if (indexForms.formResponse() == null) {
                return GetFormsResponse.of(builder -> builder.successful(true).message("indexForm is empty")
                    .executionVars("inner_code",
                        ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "indexForm is empty"));
            }
            // Each form is kept only if the calling package can read its index. With forms for a,
            // b and c and read permission on a and c only, the response lists a and c.
            List<FormResponse> indexForm = indexForms.formResponse().stream()
                .filter(form -> getAuthority().checkPermissionForRead(form.getIndex(), clientInfo.getCallingPkg()))
                .collect(Collectors.toList());
            return GetFormsResponse.of(builder -> builder.successful(true).formResponse(indexForm));
        });
    }

    /**
     * get all domain
     *
     * @param clientInfo client info
     * @return the domains the caller can access
     */
    public List<String> getAccessDomains(ClientInfo clientInfo) {
        // Returns an empty list instead of null for a null clientInfo, so callers can iterate the
        // result directly.
        if (clientInfo == null) {
            DSLog.et(TAG, "Failed to getIndexForms, error: null input parameter");
            return new ArrayList<>();
        }
        return getAuthority().getAccessDomains(clientInfo.getCallingPkg());
    }

    // Tags the data with its domain and collects parse tasks for the file fields
    private List<FileContentParseTask> preIndexProcess(
        ClientInfo clientInfo,
        String index,
        Iterable<IndexData> indexData) {
        // Reads the index's forms straight from the form manager with no permission check; insert,
        // update and index have already passed checkPermissionForWrite for this index.
        List<IndexForm> indexForm =
            getIndexFormManager().getIndexForm(index, String.valueOf(clientInfo.getUserId())).indexForm();
        List<FileContentParseTask> indexTasks = new ArrayList<>();
        // When the index has no form yet, the global schema is stored for it as version 1 of type
        // globalSearch through setIndexForm. That call rechecks write permission and grants the
        // caller READ and WRITE. The schema is used locally even if the store fails.
        if (indexForm == null || indexForm.isEmpty()) {
            List<IndexForm> schema = GlobalItem.getGlobalSchema();
            setIndexForm(clientInfo, index, 1, schema, "globalSearch");
            indexForm = schema;
        }
        // Only fields the form marks as files take part in parsing; other fields of a record are
        // left as they are.
        List<IndexForm> fileFormList =
            indexForm.stream().filter(IndexForm::isFile).collect(Collectors.toList());
        for (IndexData data : indexData) {
            // Records are changed in place before the operator write. The stored documents
            // therefore carry their domain and, unless the caller set it, is_visible 1.
            data.put("domain", index);
            if (!data.containsKey("is_visible")) {
                data.put("is_visible", 1);
            }
            List<FileContentParseTask.Item> indexTaskItemList = new ArrayList<>();
            // handleField may remove file fields from the record and appends one parse item for
            // each file field it accepts.
            handleField(fileFormList, data, clientInfo.getCallingPkg(), index, indexTaskItemList);
            // At most one task is built per record, and only when at least one file field produced
            // an item; records without file content add nothing.
            if (indexTaskItemList.size() > 0) {
                FileContentParseTask indexTask = new FileContentParseTask(index, indexTaskItemList);
                indexTasks.add(indexTask);
            }
        }
        return indexTasks;
    }

    private void handleField(
        List<IndexForm> fileFormList,
        IndexData data,
        String callingPkg,
        String index,
        List<FileContentParseTask.Item> indexTaskItemList) {
        // fileIds and paths are rebuilt for every file field, so each item carries exactly one
        // file id and its path.
        for (IndexForm indexForm : fileFormList) {
            List<String> fileIds = new ArrayList<>();
            Map<String, String> paths = new HashMap<>();
            // A record with no file value for this field is skipped and keeps the field as it is.
            IFile iFile = data.getAsIFile(indexForm.getIndexFieldName());
            if (iFile == null) {
                continue;
            }
            // FileReceiver turns the file into an id for the calling package. An empty id leaves
            // the field in the record and adds no item.
            String fileId = getFileReceiver().handleFile(callingPkg, iFile);
            if (TextUtils.isEmpty(fileId)) {
                continue;
            }
            fileIds.add(fileId);
            paths.put(fileId, iFile.getFilePath());
            // Once accepted, the file field is removed from the record, so the IFile is not passed
            // on to the index operator. This happens before the type check, so a file of an
            // unsupported type still loses its field.
            data.remove(indexForm.getIndexFieldName());
            // Keeps the id only if the platform can analyse its type for this index. With a single
            // id the result is either that id or empty, and empty means no item.
            List<String> typeValidatedIds =
                fileIds.stream().filter(id -> getPlatformAbilityChecker().isSupportedTypeForAnalysis(index, id))
                    .collect(Collectors.toList());
            if (typeValidatedIds.isEmpty()) {
                continue;
            }
            // For the notepad index, the item also carries an entity built from the record's
            // file_path, identifier and document_id values plus the calling package. Other indexes
            // get null in its place.
            if (isSupportParser(index)) {
                InStatusMultiMediaEntity inStatusMultiMediaEntity = new InStatusMultiMediaEntity();
                inStatusMultiMediaEntity.setCallingFilePath(data.getAsString("file_path"));
                inStatusMultiMediaEntity.setFileId(data.getAsString("identifier"));
                inStatusMultiMediaEntity.setCallingPkg(callingPkg);
                inStatusMultiMediaEntity.setDocumentId(data.getAsString("document_id"));
                // The item's document id is the record's identifier, which filterSuccessTasks
                // later matches against the operator's successIds.
                indexTaskItemList.add(
                    new FileContentParseTask.Item(
                        indexForm.getIndexFieldName(),
                        data.getAsString("identifier"),
                        typeValidatedIds,
                        paths,
                        inStatusMultiMediaEntity));
            } else {
                indexTaskItemList.add(
                    new FileContentParseTask.Item(
                        indexForm.getIndexFieldName(),
                        data.getAsString("identifier"),
                        typeValidatedIds,
                        paths,
                        null));
            }
        }
    }

    // Only the notepad index gets a multimedia entity for parsing
    private boolean isSupportParser(String index) {
        // A null index returns false rather than throwing.
        return index != null && index.equals(NOTEPAD_PKGNAME);
    }

    /**
     * insert index data
     *
     * @param clientInfo client info
     * @param index index name
     * @param indexData index data
     * @return the insertion result
     */
    public CreateResponse insert(ClientInfo clientInfo, String index, Iterable<IndexData> indexData) {
        // This shorter overload, like those of update, index, delete and deleteByQuery, passes an
        // empty version string to the versioned method, so it goes through the same version
        // validation.
        return insert(clientInfo, index, "", indexData);
    }

    /**
     * insert index data
     *
     * @param clientInfo client info
     * @param index index name
     * @param version index version
     * @param indexData index data
     * @return the insertion result
     */
    public CreateResponse insert(ClientInfo clientInfo, String index, String version, Iterable<IndexData> indexData) {
        return Response.timeOf(() -> {
            // Input is rejected before any permission check. A null iterable, or a version that
            // fails FileUtil.isValidVersion, yields a TRANSMIT_OTHER failure; an empty iterable is
            // allowed.
            if (clientInfo == null || TextUtils.isEmpty(index) || indexData == null || !FileUtil.isValidVersion(version, String.valueOf(clientInfo.getUserId()))) {
                DSLog.et(TAG, "Failed to insert data, error: null input parameter");
                return CreateResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            if (getAuthority().checkPermissionForWrite(index, clientInfo.getCallingPkg())) {
                // preIndexProcess must run before create because it adds domain and is_visible to
                // each record and strips accepted file fields. Reordering would store records
                // without those changes and still holding the file fields.
                List<FileContentParseTask> tasks = preIndexProcess(clientInfo, index, indexData);
                CreateResponse response;
                DSLog.it(TAG, "insert %s", index);
                response = getIndexOperator().create(index, version, String.valueOf(clientInfo.getUserId()), indexData);
                // Parse tasks are queued after the write and only for records whose identifiers
                // appear in successIds, so files of rejected records are not queued.
                addFileTasksAsync(response.successIds(), tasks);
                // Listener notification comes last and happens only for a successful response; the
                // response is returned unchanged.
                return notifyIndexChanged(index, version, response);
            } else {
                DSLog.wt(TAG, "%s no write permission for %s", clientInfo.getCallingPkg(), index);
                return CreateResponse.of(builder -> builder.successful(false).message("no write permission")
                    .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_message", "no write permission"));
            }
        });
    }

    /**
     * update index data
     *
     * @param clientInfo client info
     * @param index index name
     * @param indexData index data
     * @param isCheckPrimary check primary data
     * @return the result
     */
    public UpdateResponse update(ClientInfo clientInfo, String index, Iterable<IndexData> indexData, boolean isCheckPrimary) {
        return update(clientInfo, index, "", indexData, isCheckPrimary);
    }

    /**
     * update index data
     *
     * @param clientInfo client info
     * @param index index name
     * @param version index version
     * @param indexData index data
     * @param isCheckPrimary check primary data
     * @return the result
     */
    public UpdateResponse update(ClientInfo clientInfo, String index, String version, Iterable<IndexData> indexData, boolean isCheckPrimary) {
        return Response.timeOf(() -> {
            if (clientInfo == null || TextUtils.isEmpty(index) || indexData == null || !FileUtil.isValidVersion(version, String.valueOf(clientInfo.getUserId()))) {
                DSLog.et(TAG, "Failed to update data, error: null input parameter");
                return UpdateResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            if (getAuthority().checkPermissionForWrite(index, clientInfo.getCallingPkg())) {
                // Follows the same sequence as insert: records are prepared first, the operator
                // updates them with isCheckPrimary passed through, file tasks for the successful
                // ids are queued, and the listener is notified.
                List<FileContentParseTask> tasks = preIndexProcess(clientInfo, index, indexData);
                DSLog.it(TAG, "update %s", index);
                UpdateResponse response = getIndexOperator().update(
                    index, version, String.valueOf(clientInfo.getUserId()), indexData, isCheckPrimary);
                addFileTasksAsync(response.successIds(), tasks);
                return notifyIndexChanged(index, version, response);
            } else {
                DSLog.wt(TAG, "%s no write permission for %s", clientInfo.getCallingPkg(), index);
                return UpdateResponse.of(builder -> builder.successful(false).message("no write permission")
                    .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_message", "no write permission"));
            }
        });
    }

    /**
     * index data
     *
     * @param clientInfo client info
     * @param index index name
     * @param indexData index data
     * @param isCheckPrimary check primary data
     * @return the result
     */
    public IndexResponse index(ClientInfo clientInfo, String index, Iterable<IndexData> indexData, boolean isCheckPrimary) {
        return index(clientInfo, index, "", indexData, isCheckPrimary);
    }

    /**
     * index data
     *
     * @param clientInfo client info
     * @param index index name
     * @param version index version
     * @param indexData index data
     * @param isCheckPrimary check primary data
     * @return the result
     */
    public IndexResponse index(ClientInfo clientInfo, String index, String version, Iterable<IndexData> indexData, boolean isCheckPrimary) {
        return Response.timeOf(() -> {
            if (clientInfo == null || TextUtils.isEmpty(index) || indexData == null || !FileUtil.isValidVersion(version, String.valueOf(clientInfo.getUserId()))) {
                DSLog.et(TAG, "Failed to index data, error: null input parameter");
                return IndexResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            if (getAuthority().checkPermissionForWrite(index, clientInfo.getCallingPkg())) {
                // Follows the same prepare, write, queue and notify sequence as insert and update,
                // using the operator's index call.
                List<FileContentParseTask> tasks = preIndexProcess(clientInfo, index, indexData);
                DSLog.it(TAG, "index %s", index);
                IndexResponse response = getIndexOperator().index(
                    index, version, String.valueOf(clientInfo.getUserId()), indexData, isCheckPrimary);
                addFileTasksAsync(response.successIds(), tasks);
                return notifyIndexChanged(index, version, response);
            } else {
                DSLog.wt(TAG, "%s no write permission for %s", clientInfo.getCallingPkg(), index);
                return IndexResponse.of(builder -> builder.successful(false).message("no write permission")
                    .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_message", "no write permission"));
            }
        });
    }

    private void addFileTasksAsync(List<String> successIds, List<FileContentParseTask> tasks) {
        // When the scheduler exposes a thread pool, both the filtering and addTasks run on a pool
        // thread and this method returns at once. Otherwise both run on the caller's thread before
        // the write method returns.
        ThreadPoolExecutor taskExecutor = getTaskScheduler().getTaskExecutor();
        if (taskExecutor != null) {
            taskExecutor.execute(
                    () -> getTaskScheduler().addTasks(filterSuccessTasks(successIds, tasks)));
        } else {
            getTaskScheduler().addTasks(filterSuccessTasks(successIds, tasks));
        }
    }

    private List<IndexTask<?>> filterSuccessTasks(
            List<String> successIds, List<FileContentParseTask> tasks) {
        // successIds must not be null, since it is copied into a HashSet for constant-time lookup
        // of each item's document id.
        Set<String> successSet = new HashSet<>(successIds);
        List<IndexTask<?>> successTasks = new ArrayList<>();
        for (FileContentParseTask task : tasks) {
            List<FileContentParseTask.Item> items = task.getItemList();
            // A task is kept if any of its items has a document id in the success set; items built
            // from one record share that record's identifier. For example, successIds [a, c] with
            // tasks for records a and b keeps only the task for a. Tasks with a null item list are
            // dropped.
            if (items != null
                    && items.stream().anyMatch(item -> successSet.contains(item.getDocId()))) {
                successTasks.add(task);
            }
        }
        return successTasks;
    }

    /**
     * delete index data
     *
     * @param clientInfo client info
     * @param index index name
     * @param indexData the records to be deleted
     * @return the deletion result
     */
    public DeleteResponse delete(ClientInfo clientInfo, String index, List<IndexData> indexData) {
        return delete(clientInfo, index, "", indexData);
    }

    /**
     * delete index data
     *
     * @param clientInfo client info
     * @param index index name
     * @param version index version
     * @param indexData the records to be deleted
     * @return the deletion result
     */
    public DeleteResponse delete(ClientInfo clientInfo, String index, String version, List<IndexData> indexData) {
        return Response.timeOf(() -> {
            // Unlike insert, an empty record list is rejected here as well as a null one.
            if (clientInfo == null || TextUtils.isEmpty(index) || indexData == null || indexData.isEmpty() || !FileUtil.isValidVersion(version, String.valueOf(clientInfo.getUserId()))) {
                DSLog.et(TAG, "Failed to delete data, error: null input parameter");
                return DeleteResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            if (getAuthority().checkPermissionForWrite(index, clientInfo.getCallingPkg())) {
                // Each record becomes an identifier term, and records without an identifier are
                // dropped. For three records where one lacks identifier, two terms reach the
                // operator; if none has one, the array is empty.
                DTerm[] terms = indexData.stream().map(data -> new DTerm("identifier", data.getAsString("identifier")))
                    .filter(term -> term.getText() != null)
                    .toArray(DTerm[]::new);
                return notifyIndexChanged(index, version,
                    getIndexOperator().delete(index, version, String.valueOf(clientInfo.getUserId()), terms));
            } else {
                return DeleteResponse.of(builder -> builder.successful(false).message("no write permission")
                    .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_message", "no write permission"));
            }
        });
    }

    /**
     * delete index data
     *
     * @param clientInfo client info
     * @param index index name
     * @param version index version
     * @return the deletion result
     */
    public DeleteResponse deletebyVersion(ClientInfo clientInfo, String index, String version) {
        return Response.timeOf(() -> {
            // Deletes by index, version and user, with no record or query filter, after the usual
            // version validation and write check. A successful deletion notifies the listener.
            if (clientInfo == null || TextUtils.isEmpty(index) || !FileUtil.isValidVersion(version, String.valueOf(clientInfo.getUserId()))) {
                DSLog.et(TAG, "Failed to delete data, error: null input parameter");
                return DeleteResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            if (getAuthority().checkPermissionForWrite(index, clientInfo.getCallingPkg())) {
                return notifyIndexChanged(index, version,
                    getIndexOperator().delete(index, version, String.valueOf(clientInfo.getUserId())));
            } else {
                DSLog.wt(TAG, "%s no write permission for %s", clientInfo.getCallingPkg(), index);
                return DeleteResponse.of(builder -> builder.successful(false).message("no write permission")
                    .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_message", "no write permission"));
            }
        });
    }

    /**
     * migrate index data
     *
     * @param clientInfo user info
     * @param index index name
     * @param oldVersion the version before migration
     * @param newVersion the version after migration
     * @param moveData true, move data reservation; false, does not move data reservation
     * @return the migration result
     */
    public MigrateResponse migrateIndex(ClientInfo clientInfo, String index, String oldVersion, String newVersion, boolean moveData) {
        return Response.timeOf(() -> {
            // Migration needs two different versions, and only the new version is run through
            // FileUtil.isValidVersion. Equal versions are reported with the null-input message.
            if (clientInfo == null || TextUtils.isEmpty(index) || TextUtils.equals(oldVersion, newVersion) || !FileUtil.isValidVersion(newVersion, String.valueOf(clientInfo.getUserId()))) {
                DSLog.et(TAG, "Failed to migrate data, error: input parameter");
                return MigrateResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            if (getAuthority().checkPermissionForWrite(index, clientInfo.getCallingPkg())) {
                // The migrate response is returned directly, so no change listener is called after
                // a migration.
                return getIndexOperator().migrate(index, oldVersion, newVersion, moveData,
                    String.valueOf(clientInfo.getUserId()));
            } else {
                return MigrateResponse.of(builder -> builder.successful(false).message("no write permission")
                    .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_message", "no write permission"));
            }
        });
    }

    /**
     * delete index data by query
     *
     * @param clientInfo user info
     * @param index index name
     * @param query search query
     * @return the deletion result
     */
    public DeleteResponse deleteByQuery(ClientInfo clientInfo, String index, Query query) {
        return deleteByQuery(clientInfo, index, "", query);
    }

    /**
     * delete index data by query
     *
     * @param clientInfo user info
     * @param index index name
     * @param version index version
     * @param query search query
     * @return the deletion result
     */
    public DeleteResponse deleteByQuery(ClientInfo clientInfo, String index, String version, Query query) {
        return Response.timeOf(() -> {
            // A null query is rejected like a null index. The query goes to the operator
            // unchanged, and a successful deletion notifies the listener.
            if (clientInfo == null || TextUtils.isEmpty(index) || query == null || !FileUtil.isValidVersion(version, String.valueOf(clientInfo.getUserId()))) {
                DSLog.et(TAG, "Failed to delete data by query, error: null input parameter");
                return DeleteResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            if (getAuthority().checkPermissionForWrite(index, clientInfo.getCallingPkg())) {
                return notifyIndexChanged(index, version,
                    getIndexOperator().deleteByQuery(index, version, String.valueOf(clientInfo.getUserId()), query));
            } else {
                DSLog.wt(TAG, "%s no write permission for %s", clientInfo.getCallingPkg(), index);
                return DeleteResponse.of(builder -> builder.successful(false).message("no write permission")
                    .code(ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_UPDATES_FAIL.getCode())
                    .executionVars("inner_message", "no write permission"));
            }
        });
    }

    /**
     * search index data
     *
     * @param clientInfo client info
     * @param request search parameters
     * @return the search result
     */
    public SearchResponse search(ClientInfo clientInfo, SearchRequest request) {
        return Response.timeOf(() -> {
            if (clientInfo == null || request == null) {
                DSLog.et(TAG, "Failed to search data, error: null input parameter");
                return SearchResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            // The requested indexes are narrowed to those the calling package can read. If none
            // remain, the search fails with SERVER_INDEX_READING_FAIL instead of running.
            List<String> accessDomain = getAccessDomain(clientInfo, request.index());
            if (accessDomain == null || accessDomain.isEmpty()) {
                return SearchResponse.of(builder -> builder.successful(false)
                    .code(ServerErrorCode.SERVER_INDEX_READING_FAIL.getCode())
                    .message(ServerErrorCode.SERVER_INDEX_READING_FAIL.getMessage())
                    .executionVars("inner_code",
                        ServerErrorCode.SERVER_INDEX_READING_FAIL.getCode())
                    .executionVars("inner_message",
                        ServerErrorCode.SERVER_INDEX_READING_FAIL.getMessage()));
            }
            // The request object is modified so the controller sees only the readable indexes. A
            // request for [a, b, c] with read permission on a and c is searched over [a, c].
            request.setIndex(accessDomain);
            try {
                return getSearchController().search(clientInfo, request);
            } catch (ExecutionException | InterruptedException | IOException e) {
                return SearchResponse.of(builder -> builder.successful(false).message(e.getMessage()));
            }
        });
    }

    /**
     * upgrade all index form
     *
     * @param clientInfo client info
     */
    public void upgradeAllIndexForm(ClientInfo clientInfo) {
        // Re-applies every readable stored form through setIndexForm; a failed or empty listing
        // only logs a warning and returns.
        GetFormsResponse indexFormResp = getIndexForms(clientInfo);
        if (indexFormResp == null || !indexFormResp.successful()) {
            DSLog.wt(TAG, "getAllIndexForm empty!");
            return;
        }
        List<FormResponse> formResponseList = indexFormResp.formResponse();
        if (formResponseList == null || formResponseList.isEmpty()) {
            DSLog.wt(TAG, "formResponseList is empty!");
            return;
        }
        DSLog.it(TAG, "formResponseList size: " + formResponseList.size());
        for (FormResponse formResponse : formResponseList) {
            if (formResponse == null) {
                DSLog.wt(TAG, "formResponse is empty!");
                continue;
            }
            // As in updateAllIndexPermission, the calling package becomes the domain owner or,
            // without a domain, the index name. setIndexForm's write check and permission grant
            // then use that package, and the caller's clientInfo keeps the last value.
            Domain domain = getAuthority().getDomainByName(formResponse.getIndex());
            if (domain != null) {
                clientInfo.setCallingPkg(domain.getOwner());
            } else {
                clientInfo.setCallingPkg(formResponse.getIndex());
            }
            // Each form is stored again with its own version, field list and type. The returned
            // response is not checked, so a failure on one index does not stop the loop.
            setIndexForm(
                clientInfo,
                formResponse.getIndex(),
                formResponse.getVersion(),
                formResponse.getIndexForm(),
                formResponse.getType()
            );
            DSLog.it(TAG, "set indexForm: " + formResponse.getIndex());
        }
    }

    private List<String> getAccessDomain(ClientInfo clientInfo, List<String> index) {
        // Checks each requested index separately and logs every denied one. The result keeps the
        // requested order and may be empty but is not null.
        return index.stream().filter(domain -> {
            boolean check = getAuthority()
                .checkPermissionForRead(domain, clientInfo.getCallingPkg());
            if (!check) {
                DSLog.wt(TAG, "%s has no read permission for %s", clientInfo.getCallingPkg(), domain);
            }
            return check;
        }).collect(Collectors.toList());
    }

    /**
     * unRegisterIndexChangeListener
     *
     * @param key key
     * @param listener listener
     */
    public void unRegisterIndexChangeListener(String key, IServerIndexChangeListener listener) {
        // A null or empty key is ignored; otherwise whatever listener is stored under the key is
        // removed.
        if (Objects.isNull(changeListenerConcurrentHashMap) || !StringUtils.isNotEmpty(key)) {
            return;
        }
        changeListenerConcurrentHashMap.remove(key);
    }

    /**
     * Calls the listener registered under index, if any, with the index and version whose data a
     * successful write changed.
     */
    private <T extends Response> T notifyIndexChanged(String index, String version, T response) {
        // The generic type lets each write method wrap the operator call and still return the
        // operator's own response type.
        IServerIndexChangeListener listener = changeListenerConcurrentHashMap.get(index);
        if (listener != null && response.successful()) {
            listener.onDataChanged(index, version);
        }
        return response;
    }

    /**
     * No set-up is done at initialisation; the getters fetch components when they are called.
     */
    @Override
    protected void doInit() {
    }

    /**
     * check index compatible
     *
     * @param clientInfo client info
     * @return true, compatible; In contrast, not compatible
     */
    public boolean isIndexCompatible(ClientInfo clientInfo) {
        // Returns true for every input, including a null clientInfo.
        return true;
    }

    /**
     * registerIndexChangeListener
     *
     * @param key key
     * @param listener listener
     */
    public void registerIndexChangeListener(String key, IServerIndexChangeListener listener) {
        // A null listener or empty key is ignored, and registering again under the same key
        // replaces the earlier listener. To be notified, the key must equal the index name used in
        // write calls.
        if (!StringUtils.isNotEmpty(key) || Objects.isNull(listener)) {
            return;
        }
        changeListenerConcurrentHashMap.put(key, listener);
    }

    /**
     * intelligent query understanding
     *
     * @param request request
     * @return query understand response
     */
    public QueryUnderstandResponse queryUnderstand(QueryRequest request) {
        // The request goes straight to the query-understanding component with no null check and no
        // permission check.
        return getQueryUnderstandComponent().queryUnderstand(request);
    }

    /**
     * intelligent query search
     *
     * @param clientInfo client info
     * @param queryUnderstandResult query understanding result
     * @param index index
     * @param size size
     * @return the search result
     */
    public SearchResponse search(ClientInfo clientInfo, QueryUnderstandResult queryUnderstandResult, List<String> index,
        int size) {
        return Response.timeOf(() -> {
            // Unlike the SearchRequest variant, the index list is a separate argument and must be
            // non-null and non-empty.
            if (clientInfo == null || queryUnderstandResult == null || index == null || index.isEmpty()) {
                DSLog.et(TAG, "Failed to search data, error: null input parameter");
                return SearchResponse.of(builder -> builder.successful(false).message("input parameter is null")
                    .executionVars("inner_code", ServerErrorCode.TRANSMIT_OTHER.getCode())
                    .executionVars("inner_message", "input parameter is null"));
            }
            // Uses the same read-permission filtering as the other search, but the filtered list
            // is passed to the controller rather than written back into a request.
            List<String> accessDomain = getAccessDomain(clientInfo, index);
            if (accessDomain == null || accessDomain.isEmpty()) {
                return SearchResponse.of(builder -> builder.successful(false)
                    .code(ServerErrorCode.SERVER_INDEX_READING_FAIL.getCode())
                    .message(ServerErrorCode.SERVER_INDEX_READING_FAIL.getMessage())
                    .executionVars("inner_code", ServerErrorCode.SERVER_INDEX_READING_FAIL.getCode())
                    .executionVars("inner_message", ServerErrorCode.SERVER_INDEX_READING_FAIL.getMessage()));
            }
            try {
                // size is passed to the controller without any range check here.
                return getSearchController().search(clientInfo, queryUnderstandResult, accessDomain, size);
            } catch (ExecutionException | InterruptedException | RuntimeException | IOException e) {
                return SearchResponse.of(builder -> builder.successful(false).message(e.getMessage()));
            }
        });
    }
}
