/*
 * Wraps a connection-managed voice NLU service client and exposes gallery intention analysis,
 * reporting status, error text, cost time and error code for each call into a QueryParseContext.
 * analyzeGalleryIntention runs its work through the inherited call helper, which receives the main
 * work as a lambda and a second lambda that turns an exception into an error result. The main work
 * builds a one-step Task whose step serializes the query to JSON, sends it to the service, parses
 * the JSON reply and converts its error code into reporting values. tryBind connects the service
 * client on demand and unbind destroys it, so every query depends on tryBind having succeeded.
 */
package com.hihonor.searchservice.server.engine.common.ability.nlu;

import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionQuery;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.engine.search.nlu.INluClient;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.AutoUnbind;
import com.hihonor.searchservice.server.util.DfxReportUtil;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.SearchResultErrorCode;
import com.hihonor.voicekit.nlu.NluServiceClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NluClient extends AutoUnbind implements INluClient {
    private static final String TAG = "NluClient";

    /**
     * Longest time, in milliseconds, that tryBind blocks waiting for the init callback before
     * reporting a failed bind.
     */
    private static final long INIT_TIMEOUT_MILLS = 400;

    /**
     * Timeout in milliseconds that the analysis step reports through getTimeoutMillis.
     */
    private static final long ANALYZE_TIMEOUT_MILLS = 1000;

    /**
     * 120 * 1000 = 120000 milliseconds, passed to the AutoUnbind constructor together with the
     * tag.
     */
    private static final int DELAY_MILLS = 120 * 1000;

    /**
     * Single service client, created once and final; tryBind connects it, the analysis step
     * queries it and unbind destroys it.
     */
    private final NluServiceClient mNluClient;

    public NluClient() {
        super(TAG, DELAY_MILLS);
        mNluClient = new NluServiceClient();
    }

    @Override
    public GalleryIntentionResult analyzeGalleryIntention(String query, QueryParseContext context) {
        // Captured before call runs, so every cost time reported below spans from entry into this
        // method, not just the task step.
        final long startTime = System.currentTimeMillis();
        // The first lambda's result is returned on success; the second lambda receives the
        // exception e and builds a "-1" result instead.
        return call("analyzeGalleryIntention", () -> {
            final Task<GalleryIntentionResult> task =
                    Task.of(b -> b.name("nlu").context(new TaskContext()).mainStep(
                            new TaskStep<GalleryIntentionResult>("analyzeGalleryIntention", "result") {
                                @Override
                                protected GalleryIntentionResult execute(TaskContext taskContext,
                                                                         TaskCancelToken token) {
                                    final GalleryIntentionResult galleryIntentionResult = new GalleryIntentionResult();
                                    // An empty or missing query is answered locally with code "1"
                                    // and never reaches the service.
                                    if (TextUtils.isEmpty(query)) {
                                        galleryIntentionResult.setErrorCode("1");
                                        galleryIntentionResult.setErrorMsg("invalid query");
                                        setDfxStatus(context, "1", "invalid query",
                                                String.valueOf(System.currentTimeMillis() - startTime),
                                                "");
                                        return galleryIntentionResult;
                                    }

                                    // The query is wrapped with the current time and serialized to
                                    // JSON, the form the service client's analyzeGalleryIntention
                                    // accepts.
                                    final String nluQuery =
                                            JsonUtil.beanToJson(
                                                    new GalleryIntentionQuery(query, System.currentTimeMillis()));
                                    final String nluResult = mNluClient.analyzeGalleryIntention(nluQuery);
                                    // A null reply is reported as code "1" as well, the same
                                    // status used for an empty query, but with a different
                                    // message.
                                    if (nluResult == null) {
                                        DSLog.dt(TAG, "analyzeGalleryIntention : nlu result is null");
                                        galleryIntentionResult.setErrorCode("1");
                                        galleryIntentionResult.setErrorMsg("invalid nluQuery");
                                        setDfxStatus(context, "1", "invalid nluQuery",
                                                String.valueOf(System.currentTimeMillis() - startTime),
                                                "");
                                        return galleryIntentionResult;
                                    }

                                    DSLog.dt(TAG, "nluResult:%s", nluResult);
                                    final GalleryIntentionResult result =
                                            JsonUtil.jsonToBean(nluResult, GalleryIntentionResult.class);
                                    // A reply that fails to parse comes back as null, and a parsed
                                    // reply without an error code is returned as is; neither case
                                    // records anything through setDfxStatus.
                                    if (result == null || TextUtils.isEmpty(result.errorCode)) {
                                        return result;
                                    }

                                    // For error code "0" the message becomes empty; otherwise it
                                    // is the NLU_INTERNAL_ERROR message followed by code and text,
                                    // so code "5" with message "x" yields that message plus "5:x".
                                    final String errorMsg =
                                            ("0".equals(result.errorCode))
                                                    ? ""
                                                    : SearchResultErrorCode.NLU_INTERNAL_ERROR.getMessage()
                                                    + result.errorCode
                                                    + ":"
                                                    + result.errorMsg;
                                    final String errorCode =
                                            ("0".equals(result.errorCode))
                                                    ? ""
                                                    : String.valueOf(SearchResultErrorCode.NLU_INTERNAL_ERROR.getCode());
                                    // Status "0" marks success and "-1" any service error code;
                                    // with code "0" the empty message and empty error code make
                                    // setDfxStatus record only status and cost time.
                                    setDfxStatus(context, ("0".equals(result.errorCode)) ? "0" : "-1",
                                            errorMsg,
                                            String.valueOf(System.currentTimeMillis() - startTime),
                                            errorCode);
                                    // The caller gets the rewritten message, so a success result
                                    // carries an empty errorMsg whatever the service sent.
                                    result.setErrorMsg(errorMsg);
                                    return result;
                                }

                                @Override
                                protected GalleryIntentionResult getTimeoutOutput() {
                                    final GalleryIntentionResult galleryIntentionResult =
                                            new GalleryIntentionResult();
                                    DSLog.et(TAG, "nlu analyze time out");
                                    galleryIntentionResult.setErrorCode(
                                            String.valueOf(SearchResultErrorCode.NLU_TIMEOUT.getCode()));
                                    galleryIntentionResult.setErrorMsg(
                                            SearchResultErrorCode.NLU_TIMEOUT.getMessage());
                                    setDfxStatus(context, "-1",
                                            SearchResultErrorCode.NLU_TIMEOUT.getMessage(), "",
                                            String.valueOf(SearchResultErrorCode.NLU_TIMEOUT.getCode()));
                                    return galleryIntentionResult;
                                }

                                @Override
                                protected long getTimeoutMillis() {
                                    return ANALYZE_TIMEOUT_MILLS;
                                }
                            }));
            return (GalleryIntentionResult) task.execute();
        }, e -> {
            DSLog.et(TAG, "nlu analyze error");
            final GalleryIntentionResult result = new GalleryIntentionResult();
            result.setErrorCode("-1");
            result.setErrorMsg("nlu client not connected or exp " + e.getMessage());
            setDfxStatus(context, "-1", e.getMessage(),
                    String.valueOf(System.currentTimeMillis() - startTime), "");
            return result;
        });
    }
    /**
     * Each value is reported only when non-empty, so callers pass "" to skip a field; status,
     * message and cost time are stored under the "nluEntity" and "nlu" keys.
     */
    private void setDfxStatus(QueryParseContext context, String status, String errorMsg,
                              String cosTime, String nluErrorCode) {
        if (!TextUtils.isEmpty(status)) {
            DfxReportUtil.getInstance().setMultiStatus(context, "nluEntity", status);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            DfxReportUtil.getInstance().setFailStatus(context, "nlu", errorMsg);
        }
        if (!TextUtils.isEmpty(cosTime)) {
            DfxReportUtil.getInstance().setCostTime(context, "nlu", cosTime);
        }
        if (!TextUtils.isEmpty(nluErrorCode)) {
            DfxReportUtil.getInstance().setErrorCode(context, nluErrorCode);
        }
    }

    @Override
    protected boolean tryBind() {
        // An already connected client needs no init, so repeated binds cost nothing.
        if (mNluClient.hasConnected()) {
            return true;
        }
        DSLog.et(TAG, "unbind, retry connect");
        final long start = System.currentTimeMillis();
        // The latch turns the asynchronous init callback into a bounded blocking wait on the
        // calling thread.
        final CountDownLatch latch = new CountDownLatch(1);
        mNluClient.init(
                EnvUtil.getInstance().getContext(),
                (code, description) -> {
                    DSLog.it(
                            TAG,
                            "%s, nlu init result %d, cost time %d",
                            "searchservice",
                            code,
                            System.currentTimeMillis() - start);
                    // A nonzero init code is only logged; the latch still counts down, so tryBind
                    // then returns true.
                    if (code != 0) {
                        DSLog.et(TAG, "nlu init result code !=0");
                    }
                    latch.countDown();
                });
        try {
            // await returns false when 400 ms pass without the callback, and the bind then counts
            // as failed.
            if (!latch.await(INIT_TIMEOUT_MILLS, TimeUnit.MILLISECONDS)) {
                DSLog.it(
                        TAG,
                        "searchservice, nlu init timeout, the time spend is %s",
                        System.currentTimeMillis() - start);
                return false;
            }
        } catch (InterruptedException e) {
            DSLog.et(
                    TAG,
                    "searchservice, nlu init interrupted, the time spend is %s",
                    System.currentTimeMillis() - start);
            return false;
        }
        DSLog.dt(TAG, "Nlu initNlu finish");
        return true;
    }

    @Override
    protected void unbind() {
        // Destroys the same client instance that tryBind initialized.
        if (mNluClient != null) {
            mNluClient.destroy();
        }
    }
}
