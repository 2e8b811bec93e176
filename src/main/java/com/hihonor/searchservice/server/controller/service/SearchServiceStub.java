/*
 * Serves the search service's binder interface. Each remote call is decoded from JSON or shared
 * memory, checked against the caller's signature permission and forwarded to SearchServiceCore.
 * The answer comes back either as a return value (safeInvoke, on the binder thread) or as a
 * SharedMemory buffer passed to an ISearchResultCallback (safeInvokeAsync, on a pooled worker).
 * Both paths turn any exception into a ServerErrorCode through handleException and build a failed
 * response of the method's own type. Reporting, trace updates and buffer release run after the
 * reply, fed by AtomicReference holders that the work lambda fills in.
 */
package com.hihonor.searchservice.server.controller.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.hianalytics.util.HiAnalyticTools;
import com.hihonor.searchservice.ISearchService;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.service.FileReceiver;
import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.engine.search.nlu.NluManager;
import com.hihonor.searchservice.basic.server.framework.CategorizedThreadFactory;
import com.hihonor.searchservice.basic.server.framework.HnUncaughtExceptionHandler;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.common.errorcode.ServerErrorCode;
import com.hihonor.searchservice.common.errorcode.ServiceAbilityCode;
import com.hihonor.searchservice.common.exception.PermissionException;
import com.hihonor.searchservice.common.exception.ReceiveFileException;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.model.SwitchType;
import com.hihonor.searchservice.common.queryu.QueryRequest;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResponse;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.common.util.FunctionEx;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.StringUtils;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.listener.IIndexChangeCallback;
import com.hihonor.searchservice.listener.ISearchResultCallback;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.logger.TracedExecutorService;
import com.hihonor.searchservice.server.controller.dfx.SearchTraceInfo;
import com.hihonor.searchservice.server.controller.dfx.status.GlobalSearchStatus;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.controller.dfx.util.SearchInfoConvertUtil;
import com.hihonor.searchservice.server.controller.dfx.util.ServiceSwitchUtil;
import com.hihonor.searchservice.server.controller.dfx.util.SharedPreferencesUtil;
import com.hihonor.searchservice.server.controller.tasker.index.SettingsCursorGenerator;
import com.hihonor.searchservice.server.controller.tasker.util.ParserUtils;
import com.hihonor.searchservice.server.engine.common.ability.clip.ClipManager;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity.EntityHelperInstance;
import com.hihonor.searchservice.server.engine.gallery.dfx.SemanticSearchInfo;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.KeepAliveRunnable;
import com.hihonor.searchservice.server.util.MigrateIndexInfo;
import com.hihonor.searchservice.server.util.MigrateUtils;
import com.hihonor.searchservice.server.util.RunningAppSignedCache;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.searchservice.tools.SharedMemoryTool;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.errorcode.IndexErrorCode;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.CreateResponse;
import com.hihonor.smartsearch.dev.response.DeleteFormResponse;
import com.hihonor.smartsearch.dev.response.DeleteResponse;
import com.hihonor.smartsearch.dev.response.GetFormResponse;
import com.hihonor.smartsearch.dev.response.GetFormsResponse;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.IndexResponse;
import com.hihonor.smartsearch.dev.response.MigrateResponse;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.response.SetFormResponse;
import com.hihonor.smartsearch.dev.response.UpdateResponse;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SearchServiceStub extends ISearchService.Stub {
    private static final String TAG = "SearchServiceStub";

    /**
     * Subdirectory under the current user's index directory that isClipSearchAvailable lists to
     * find the locally stored model files.
     */
    private static final String ASSET_MODEL_DIR = "model";

    /**
     * binder线程数
     */
    private static final Short BINDER_THREAD_SIZE = 20;

    /**
     * 核心对象
     */
    private final SearchServiceCore searchServiceCore;

    /**
     * Runs the body of every safeInvokeAsync call. A ScheduledThreadPoolExecutor keeps its core
     * size fixed (BINDER_THREAD_SIZE, 20) and queues without bound, so a 21st concurrent async
     * call waits in the queue instead of starting another thread.
     */
    private final Executor executor;

    /**
     * 构造函数
     *
     * @param searchServiceCore 核心对象
     */
    public SearchServiceStub(SearchServiceCore searchServiceCore) {
        this.searchServiceCore = searchServiceCore;
        // The pool's threads come from CategorizedThreadFactory with an
        // HnUncaughtExceptionHandler, and the pool is wrapped in TracedExecutorService. Work
        // submitted from the binder threads therefore runs on these named threads, not on the
        // binder thread that received the call.
        this.executor = new TracedExecutorService(
            new ScheduledThreadPoolExecutor(BINDER_THREAD_SIZE,
                new CategorizedThreadFactory("safe",
                    "binder", new HnUncaughtExceptionHandler())));
        DSLog.it(TAG, "SearchServiceStub generator");
    }

    /**
     * Builds the caller identity that every token-based entry point uses. It parses the JSON token
     * and then stamps on the binder calling pid, the current user id and the signature-permission
     * flag. The calling pid is only meaningful on the binder thread that received the transaction,
     * which is why safeInvokeAsync calls this before it hands work to the executor.
     */
    public ClientInfo getClientInfo(String token) {
        ClientInfo clientInfo = new ClientInfo();
        // An empty or null token returns a fresh ClientInfo on which pid, user id and permission
        // are never set, so the permission check in safeInvoke sees only the object's unset state.
        if (StringUtils.isEmpty(token)) {
            DSLog.it(TAG, "token is null return null");
            return clientInfo;
        }
        try {
            // The pid, user and permission are assigned only after fromJson succeeds. Malformed
            // JSON therefore leaves the caller with the same blank object as an empty token.
            clientInfo = GsonEx.getGson().fromJson(token, ClientInfo.class);
            clientInfo.setPid(Binder.getCallingPid());
            clientInfo.setUserId(UserUtils.getCurrentUserId());
            // Permission is granted only when RunningAppSignedCache finds that the process behind
            // the calling pid matches the package the token claims. A token naming another package
            // does not gain that package's rights.
            clientInfo.setPermission(RunningAppSignedCache.getInstance()
                .isMatchSignedAuthority(getCallingPid(), clientInfo.getCallingPkg()));
            // Runs once for each successfully parsed token, so every permitted or refused call
            // that reaches this point is counted as a capability call.
            DataReportUtil.capabilityCallReport(clientInfo);
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught here. The default ClientInfo built on the first
            // line is what gets returned.
            DSLog.et(TAG, "getClientInfo exception message is:%s", e);
        }
        return clientInfo;
    }

    @Override
    public boolean released(String tokenJson) throws RemoteException {
        return true;
    }

    @Override
    public void linkSearch(String tokenJson, String query,
        ISearchResultCallback searchResultCallback, String[] linkDeviceIds)
        throws RemoteException {
        // Answers at once with a null buffer and does no search. The same holds for asyncSearch
        // below.
        searchResultCallback.onResult(null);
    }

    @Override
    public SharedMemory search(String tokenJson, String searchRequestJsonStr)
        throws RemoteException {
        // Synchronous search. The response is serialized into a fresh shared-memory region that is
        // returned to the caller. On any failure the error lambda returns null instead of a
        // buffer, so the caller must handle a null SharedMemory.
        return safeInvoke(tokenJson, "search_old", (clientInfo) -> {
            long startTime = System.currentTimeMillis();
            // Updates the holiday creation status for this caller before the search runs, so the
            // search sees the state the migration utilities left for this client.
            MigrateUtils.setHolidayCreateStatus(clientInfo,
                "holiday_create_status");
            // The request id parsed from the JSON becomes the thread's trace id. Log lines from
            // searchServiceCore on this binder thread then carry it until clearThreadTraceId runs.
            SearchRequest searchRequest = SearchRequest.of(
                searchRequestBuilder -> searchRequestBuilder.fromJson(searchRequestJsonStr));
            DSLog.setThreadTraceId(searchRequest.getRequestId());
            DSLog.it(TAG,"search queryType: %s", searchRequest.name());

            SearchResponse searchResponse = searchServiceCore
                .search(clientInfo, searchRequest);

            // The size argument of SharedMemory.create is in bytes, so 20971520 gives a 20 × 1024
            // × 1024 byte region. A serialized response larger than that fails in
            // SharedMemoryTool.writeIndexDataList, and the failure goes to the error lambda.
            SharedMemory buffer = SharedMemory.create("SearchDataSharedMemory",
                20971520);
            // The response is written as Gson JSON text, unlike the async path, which uses
            // SharedMemoryTool.writeObject.
            SharedMemoryTool.writeIndexDataList(GsonEx.getGson().toJson(searchResponse), buffer);
            int e2eTime = (int) (System.currentTimeMillis() - startTime);
            DSLog.it(TAG,"e2eTime: %s, response code: %d", e2eTime, searchResponse.code());
            // Trace info and statistics are written before the buffer is returned, so their cost
            // is part of this synchronous call's latency. Only the e2eTime measured above excludes
            // it.
            updateSearchTraceInfo(searchRequest, searchResponse, clientInfo);
            reportSearchData(clientInfo, searchRequest, e2eTime, searchResponse);
            // The trace id is cleared on both exits, here on success and in the error lambda, so a
            // pooled binder thread does not carry one request's id into the next call.
            DSLog.clearThreadTraceId();
            return buffer;
        }, (errorCode) -> {
            DSLog.clearThreadTraceId();
            return null;
        });
    }

    @Override
    public void asyncSearch(String tokenJson, String searchRequestJsonStr,
        ISearchResultCallback searchResultCallback) throws RemoteException {
        searchResultCallback.onResult(null);
    }

    @Override
    public void searchAsync(String tokenJson, String request,
        ISearchResultCallback searchResultCallback) throws RemoteException {
        // Lambdas can capture only effectively final locals, so these holders carry the request,
        // response, timing and caller out of the worker lambda. They are read later by the error
        // lambda and by the post-callback reporting hook.
        AtomicInteger e2eTime = new AtomicInteger();
        AtomicReference<SearchRequest> searchRequest = new AtomicReference<>();
        AtomicReference<SearchResponse> searchResponse = new AtomicReference<>();
        AtomicReference<ClientInfo> atomicClientInfo = new AtomicReference<>();
        // The caller receives a SearchResponse through the callback. safeInvokeAsync serializes it
        // with SharedMemoryTool.writeObject after this lambda returns.
        safeInvokeAsync(tokenJson, "search", searchResultCallback, (clientInfo) -> {
            long startTime = System.currentTimeMillis();
            MigrateUtils.setHolidayCreateStatus(clientInfo,
                "holiday_create_status");
            searchRequest.set(
                SearchRequest.of(searchRequestBuilder -> searchRequestBuilder.fromJson(request)));
            DSLog.setThreadTraceId(searchRequest.get().getRequestId());
            searchResponse.set(searchServiceCore.search(clientInfo, searchRequest.get()));
            e2eTime.set((int) (System.currentTimeMillis() - startTime));
            atomicClientInfo.set(clientInfo);
            return searchResponse.get();
        }, (errorCode) -> {
            // TRANSMIT_CODE_SHARE_BUFFER_OVERFLOW comes from a BufferOverflowException raised
            // while writing the response. The search itself succeeded, so searchResponse is
            // already set, and the cached copy is dropped so that a repeat of the same query does
            // not return the same oversized cached response.
            if (ServerErrorCode.TRANSMIT_CODE_SHARE_BUFFER_OVERFLOW.equals(errorCode)) {
                removeResponseCache(tokenJson, searchResponse.get());
            }
            // The client still gets a well-formed SearchResponse carrying the error code and
            // message, because the error response is written to shared memory in place of the
            // result.
            return SearchResponse.of(builder -> builder.successful(false).code(errorCode.getCode())
                .message(errorCode.getMessage()));
        }, () -> {
            // All three holders are set only when the worker lambda ran to completion. A
            // permission or parse failure therefore skips trace and statistics updates. A later
            // buffer overflow does not skip them, because the search had already finished.
            if (searchRequest.get() != null && searchResponse.get() != null && atomicClientInfo.get() != null) {
                updateSearchTraceInfo(searchRequest.get(), searchResponse.get(), atomicClientInfo.get());
                reportSearchData(atomicClientInfo.get(), searchRequest.get(), e2eTime.get(),
                        searchResponse.get());
            }
        });
    }

    @Override
    public void personalSearchAsync(String token, String request, List<String> categories,
        int scene, ISearchResultCallback callback) throws RemoteException {
        AtomicInteger e2eTime = new AtomicInteger();
        // The request JSON is decoded as a QueryUnderstandResult, not a SearchRequest. It is
        // passed to core with the caller's category list and scene.
        AtomicReference<QueryUnderstandResult> searchRequest = new AtomicReference<>();
        AtomicReference<SearchResponse> searchResponse = new AtomicReference<>();
        AtomicReference<ClientInfo> atomicClientInfo = new AtomicReference<>();
        safeInvokeAsync(token, "personalSearch", callback, (clientInfo) -> {
            long startTime = System.currentTimeMillis();
            searchRequest.set(
                GsonEx.getGson().fromJson(request, QueryUnderstandResult.class));
            DSLog.setThreadTraceId(searchRequest.get().getRequestId());
            searchResponse.set(searchServiceCore.search(clientInfo, searchRequest.get(),
                categories, scene));
            e2eTime.set((int) (System.currentTimeMillis() - startTime));
            atomicClientInfo.set(clientInfo);
            return searchResponse.get();
        }, (errorCode) -> {
            if (ServerErrorCode.TRANSMIT_CODE_SHARE_BUFFER_OVERFLOW.equals(errorCode)) {
                removeResponseCache(token, searchResponse.get());
            }
            return SearchResponse.of(builder -> builder.successful(false).code(errorCode.getCode())
                .message(errorCode.getMessage()));
        }, () -> {
            // Unlike searchAsync, this path updates no SearchTraceInfo and only reports
            // personal-search statistics, again only when the search completed.
            if (searchRequest.get() != null && searchResponse.get() != null && atomicClientInfo.get() != null) {
                reportPersonalSearchData(atomicClientInfo.get(), searchRequest.get(),
                        e2eTime.get(), searchResponse.get(), categories);
            }
        });
    }

    @Override
    public long getServerVersion(String tokenJson) throws RemoteException {
        return safeInvoke(tokenJson, "getServerVersion", (clientInfo) -> {
            // Returns the service package's version code. A caller without permission, or any
            // failure, receives 0.
            return DeviceUtil.getVersionCode(EnvUtil.getInstance().getContext());
        }, (errorCode) -> {
            return 0L;
        });
    }

    @Override
    public String getIndexForms(String tokenJson) throws RemoteException {
        return safeInvoke(tokenJson, "getIndexForms", (clientInfo) -> {
            // The GetFormsResponse is serialized to JSON after safeInvoke returns. Success and
            // failure both reach the client as a JSON string.
            return searchServiceCore.getIndexForms(clientInfo);
        }, (errorCode) -> {
            return GetFormsResponse.of(
                builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        }).toJson();
    }

    @Override
    public boolean setSearchSwitch(String tokenJson, String type, boolean enable)
        throws RemoteException {
        return safeInvoke(tokenJson, "setSearchSwitch", (clientInfo) -> {
            // The migrate task for the launcher package is requested on every call, before the
            // type is validated or the caller's rights are checked, so even a rejected switch
            // request triggers it.
            MigrateUtils
                .createMigrateTask("com.hihonor.android.launcher", UserUtils.getUserId(), null,
                    false, false);
            // Only the network and data-access switch types are accepted. A null type throws
            // inside the lambda, and the error lambda turns it into false.
            if (!type.equals(SwitchType.NETWORK_SWITCH.getType()) && !type.equals(
                SwitchType.DATA_ACCESS.getType())) {
                DSLog.wt(TAG, "type not in switch type");
                return false;
            }
            // Only a permitted caller whose package equals the fixed package string written here
            // may persist a switch. Every other caller gets false and nothing is written.
            if (clientInfo.isPermission() && !TextUtils.isEmpty(clientInfo.getCallingPkg()) && clientInfo.getCallingPkg().equals("com.hihonor.search")) {
                DSLog.it(TAG,"write status to sp!");
                // Values go into the private "Migrate_trigger" preferences under the key
                // callingPkg + "_" + type. For example, a type string "t" from package "p" is
                // stored under "p_t" as 1 for enabled or 0 for disabled.
                SharedPreferences sharePreferences = EnvUtil.getInstance().getContext().getSharedPreferences("Migrate_trigger",
                        Context.MODE_PRIVATE);
                if (type.equals(SwitchType.NETWORK_SWITCH.getType())) {
                    // The network switch also toggles analytics reporting at once, in addition to
                    // the stored flag. The data-access switch changes only the stored flag.
                    HiAnalyticTools.enableReport(enable);
                }
                if (enable) {
                    DSLog.it(TAG, "write status true, type:  " + type);
                    sharePreferences.edit().putInt(clientInfo.getCallingPkg() + "_" + type,
                            1).apply();
                } else {
                    DSLog.it(TAG, "write status false, type:  " + type);
                    sharePreferences.edit().putInt(clientInfo.getCallingPkg() + "_" + type,
                            0).apply();
                }
                return true;
            } else {
                return false;
            }
        }, (errorCode) -> {
            return false;
        });
    }

    @Override
    public boolean isSupportSearchService(String tokenJson) throws RemoteException {
        return safeInvoke(tokenJson, "isSupportSearchService",
            clientInfo -> {
                // Reports only whether the caller passed the signature check in getClientInfo. A
                // caller that fails it also lands in the error lambda, which returns false.
                return clientInfo.isPermission();
            }, ex -> {
                return false;
            });
    }

    @Override
    public boolean isSupportAbility(String tokenJson, int abilityType) throws RemoteException {
        return safeInvoke(tokenJson, "isSupportAbility", clientInfo -> {
            // Only the semantic-search ability code is recognised, and its answer depends on
            // whether ClipManager supports vector recall. Every other code returns false.
            if (ServiceAbilityCode.SEMANTIC_SEARCH_ABILITY.getCode() == abilityType) {
                return ClipManager.isSupportVectorRecall();
            }
            return false;
        }, ex -> {
            return false;
        });
    }

    @Override
    public boolean initSearch(String tokenJson, String[] domains) throws RemoteException {
        // Warm-up runs on the executor with a null callback, so the client receives no result. The
        // method returns true before any of the work runs, and neither the lambda's nor the error
        // lambda's value reaches the caller.
        safeInvokeAsync(tokenJson, "initSearch",
                null, clientInfo -> {
            // The warm-up request targets all requested domains, sets explain, and adds a terms
            // aggregation on the "domain" field. Its query string is the builder's own request id,
            // which serves as a throwaway query.
            SearchRequest searchRequest = SearchRequest.of(
                searchRequestBuilder -> searchRequestBuilder
                    .index(Arrays.asList(domains))
                    .explain(true)
                    .aggregations("global_search",
                        builder -> builder.terms(termsBuilder -> termsBuilder.field("domain")))
                    .queryString(searchRequestBuilder.requestId)
                    .name("init"));
            DSLog.setThreadTraceId(searchRequest.getRequestId());
            // Each domain's index is checked for the caller's user id. The try-with-resources
            // closes the Smartsearch handle even if checkIndex throws.
            try (Smartsearch search = new Smartsearch()) {
                for (String index : searchRequest.index()) {
                    search.checkIndex(index, String.valueOf(clientInfo.getUserId()));
                }
            }
            // Only the two media-related caller packages named here trigger the gallery preload of
            // models and a multimodal pre-search.
            if ("com.hihonor.photos".equals(clientInfo.getCallingPkg())
                || "com.hihonor.mediaprocessor".equals(clientInfo.getCallingPkg())) {
                galleryPreLoad(domains, clientInfo);
            }
            if (Arrays.asList(domains).contains("com.android.settings")) {
                // When the settings domain is requested, a settings cursor is queried once on
                // Task.DEFAULT_EXECUTOR and closed straight away. This primes settings lookup
                // without holding up the rest of the warm-up.
                Task.DEFAULT_EXECUTOR.execute(() -> {
                    //初始化设置查询准备
                    new SettingsCursorGenerator()
                        .query(EnvUtil.getInstance().getContext(), Arrays.asList("0"), 0, false)
                        .ifPresent(ParserUtils::close);
                });
            }
            // The warm-up search result is discarded. It only exercises the search pipeline for
            // these domains.
            searchServiceCore.search(clientInfo, searchRequest);
            DSLog.clearThreadTraceId();
            return true;
        }, ex -> {
            DSLog.clearThreadTraceId();
            return true;
        });
        return true;
    }

    @Override
    public String setIndexForm(String tokenJson, String domain, String formJson, int version)
        throws RemoteException {
        return safeInvoke(tokenJson, "setIndexForm_old", (clientInfo) -> {
            // An anonymous TypeToken subclass keeps the List<IndexForm> generic type so that Gson
            // can build typed elements. A plain List.class would give untyped maps.
            Type type = new TypeToken<List<IndexForm>>() {
            }.getType();
            List<IndexForm> indexForms = GsonEx.getGson().fromJson(formJson, type);
            return searchServiceCore
                .setIndexForm(clientInfo, domain, version, indexForms, "globalSearch");
        }, (errorCode) -> {
            return SetFormResponse.of(
                builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        }).toJson();
    }

    @Override
    public void setIndexFormAsync(String tokenJson, String domain, String formJson,
        int version, ISearchResultCallback searchResultCallback) throws RemoteException {
        // Same form parsing and core call as setIndexForm, but the SetFormResponse is delivered
        // through the callback's shared memory instead of returned as JSON.
        safeInvokeAsync(tokenJson, "setIndexForm", searchResultCallback, (clientInfo) -> {
            Type type = new TypeToken<List<IndexForm>>() {
            }.getType();
            List<IndexForm> indexForms = GsonEx.getGson().fromJson(formJson, type);
            return searchServiceCore
                .setIndexForm(clientInfo, domain, version, indexForms, "globalSearch");
        }, (errorCode) -> {
            return SetFormResponse.of(
                builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        });
    }

    @Override
    public String clearIndexForm(String tokenJson, String domain) throws RemoteException {
        return safeInvoke(tokenJson, "clearIndexForm_old", (clientInfo) -> {
            return searchServiceCore.clearIndexForm(clientInfo, domain);
        }, (errorCode) -> {
            return DeleteFormResponse
                .of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        }).toJson();
    }

    @Override
    public void clearIndexFormAsync(String tokenJson, String domain,
        ISearchResultCallback searchResultCallback) throws RemoteException {
        safeInvokeAsync(tokenJson, "clearIndexForm", searchResultCallback, (clientInfo) -> {
            return searchServiceCore.clearIndexForm(clientInfo, domain);
        }, (errorCode) -> {
            return DeleteFormResponse
                .of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        });
    }

    @Override
    public String clearIndexData(String tokenJson, String domain) throws RemoteException {
        return safeInvoke(tokenJson, "clearIndexData_old", (clientInfo) -> {
            return searchServiceCore.clearIndexData(clientInfo, domain);
        }, (errorCode) -> {
            return DeleteFormResponse
                .of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        }).toJson();
    }

    @Override
    public void clearIndexDataAsync(String tokenJson, String domain,
        ISearchResultCallback searchResultCallback) throws RemoteException {
        // An empty version string selects the unversioned behaviour in core. insertAsync,
        // updateAsync, updatePartAsync and deleteAsync delegate to their Version variants the same
        // way.
        clearIndexDataAsyncVersion(tokenJson, domain, "", searchResultCallback);
    }

    @Override
    public void clearIndexDataAsyncVersion(String tokenJson, String domain, String version,
        ISearchResultCallback searchResultCallback) throws RemoteException {
        safeInvokeAsync(tokenJson, "clearIndexDataVersion", searchResultCallback, (clientInfo) -> {
            return searchServiceCore.clearIndexData(clientInfo, domain, version);
        }, (errorCode) -> {
            return DeleteFormResponse
                .of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        });
    }

    @Override
    public boolean isClipSearchAvailable(String tokenJson, String indexName, String currentVersion,
        String targetVersion) {
        // Answers true only when both the index and the local model directory know targetVersion.
        // Any exception, including from the file checks, becomes false through the error lambda.
        return safeInvoke(tokenJson, "isClipSearchAvailable", clientInfo -> {
            SearchRequest searchRequest = SearchRequest.of(
                searchRequestBuilder -> searchRequestBuilder
                    .index(Collections.singletonList(indexName))
                    .queryString("*")
                    .name("init"));
            try (Smartsearch search = new Smartsearch()) {
                // Asks the index for the terms of the "model_version" field for this user, given
                // currentVersion. If targetVersion is not among them, the search index was not
                // built with that model.
                if (!search.searchTerms(searchRequest,
                    String.valueOf(clientInfo.getUserId()), "model_version",
                    currentVersion).contains(targetVersion)) {
                    DSLog.it(TAG,
                        "not have model version in index, version: " + targetVersion);
                    return false;
                }
                String path =
                    FileUtils.getIndexDirectoryPath(UserUtils.getUserId()) + File.separator
                        + ASSET_MODEL_DIR;
                // File.list() returns null when the path is not a readable directory. That case
                // and an empty directory both mean no local model is present.
                String[] models = new File(path).list();
                if (models == null || models.length == 0) {
                    DSLog.it(TAG,
                        "not have localBinaryCategoryModel.");
                    return false;
                }
                // A model's version is taken as the first three characters of its file name, so a
                // file named "abcdef" counts as version "abc". A name shorter than three
                // characters throws, and safeInvoke turns that into false.
                List<String> localVersion = Arrays.stream(models).map(name -> name.substring(0, 3))
                    .collect(Collectors.toList());
                if (!localVersion.contains(targetVersion)) {
                    DSLog.it(TAG, "not have model version in localBinaryCategoryModel, version: "
                        + targetVersion);
                    return false;
                }
            }
            return true;
        }, ex -> {
            return false;
        });
    }

    @Override
    public String getIndexForm(String tokenJson, String domain) throws RemoteException {
        return safeInvoke(tokenJson, "getIndexForm_old", (clientInfo) -> {
            return searchServiceCore.getIndexForm(clientInfo, domain);
        }, (errorCode) -> {
            return GetFormResponse.of(builder -> builder.successful(false).code(errorCode.getCode())
                .message(errorCode.getMessage()));
        }).toJson();
    }

    @Override
    public List<String> getAccessDomains(String tokenJson) throws RemoteException {
        return safeInvoke(tokenJson, "getAccessDomains", (clientInfo) -> {
            return searchServiceCore.getAccessDomains(clientInfo);
        }, (errorCode) -> {
            return new ArrayList<>();
        });
    }

    /**
     * A new TypeToken is built on each call. The result is the List<IndexData> element type that
     * the shared insert, update and delete parsing uses.
     */
    private Type getIndexDataListType() {
        return new TypeToken<List<IndexData>>() {
        }.getType();
    }

    @Override
    public String insert(String tokenJson, String domain, String list, SharedMemory buffer)
        throws RemoteException {
        AtomicReference<List<IndexData>> atomicIndexDataList = new AtomicReference<>();
        // Sync insert keeps the parsed list in a holder so that it can be reported after
        // safeInvoke returns, whether the insert succeeded or not.
        CreateResponse createResponse = safeInvoke(tokenJson, "insert_old", (clientInfo) -> {
            List<IndexData> indexDataList;
            // Small payloads arrive inline as the JSON string list. Larger ones arrive in a
            // SharedMemory buffer whose content is JSON text. When a buffer is given, the string
            // argument is ignored.
            if (buffer == null) {
                indexDataList = GsonEx.getGson().fromJson(list, getIndexDataListType());
            } else {
                indexDataList = GsonEx.getGson()
                    .fromJson(SharedMemoryTool.readIndexDataList(buffer), getIndexDataListType());
            }
            atomicIndexDataList.set(indexDataList);
            return searchServiceCore.insert(clientInfo, domain, indexDataList);
        }, (errorCode) -> {
            return CreateResponse
                .of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        });
        // Reporting runs after the response is built. On failure the list may still be null, but
        // the failed response is non-null, so reportIndexData still sends it.
        reportIndexData("insert", domain, createResponse, atomicIndexDataList.get());
        return createResponse.toJson();
    }

    @Override
    public void insertAsync(String tokenJson, String domain, SharedMemory buffer,
        ISearchResultCallback searchResultCallback) {
        insertAsyncVersion(tokenJson, domain, "", buffer, searchResultCallback);
    }

    @Override
    public void insertAsyncVersion(String tokenJson, String domain, String version,
        SharedMemory buffer, ISearchResultCallback searchResultCallback) {
        // Holders let the post-callback hook report the exact list and response that the client
        // was sent, including the failed response built in the error lambda.
        AtomicReference<List<IndexData>> atomicIndexDataList = new AtomicReference<>();
        AtomicReference<CreateResponse> atomicCreateResponse = new AtomicReference<>();
        safeInvokeAsync(tokenJson, "insertVersion", searchResultCallback, (clientInfo) -> {
            // The async paths read the buffer as a serialized object through
            // SharedMemoryTool.readObject, not as JSON text like the sync insert.
            atomicIndexDataList.set(
                SharedMemoryTool.readObject(buffer));
            atomicCreateResponse.set(
                searchServiceCore
                    .insert(clientInfo, domain, version, atomicIndexDataList.get()));
            return atomicCreateResponse.get();
        }, (errorCode) -> {
            atomicCreateResponse.set(
                CreateResponse.of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage())));
            return atomicCreateResponse.get();
        }, () -> {
            // The client's buffer is released only after the callback has returned, so the data
            // stays mapped for the whole core call and the reply.
            SharedMemoryTool.releaseMemory(buffer);
            reportIndexData("insert", domain, atomicCreateResponse.get(), atomicIndexDataList.get());
        });
    }

    @Override
    public String update(String tokenJson, String domain, String list, SharedMemory buffer)
        throws RemoteException {
        AtomicReference<List<IndexData>> atomicIndexDataList = new AtomicReference<>();
        // The trailing false passed to core.index marks a full update. updatePart passes true for
        // a partial update of the same documents.
        IndexResponse indexResponse = safeInvoke(tokenJson, "update_old", (clientInfo) -> {
            List<IndexData> indexDataList;
            if (buffer == null) {
                indexDataList = GsonEx.getGson().fromJson(list, getIndexDataListType());
            } else {
                indexDataList = GsonEx.getGson()
                    .fromJson(SharedMemoryTool.readIndexDataList(buffer), getIndexDataListType());
            }
            atomicIndexDataList.set(indexDataList);
            return searchServiceCore.index(clientInfo, domain, indexDataList, false);
        }, (errorCode) -> {
            return IndexResponse
                .of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        });
        reportIndexData("update", domain, indexResponse, atomicIndexDataList.get());
        return indexResponse.toJson();
    }

    /**
     * Copies every field of the core's IndexResponse into an UpdateResponse, field for field,
     * because the async update callbacks deliver UpdateResponse rather than IndexResponse.
     */
    private UpdateResponse convertUpdateResponse(IndexResponse from) {
        return UpdateResponse.of(builder -> builder
                .successIds(from.successIds())
                .result(from.result())
                .failedIds(from.failedIds())
                .successful(from.successful())
                .took(from.took())
                .ids(from.ids())
            .message(from.message())
                .code(from.code())
            .timeOut(from.timeOut())
            .index(from.index())
            .executionVars(from.executionVars()));
    }

    @Override
    public void updateAsync(String tokenJson, String domain, SharedMemory buffer,
        ISearchResultCallback searchResultCallback) throws RemoteException {
        updateAsyncVersion(tokenJson, domain, "", buffer, searchResultCallback);
    }

    @Override
    public void updateAsyncVersion(String tokenJson, String domain, String version,
        SharedMemory buffer, ISearchResultCallback searchResultCallback) throws RemoteException {
        AtomicReference<List<IndexData>> atomicIndexDataList = new AtomicReference<>();
        AtomicReference<UpdateResponse> atomicUpdateResponse = new AtomicReference<>();
        safeInvokeAsync(tokenJson, "updateVersion", searchResultCallback, (clientInfo) -> {
            atomicIndexDataList.set(
                SharedMemoryTool.readObject(buffer));
            // The core's IndexResponse is converted before it is stored, so the holder, the
            // callback payload and the report all share the UpdateResponse type.
            atomicUpdateResponse.set(
                convertUpdateResponse(
                    searchServiceCore
                        .index(clientInfo, domain, version, atomicIndexDataList.get(),
                            false)));
            return atomicUpdateResponse.get();
        }, (errorCode) -> {
            atomicUpdateResponse.set(
                UpdateResponse.of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage())));
            return atomicUpdateResponse.get();
        }, () -> {
            SharedMemoryTool.releaseMemory(buffer);
            reportIndexData("update", domain, atomicUpdateResponse.get(), atomicIndexDataList.get());
        });
    }

    @Override
    public String updatePart(String tokenJson, String domain, String list, SharedMemory buffer)
        throws RemoteException {
        AtomicReference<List<IndexData>> atomicIndexDataList = new AtomicReference<>();
        IndexResponse indexResponse = safeInvoke(tokenJson, "updatePart_old", (clientInfo) -> {
            List<IndexData> indexDataList;
            if (buffer == null) {
                indexDataList = GsonEx.getGson().fromJson(list, getIndexDataListType());
            } else {
                indexDataList = GsonEx.getGson()
                    .fromJson(SharedMemoryTool.readIndexDataList(buffer), getIndexDataListType());
            }
            atomicIndexDataList.set(indexDataList);
            return searchServiceCore.index(clientInfo, domain, indexDataList, true);
        }, (errorCode) -> {
            return IndexResponse
                .of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        });
        reportIndexData("updatePart", domain, indexResponse, atomicIndexDataList.get());
        return indexResponse.toJson();
    }

    @Override
    public void updatePartAsync(String tokenJson, String domain, SharedMemory buffer,
        ISearchResultCallback searchResultCallback) throws RemoteException {
        updatePartAsyncVersion(tokenJson, domain, "", buffer, searchResultCallback);
    }

    @Override
    public void updatePartAsyncVersion(String tokenJson, String domain, String version,
        SharedMemory buffer, ISearchResultCallback searchResultCallback) throws RemoteException {
        AtomicReference<List<IndexData>> atomicIndexDataList = new AtomicReference<>();
        AtomicReference<UpdateResponse> atomicUpdateResponse = new AtomicReference<>();
        safeInvokeAsync(tokenJson, "updatePartVersion", searchResultCallback, (clientInfo) -> {
            atomicIndexDataList.set(
                SharedMemoryTool.readObject(buffer));
            // Same as updateAsyncVersion except the partial flag is true. The report is labelled
            // "updatePart".
            atomicUpdateResponse.set(
                convertUpdateResponse(
                    searchServiceCore
                        .index(clientInfo, domain, version, atomicIndexDataList.get(),
                            true)));
            return atomicUpdateResponse.get();
        }, (errorCode) -> {
            atomicUpdateResponse.set(
                UpdateResponse.of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage())));
            return atomicUpdateResponse.get();
        }, () -> {
            SharedMemoryTool.releaseMemory(buffer);
            reportIndexData("updatePart", domain, atomicUpdateResponse.get(),
                atomicIndexDataList.get());
        });
    }

    @Override
    public String delete(String tokenJson, String domain, String list, SharedMemory buffer)
        throws RemoteException {
        AtomicReference<List<IndexData>> atomicIndexDataList = new AtomicReference<>();
        // The sync delete parses the documents to delete the same way as insert and update, then
        // calls core.delete.
        DeleteResponse deleteResponse = safeInvoke(tokenJson, "delete_old", (clientInfo) -> {
            List<IndexData> indexDataList;
            if (buffer == null) {
                indexDataList = GsonEx.getGson().fromJson(list, getIndexDataListType());
            } else {
                indexDataList = GsonEx.getGson()
                    .fromJson(SharedMemoryTool.readIndexDataList(buffer), getIndexDataListType());
            }
            atomicIndexDataList.set(indexDataList);
            return searchServiceCore.delete(clientInfo, domain, indexDataList);
        }, (errorCode) -> {
            return DeleteResponse
                .of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage()));
        });
        reportIndexData("delete", domain, deleteResponse, atomicIndexDataList.get());
        return deleteResponse.toJson();
    }

    @Override
    public void deleteAsync(String tokenJson, String domain, SharedMemory buffer,
        ISearchResultCallback searchResultCallback) throws RemoteException {
        deleteAsyncVersion(tokenJson, domain, "", buffer, searchResultCallback);
    }

    @Override
    public void deleteAsyncVersion(String tokenJson, String domain, String version,
        SharedMemory buffer, ISearchResultCallback searchResultCallback) throws RemoteException {
        AtomicReference<List<IndexData>> atomicIndexDataList = new AtomicReference<>();
        AtomicReference<DeleteResponse> atomicDeleteResponse = new AtomicReference<>();
        safeInvokeAsync(tokenJson, "deleteVersion", searchResultCallback, (clientInfo) -> {
            atomicIndexDataList.set(
                SharedMemoryTool.readObject(buffer));
            DeleteResponse deleteResponse = searchServiceCore
                .delete(clientInfo, domain, version, atomicIndexDataList.get());
            atomicDeleteResponse.set(deleteResponse);
            return deleteResponse;
        }, (errorCode) -> {
            atomicDeleteResponse.set(
                DeleteResponse.of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage())));
            return atomicDeleteResponse.get();
        }, () -> {
            SharedMemoryTool.releaseMemory(buffer);
            reportIndexData("delete", domain, atomicDeleteResponse.get(), atomicIndexDataList.get());
        });
    }

    @Override
    public String deleteByQuery(String tokenJson, String domain, String queryJson)
        throws RemoteException {
        AtomicReference<DeleteResponse> atomicDeleteResponse = new AtomicReference<>();
        // No document list exists for a delete by query. The holder declared above is unused here,
        // and the report below passes null for the list.
        DeleteResponse deleteResponse = safeInvoke(tokenJson, "deleteByQuery_old",
            (clientInfo) -> {
                Query query = GsonEx.getGson().fromJson(queryJson, Query.class);
                return searchServiceCore.deleteByQuery(clientInfo, domain, query);
            }, (errorCode) -> {
                return DeleteResponse
                    .of(builder -> builder.successful(false).code(errorCode.getCode())
                        .message(errorCode.getMessage()));
            });
        // A null list is accepted by reportIndexData as long as the response is non-null, which
        // holds here because safeInvoke returns either the core response or the failed one.
        reportIndexData("delete", domain, deleteResponse, null);
        return deleteResponse.toJson();
    }

    @Override
    public void deleteByQueryAsync(String tokenJson, String domain, String queryJson,
        ISearchResultCallback searchResultCallback) throws RemoteException {
        deleteByQueryAsyncVersion(tokenJson, domain, "", queryJson, searchResultCallback);
    }

    @Override
    public void deleteByQueryAsyncVersion(String tokenJson, String domain, String version,
        String queryJson, ISearchResultCallback searchResultCallback) throws RemoteException {
        AtomicReference<DeleteResponse> atomicDeleteResponse = new AtomicReference<>();
        safeInvokeAsync(tokenJson, "deleteByQueryVersion", searchResultCallback, (clientInfo) -> {
            Query query = GsonEx.getGson().fromJson(queryJson, Query.class);
            atomicDeleteResponse.set(
                searchServiceCore.deleteByQuery(clientInfo, domain, version, query));
            return atomicDeleteResponse.get();
        }, (errorCode) -> {
            atomicDeleteResponse.set(
                DeleteResponse.of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage())));
            return atomicDeleteResponse.get();
        }, () -> {
            reportIndexData("delete", domain, atomicDeleteResponse.get(), null);
        });
    }

    @Override
    public void migrateIndex(String tokenJson, String domain, String oldScheme, String newScheme, boolean saveOriginal,
        ISearchResultCallback searchResultCallback) throws RemoteException {
        AtomicReference<MigrateResponse> atomicMigrateResponse = new AtomicReference<>();
        // Migration runs asynchronously. Most of its bookkeeping lives in the post-callback hook,
        // so it runs after the client has been told the outcome.
        safeInvokeAsync(tokenJson, "migrateIndex", searchResultCallback, (clientInfo) -> {
            atomicMigrateResponse.set(
                searchServiceCore.migrateIndex(clientInfo, domain, oldScheme, newScheme, saveOriginal));
            return atomicMigrateResponse.get();
        }, (errorCode) -> {
            atomicMigrateResponse.set(
                MigrateResponse.of(builder -> builder.successful(false).code(errorCode.getCode())
                    .message(errorCode.getMessage())));
            return atomicMigrateResponse.get();
        }, () -> {
            // The response is non-null here when either the worker lambda or the error lambda has
            // stored it. MigrateIndexInfo derives its error code from that response.
            MigrateResponse response = atomicMigrateResponse.get();
            MigrateIndexInfo info = new MigrateIndexInfo(domain, oldScheme, newScheme, saveOriginal,
                MigrateIndexInfo.getCodeFromResponse(response));

            // The migration details are attached to the response's execution variables, when a map
            // exists, so that the "migratedIndex" report below carries them.
            if (response.executionVars() != null) {
                response.executionVars().put("migrateIndexInfo", info);
            }
            DataReportUtil.itemIndexReport("migratedIndex", "", domain, null, response);

            // 如果删除旧版本索引或者删除老版本原始文件失败，记录到SharedPreference中
            if (info.getErrorCode() == IndexErrorCode.MIGRATE_INDEX_DELETE_OLD_VERSION_INDEX_FAIL.getCode()
                || info.getErrorCode() == IndexErrorCode.MIGRATE_INDEX_DELETE_ORIGINAL_BACKUP_FILE_FAIL.getCode()) {
                // When deleting the old index or the original backup failed, the info is stored as
                // JSON under the domain key. The leftovers are then on record for a later cleanup.
                SharedPreferencesUtil.setPreference(MigrateIndexInfo.SP_FILE_NAME, domain,
                    JsonUtil.beanToJson(info));
            } else {
                // Any other outcome, including success, clears a stored record for this domain, so
                // each domain holds at most one entry, from its most recent migration with
                // leftovers.
                SharedPreferencesUtil.remove(MigrateIndexInfo.SP_FILE_NAME, domain);
            }

            // Only a successful migration refreshes ClipManager's model version, since the index
            // now reflects the new scheme.
            if (response.successful()) {
                ClipManager.getInstance().updateModelVersion();
                DSLog.it(TAG,"refresh version after migrate index success.");
            }
        });
    }


    @Override
    public void registerIndexChangeListener(String domain, IIndexChangeCallback indexChangeListener)
        throws RemoteException {
        // Takes no token, so no ClientInfo is built and no permission check runs. The wrapper
        // forwards each change to the remote callback and logs a RemoteException instead of
        // throwing it back into the core's notifier.
        searchServiceCore
            .registerIndexChangeListener(domain, (pkgName, version) -> {
                try {
                    indexChangeListener.onDataChanged(pkgName, version);
                    DSLog.it(TAG,"registerIndexChangeListener success pkgName is :%s ", pkgName);
                } catch (RemoteException e) {
                    DSLog.et(TAG,"registerIndexChangeListener exception message is :%s ",
                        e.getMessage());
                }
            });
    }

    @Override
    public void unRegisterIndexChangeListener(String domain,
        IIndexChangeCallback indexChangeListener) throws RemoteException {
        // A new wrapper lambda is built here, so unregistering relies on how the core matches
        // listeners for the domain, not on the object passed at registration.
        searchServiceCore
            .unRegisterIndexChangeListener(domain, (pkgName, version) -> {
                try {
                    indexChangeListener.onDataChanged(pkgName, version);
                    DSLog.it(TAG,"unRegisterIndexChangeListener success pkgName is :%s ",
                        pkgName);
                } catch (RemoteException e) {
                    DSLog
                        .et(TAG, "unRegisterIndexChangeListener exception message is :%s ",
                            e.getMessage());
                }
            });
    }

    @Override
    public List<String> getCloudCrawler(String tokenJson) throws RemoteException {
        return Collections.emptyList();
    }

    @Override
    public void setCloudCrawler(String tokenJson, List<String> crawlerSites)
        throws RemoteException {

    }

    @Override
    public boolean isIndexCompatible(String tokenJson) throws RemoteException {
        // The core's isIndexCompatible is used directly as the supplier, so it receives the
        // resolved ClientInfo. Any failure answers false.
        return safeInvoke(tokenJson, "isIndexCompatible", searchServiceCore::isIndexCompatible,
            (errorCode) -> false);
    }

    @Override
    public void registerClientDeathBinder(String tokenJson, IBinder clientDeathBinder,
        String identify) throws RemoteException {

    }

    @Override
    public void unRegisterClientDeathBinder(String tokenJson, IBinder iBinder, String identify)
        throws RemoteException {

    }

    @Override
    public int transfersFileDescriptor(String tokenJson, ParcelFileDescriptor fd, String fileName,
        String identify) throws RemoteException {
        // Returns an integer ServerErrorCode code: SUCCESS's code after a file is received,
        // otherwise an error code. Exceptions reaching safeInvoke are mapped through
        // ServerErrorCode::getCode.
        return safeInvoke(tokenJson, "transfer file", (clientInfo) -> {
            FileReceiver fileReceiver = searchServiceCore.getFileReceiver();
            // Only an AndroidFileReceiver can take a file descriptor. With any other receiver, the
            // call returns TRANSMIT_CODE_FILE_WRITE_ERR without touching fd.
            if (fileReceiver instanceof AndroidFileReceiver) {
                try {
                    // The caller's package and the file name are both checked before receiveFile,
                    // so neither can start with a separator or a dot, or contain a ".." segment.
                    // handleException maps ReceiveFileException to TRANSMIT_CODE_FILE_WRITE_ERR.
                    if (!verifyFile(clientInfo.getCallingPkg(), fileName)) {
                        throw new ReceiveFileException("callingPkg or fileName is illegal");
                    }
                    ((AndroidFileReceiver) fileReceiver)
                        .receiveFile(fd, fileName, clientInfo.getCallingPkg());
                    return ServerErrorCode.SUCCESS.getCode();
                } catch (IOException e) {
                    return ServerErrorCode.TRANSMIT_CODE_FILE_WRITE_ERR.getCode();
                }
            }
            return ServerErrorCode.TRANSMIT_CODE_FILE_WRITE_ERR.getCode();
        }, ServerErrorCode::getCode);
    }

    @Override
    public void rollbackTransfersFiles(String tokenJson, String identify,
        List<String> fileNameList) throws RemoteException {
        safeInvoke(tokenJson, "rollback file", (clientInfo) -> {
            FileReceiver fileReceiver = searchServiceCore.getFileReceiver();
            if (fileReceiver instanceof AndroidFileReceiver) {
                // Every name is validated before any rollback starts. One bad name aborts the
                // whole rollback, so none of the listed files are rolled back.
                for (String fileName : fileNameList) {
                    if (!verifyFile(clientInfo.getCallingPkg(), fileName)) {
                        throw new ReceiveFileException("callingPkg or fileName is illegal");
                    }
                }
                ((AndroidFileReceiver) fileReceiver)
                    .rollbackFile(identify, fileNameList);
                return true;
            }
            return false;
        }, (errorCode) -> false);
    }

    /**
     * Convenience overload for calls with nothing to do after the reply. It passes a null
     * post-callback hook.
     */
    private <T> void safeInvokeAsync(String tokenJson, String functionName,
            ISearchResultCallback searchResultCallback, FunctionEx<ClientInfo, T> supplier,
            Function<ServerErrorCode, T> exceptionConstructor) {
        safeInvokeAsync(tokenJson, functionName, searchResultCallback, supplier, exceptionConstructor, null);
    }

    private <T> void safeInvokeAsync(String tokenJson, String functionName,
        ISearchResultCallback searchResultCallback, FunctionEx<ClientInfo, T> supplier,
        Function<ServerErrorCode, T> exceptionConstructor, Runnable operateAfterCallback) {
        // The caller is resolved here, on the binder thread, before work is handed to the pool.
        // Binder.getCallingPid() inside getClientInfo reports the remote process only on the
        // thread handling the incoming transaction.
        ClientInfo clientInfo = getClientInfo(tokenJson);
        // The work is wrapped in a KeepAliveRunnable labelled with functionName and timed by
        // TimeTracker under "<pkg> call <functionName>". The binder method returns as soon as
        // execute has queued the work.
        executor.execute(new KeepAliveRunnable(functionName,
            () -> {
                TimeTracker.ofMillis(() -> {
                    SharedMemory buffer = null;
                    try {
                        // The permission check happens inside the worker's try block, so a refused
                        // caller still receives a failed response through the callback rather than
                        // an exception.
                        if (!clientInfo.isPermission()) {
                            throw new SignPermissionException("caller sign no permission");
                        }
                        T response = supplier.apply(clientInfo);
                        // A BufferOverflowException from serializing a response too large for
                        // shared memory is caught below like any other failure. The client then
                        // gets the error response in its place.
                        buffer = SharedMemoryTool.writeObject(response,
                            functionName);
                    } catch (Exception e) {
                        // The failed response is built from the mapped error code. Callers such as
                        // searchAsync use the holders at this point to act on specific codes.
                        T errorResponse = exceptionConstructor
                            .apply(handleException(clientInfo.getCallingPkg(), functionName, e));
                        // If even the error response cannot be written, buffer stays null and the
                        // callback is still invoked, with null.
                        try {
                            buffer = SharedMemoryTool.writeObject(errorResponse,
                                functionName);
                        } catch (Exception ignore) {
                            // ignore
                        }
                    } finally {
                        // Delivering in finally means a non-null callback is invoked on every exit
                        // from the try, whether the work succeeded or failed. A RemoteException
                        // from a dead client is only logged.
                        if (searchResultCallback != null) {
                            try {
                                searchResultCallback.onResult(buffer);
                            } catch (RemoteException e) {
                                DSLog.et(TAG, "%s call method %s exception: %s", clientInfo.getCallingPkg(), functionName, e.getMessage());
                            }
                        }
                    }

                    // This hook runs after the callback has been invoked.
                    // Reporting and SharedMemory release are deferred until the client already has
                    // its answer, so they do not add to the client's latency. It runs only if the
                    // finally block completed; an unchecked exception thrown by the callback
                    // itself would skip it.
                    if (operateAfterCallback != null) {
                        operateAfterCallback.run();
                    }
                },TAG, clientInfo.getCallingPkg() + " call " + functionName);
            }));
    }

    private <T> T safeInvoke(String tokenJson, String functionName, FunctionEx<ClientInfo, T> supplier,
        Function<ServerErrorCode, T> exceptionConstructor) {
        // Synchronous variant: the caller is resolved on the current binder thread and the work
        // runs there too, with no executor hop.
        ClientInfo clientInfo = getClientInfo(tokenJson);
        return safeInvoke(clientInfo, functionName, supplier, exceptionConstructor);
    }

    private <T> T safeInvoke(ClientInfo clientInfo, String functionName, FunctionEx<ClientInfo, T> supplier,
        Function<ServerErrorCode, T> exceptionConstructor) {
        // TimeTracker times the whole call under the label "<pkg> call <functionName>". Any
        // checked or unchecked Exception from the supplier, including the permission refusal,
        // becomes exceptionConstructor's value instead of being thrown to the client.
        return TimeTracker.ofMillis(() -> {
            try {
                if (!clientInfo.isPermission()) {
                    throw new SignPermissionException("caller sign no permission");
                }
                return supplier.apply(clientInfo);
            } catch (Exception e) {
                return exceptionConstructor
                    .apply(handleException(clientInfo.getCallingPkg(), functionName, e));
            }
        },TAG, clientInfo.getCallingPkg() + " call " + functionName);
    }

    /**
     * Logs the failure with its simple class name and picks the first matching code in the order
     * shown. Any exception type not listed, such as a JSON parse error or a NullPointerException,
     * maps to TRANSMIT_OTHER.
     */
    private ServerErrorCode handleException(String callingPkg, String functionName, Exception ex) {
        DSLog.et(TAG, "%s call method %s exception: %s:%s", callingPkg, functionName, ex.getClass().getSimpleName(), ex.getMessage());
        if (ex instanceof SignPermissionException) {
            return ServerErrorCode.SERVER_SIGN_VERIFY_FAIL;
        }
        if (ex instanceof PermissionException) {
            return ServerErrorCode.SERVER_INDEX_UPDATES_FAIL;
        }
        // ErrnoException comes from shared-memory operations, so it is reported as a shared-memory
        // read error.
        if (ex instanceof ErrnoException) {
            return ServerErrorCode.TRANSMIT_CODE_SHARE_MEMORY_READ_ERR;
        }
        if (ex instanceof ReceiveFileException) {
            return ServerErrorCode.TRANSMIT_CODE_FILE_WRITE_ERR;
        }
        if (ex instanceof BufferOverflowException) {
            return ServerErrorCode.TRANSMIT_CODE_SHARE_BUFFER_OVERFLOW;
        }
        return ServerErrorCode.TRANSMIT_OTHER;
    }

    private void updateSearchTraceInfo(SearchRequest searchRequest, SearchResponse searchResponse, ClientInfo clientInfo) {
        // Trace info is kept only for callers that named a package. An empty calling package
        // leaves the current trace untouched.
        if(!TextUtils.isEmpty(clientInfo.getCallingPkg())){
            SearchTraceInfo.getInstance().resetSearchTraceInfo(searchRequest, clientInfo, searchResponse);
        }
    }

    @Override
    public void floorOperation(String floorId, String floorPosition, String action) throws RemoteException {
        // Every statistics entry point below returns early outside the region that
        // SystemUtils.isChina() checks, so it records nothing there.
        if (!SystemUtils.isChina()) {
            return;
        }
        DSLog.it(TAG,"floorOperation - floorId:%s, floorPos:%s, action:%s", floorId, floorPosition, action);
        // All three arguments must be non-empty and parse as integers. For example, floorId "3",
        // position "1" and action "abc" is rejected as non-integer.
        if (TextUtils.isEmpty(floorId) || TextUtils.isEmpty(action) || TextUtils.isEmpty(floorPosition)) {
            DSLog.et(TAG, "error, floorId/floorPosition/action is null.");
            return;
        }
        if (TextUtils.isInteger(floorId) && TextUtils.isInteger(floorPosition) && TextUtils.isInteger(action)) {
            GlobalSearchStatus globalSearchStatus = SearchTraceInfo.getInstance().getGlobalSearchStatus();
            // The check comes before the status update, so the exposure report fires only for a
            // floor's first operation. Swapping the two lines would mean it never fires.
            if (!globalSearchStatus.isFloorOperated(floorId)) {
                DataReportUtil.exposureDataReport(floorId, "floorOperation");
            }
            globalSearchStatus.updateFloorOperatedStatus(floorId, action);
            // The floor's position is looked up from its id. An empty result means the floor is
            // not a local result, so no fold report is sent, although its operated status was
            // already updated.
            String realPosition = SearchInfoConvertUtil.convertFloorPosition(floorId);
            if (TextUtils.isEmpty(realPosition)) {
                DSLog.wt(TAG, "floorId:%s is not local result!", floorId);
                return;
            }
            DataReportUtil.floorFoldDataReport(floorId, realPosition, action);
        } else {
            DSLog.et(TAG, "error, floorId/floorPosition/action is not Integer.");
        }
    }

    @Override
    public void floorExposure(String floorId, String floorPosition) throws RemoteException {
        if (!SystemUtils.isChina()) {
            return;
        }
        // Exposure is reported per floor whenever both values are non-empty integers. Unlike
        // floorOperation, it keeps no per-floor state to de-duplicate.
        DSLog.dt(TAG, "floorExposure - floorId: %s, floorPos: %s", floorId, floorPosition);
        if (TextUtils.isEmpty(floorId) || TextUtils.isEmpty(floorPosition)) {
            DSLog.et(TAG, "error, floorId/floorPosition is null.");
            return;
        }
        if (TextUtils.isInteger(floorId) && TextUtils.isInteger(floorPosition)) {
            DataReportUtil.exposureDataReport(floorId, "floorExposure");
        } else {
            DSLog.et(TAG, "error, floorId/floorPosition is not Integer.");
        }
    }

    @Override
    public void pageExposure() throws RemoteException {
        if (!SystemUtils.isChina()) {
            return;
        }
        // Page exposure carries no arguments and is reported on every call inside the region.
        DataReportUtil.pageExposureDataReport();
    }

    @Override
    public void itemClick(String packageName, String floorId, String floorPosition, String itemPosition) throws RemoteException {
        if (!SystemUtils.isChina()) {
            return;
        }
        DSLog.it(TAG, "itemClick - pack: %s, floorId: %s, floorPos: %s , itemPos: %s",
            packageName, floorId, floorPosition, itemPosition);
        if (TextUtils.isEmpty(floorId) || TextUtils.isEmpty(itemPosition) || TextUtils.isEmpty(floorPosition)) {
            DSLog.et(TAG, "error, floorId/floorPosition/itemPosition is null.");
            return;
        }
        if (TextUtils.isInteger(floorId) && TextUtils.isInteger(floorPosition) && TextUtils.isInteger(itemPosition)) {
            String realPosition;
            // Three floor ids have fixed positions: "2" maps to "-2", "10" to "-1" and "0" to
            // "-3". Any other id, such as "5", is looked up through
            // SearchInfoConvertUtil.convertFloorPosition.
            if (floorId.equalsIgnoreCase("2")) {
                DSLog.it(TAG,"appRec floorPos: -2.");
                realPosition = "-2";
            } else if (floorId.equalsIgnoreCase("10")) {
                DSLog.it(TAG,"onlineSearch floorPos: -1.");
                realPosition = "-1";
            } else if ("0".equalsIgnoreCase(floorId)) {
                DSLog.it(TAG,"appSugg floorPos: -3.");
                realPosition = "-3";
            } else {
                realPosition = SearchInfoConvertUtil.convertFloorPosition(floorId);
            }
            DSLog.it(TAG, "real pos:" + realPosition);


            // The clicked document is looked up from floor, resolved position and item position,
            // so a wrong position mapping above would report a different document.
            HitDoc hitDoc = DataReportUtil.getHitDoc(floorId, realPosition, itemPosition);
            // A missing document on floor "18" is tolerated. The business and specific events
            // below are still sent with a null hitDoc. On any other floor a missing document stops
            // reporting.
            if (hitDoc == null && floorId.equalsIgnoreCase("18")) {
                DSLog.wt(TAG, "search in gallery!");
            } else if (hitDoc == null) {
                DSLog.wt(TAG, "hitDoc not found!");
                return;
            } else {
                DataReportUtil.clickDataReport(floorId, realPosition, itemPosition, hitDoc);
            }
            // Both events use the trace and session ids recorded for the fixed search package, not
            // for packageName.
            DataReportUtil.clickBusinessEventReport(packageName, floorId, realPosition, itemPosition, hitDoc);
            DataReportUtil.searchSpecificEventReport(floorId, itemPosition, SearchTraceInfo.getInstance().getTraceId("com.hihonor.search"),
                    SearchTraceInfo.getInstance().getSessionId("com.hihonor.search"));
        } else {
            DSLog.et(TAG, "error, floorId/floorPosition/itemPosition is not Integer.");
        }
    }

    @Override
    public void docClick(String packageName, String identifier, int itemPosition, String tabId) throws RemoteException {
        if (!SystemUtils.isChina()) {
            return;
        }
        DSLog.it(TAG, "docClick - pack: %s, identifier: %s, itemPostion: %s , taskId: %s",
            packageName, identifier, itemPosition, tabId);
        // Both packageName and identifier must be present, because the document is looked up by
        // that pair.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(identifier)) {
            DSLog.et(TAG, "error, floorId/floorPosition/itemPosition is null.");
            return;
        }
        HitDoc hitDoc = DataReportUtil.getHitDoc(packageName, identifier);
        // The click is reported even when getHitDoc found nothing, in which case a null hitDoc is
        // passed on.
        DataReportUtil.docClickDataReport(packageName, String.valueOf(itemPosition), hitDoc);
        // Only the fixed package named here adds a semantic click event tied to that package's
        // recorded session and trace ids.
        if (packageName.equals("com.hihonor.photos") && SystemUtils.isChina()) {
            String sessionId = SearchTraceInfo.getInstance().getSessionId("com.hihonor.photos");
            String traceId = SearchTraceInfo.getInstance().getTraceId("com.hihonor.photos");
            DataReportUtil.semanticClickBusinessEventReport(String.valueOf(itemPosition), sessionId, traceId, hitDoc);
        }
    }

    /**
     * The personal-search call report is sent for each completed search inside the region. The
     * specific and business events are added only when ServiceSwitchUtil's switch status is on.
     */
    public void reportPersonalSearchData(ClientInfo clientInfo, QueryUnderstandResult request, int e2e,
        SearchResponse response, List<String> categories) {
        if (!SystemUtils.isChina()) {
            return;
        }
        DataReportUtil.personalSearchCallDataReport(clientInfo, e2e, request, response, categories);
        if (ServiceSwitchUtil.getYoYoSwitchStatus()) {
            DataReportUtil.personalSearchSpecificReport(clientInfo, categories, request, response);
            DataReportUtil
                .personalSearchBusinessEventReport(clientInfo, categories, request, response);
        }
    }

    /**
     * Chooses reports by caller. An empty package sends nothing. The fixed search package gets the
     * call report and, inside the region, business and specific events. Any other package gets
     * only the call report, plus a semantic business event for one package.
     */
    private void reportSearchData(ClientInfo clientInfo, SearchRequest searchRequest, int e2e,
        SearchResponse searchResponse) {
        String callingPkg = clientInfo.getCallingPkg();
        if (TextUtils.isEmpty(callingPkg)) {
            DSLog.it(TAG,"callingPkg is null!");
            return;
        }
        if ("com.hihonor.search".equals(callingPkg)) {
            DataReportUtil
                .searchCallDataReport(clientInfo, e2e, searchRequest, searchResponse);
            if (SystemUtils.isChina()) {
                DataReportUtil
                    .searchBusinessEventReport(clientInfo, searchRequest, searchResponse);
                DataReportUtil.searchSpecificEventReport(searchRequest.getRequestId(), clientInfo.getClientId(), searchResponse);
            }
        } else if (!TextUtils.isEmpty(callingPkg)) {
            DataReportUtil
                .searchCallDataReport(clientInfo, e2e, searchRequest, searchResponse);
            // The semantic business event is sent only while SemanticSearchInfo says it has not
            // yet been reported, and only inside the region for the package checked here.
            if (!SemanticSearchInfo.getInstance().isBusinessReported() && SystemUtils
                .isChina() && "com.hihonor.photos".equals(callingPkg)) {
                DataReportUtil
                    .semanticSearchBusinessEventReport(searchRequest.getRequestId(), clientInfo.getClientId());
            }
        }
    }

    /**
     * Inside the region, the clip, NLU and entity helpers are initialised ahead of the first real
     * gallery search. EntityHelperInstance.getInstance() is called only to create the instance.
     */
    private void galleryPreLoad(String[] domains, ClientInfo clientInfo) {
        if (SystemUtils.isChina()) {
            ClipManager.getInstance().initClip(domains, String.valueOf(clientInfo.getUserId()));
            NluManager.getInstance().initNlu();
            EntityHelperInstance.getInstance();
        }
        // The pre-search runs in every region. It enables all multimodal parse stages and the
        // photo rescore, then discards its result, so those code paths are exercised before a user
        // query arrives.
        try (Smartsearch search = new Smartsearch()) {
            SearchRequest preRequest = SearchRequest.of(
                searchRequestBuilder -> searchRequestBuilder.index(Arrays.asList(domains))
                    .query(queryBuilder -> queryBuilder.multimodal(
                        (multimodelQueryBuilder) -> (multimodelQueryBuilder
                            .parseWhat(true)
                            .parseWhen(true)
                            .parseWho(true)
                            .parseVector(true)
                            .parseWhere(true)
                            .queryString(searchRequestBuilder.requestId))))
                    .name("init")
                    .rescore(builder -> builder.rescoreType("photoRescore"))
                    .explain(true));
            search.search(preRequest, String.valueOf(clientInfo.getUserId()));
        }
    }

    /**
     * Sends the item index report for an index operation, with packageName used as both the
     * package and the domain.
     */
    private void reportIndexData(String function, String packageName, Response response,
        List<IndexData> indexDataList) {
        // Without an operation name or package, the report cannot be attributed, so it is dropped
        // with a warning.
        if (TextUtils.isEmpty(function) || TextUtils.isEmpty(packageName)) {
            DSLog.wt(TAG, "reportIndexData: Invalid argument");
            return;
        }
        // Reporting needs at least a response or a non-empty list. A null response with an empty
        // list is dropped, while a null list with a response, as from deleteByQuery, is still
        // sent.
        if (response == null && (indexDataList == null || indexDataList.isEmpty())) {
            DSLog.wt(TAG, "reportIndexData: Invalid argument");
            return;
        }
        DataReportUtil
            .itemIndexReport(function, packageName, packageName, indexDataList, response);
    }

    /**
     * 文件名称较验
     */
    private boolean verifyFile(String pkg, String fileName) {
        // Empty or null package and file names are rejected before any pattern work.
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        // After string unescaping, the lookahead refuses a first character of '.', '\' or '/'.
        // Because '.' does not match line terminators, matches() also fails for a name containing
        // a newline.
        Pattern pattern = Pattern.compile("^(?![.\\\\/]).*");
        // Both names must pass the pattern and contain no ".." segment. For example,
        // "dir/file.txt" passes, ".hidden" and "/abs" fail the pattern, and "a/../b" passes the
        // pattern but fails the segment check.
        return pattern.matcher(fileName).matches() && pattern.matcher(pkg).matches()
            && !hasParentSegment(fileName) && !hasParentSegment(pkg);
    }

    private static boolean hasParentSegment(String name) {
        // The name is split on either '/' or '\', so "a\..\b" yields the segments a, .. and b and
        // is caught just like the slash form. A name such as "a..b" has no standalone ".." segment
        // and is allowed.
        for (String segment : name.split("[\\\\/]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void queryUnderstand(String token, String queryRequestStr, ISearchResultCallback searchResultCallback) throws RemoteException {
        // The request id becomes the worker thread's trace id for the core call. It is not cleared
        // here, so the id remains on that pooled thread afterwards.
        safeInvokeAsync(token, "queryUnderstand", searchResultCallback, (clientInfo) -> {
            QueryRequest queryRequest = GsonEx.getGson().fromJson(queryRequestStr, QueryRequest.class);
            DSLog.setThreadTraceId(queryRequest.getRequestId());
            return searchServiceCore.queryUnderstand(queryRequest);
        }, (errorCode) -> {
            return QueryUnderstandResponse.of(builder -> builder
                    .successful(false)
                    .code(errorCode.getCode())
                    .message(errorCode.getMessage())
            );
        });
    }

    /**
     * Drops a cached search response from the caller's session. searchAsync and
     * personalSearchAsync use it after the response proved too large for shared memory.
     */
    private void removeResponseCache(String token, SearchResponse searchResponse) {
        if (searchResponse != null) {
            // The cache key and version are read from the response's execution variables as
            // Integer and Long. Either one missing means the response was not cached, and nothing
            // is removed.
            Integer cacheKey = (Integer) searchResponse.getExecutionVar("cache.key");
            Long version = (Long) searchResponse.getExecutionVar("cache.version");
            if (cacheKey != null && version != null) {
                // The session is looked up from a newly resolved ClientInfo for the token. The
                // version is only logged, and removal goes by cacheKey alone.
                SearchSession searchSession = searchServiceCore.getSearchController().getSession(getClientInfo(token));
                DSLog.et(TAG, "response size over flow remove L1 cache key: %d, version: %d", cacheKey, version);
                searchSession.removeResponseFromCache(cacheKey);
            }
        }
    }
}
