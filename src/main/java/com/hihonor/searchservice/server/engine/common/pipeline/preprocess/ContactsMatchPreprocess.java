/*
 * Decides, for one search task, whether the query text matches a contact name or nickname, and
 * adjusts the shared GlobalSwitch from that result. The step reads the processed text and an
 * optional PeopleEntity from the TaskContext, queries the on-device contacts index for the current
 * user, then either turns semantic search off or sets the need-change flag. The same GlobalSwitch
 * instance is mutated in place, stored under OUTPUT_KEY and returned, so later steps see its
 * changes.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.preprocess;

import com.hihonor.searchservice.basic.server.controller.search.global.data.GlobalSwitch;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.PeopleEntity;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.SearchResponse;

/**
 * Contact matching step.
 *
 */
public class ContactsMatchPreprocess extends TaskStep<GlobalSwitch> {

    /**
     * Context key under which the (possibly mutated) GlobalSwitch is published for later steps.
     */
    public static final String OUTPUT_KEY = "contactsMatch";

    private static final String TAG = "ContactsMatchPreprocess";

    /**
     * Context key of the text to match; its value must be non-empty for the search to run.
     */
    private final String processKey;

    /**
     * Context key of an optional PeopleEntity; when absent, only the contacts-disabled rule can
     * change the switch.
     */
    private final String peopleKey;

    private final GlobalSwitch globalSwitch;

    /**
     * Constructor of contact matching phase.
     *
     * @param processKey Input text key.
     * @param peopleKey People entity key.
     * @param globalSwitch Global switch status of current connection.
     */
    public ContactsMatchPreprocess(String processKey, String peopleKey, GlobalSwitch globalSwitch) {
        super(TAG, OUTPUT_KEY);
        this.processKey = processKey;
        this.peopleKey = peopleKey;
        this.globalSwitch = globalSwitch;
    }

    @Override
    protected GlobalSwitch execute(TaskContext context, TaskCancelToken cancelToken) {
        final String processedText = context.getVar(processKey);
        // Published before the early-return checks, so the key is set on every path, including
        // when globalSwitch is null.
        context.putVar(OUTPUT_KEY, globalSwitch);
        // Skips the search for empty text, a missing switch, an init search, or a user id of -1,
        // which the log treats as no user.
        if (TextUtils.isEmpty(processedText) || globalSwitch == null
                || globalSwitch.isInitSearch() || globalSwitch.getUserId() == -1) {
            DSLog.it(TAG, "user empty or init search or processed text is empty!");
            return globalSwitch;
        }

        // Exact term match on either field: a should-only bool query hits when name or nickname
        // equals the text.
        Query query = Query.of(builder -> builder.bool(boolBuilder -> boolBuilder
                .should(shouldQuery -> shouldQuery.term(
                        termQuery -> termQuery.field("name").value(processedText).original(true)))
                .should(shouldQuery -> shouldQuery.term(
                        termQuery -> termQuery.field("nickname").value(processedText).original(true)))));

        // try-with-resources closes the Smartsearch client on success and on exceptions.
        try (Smartsearch smartsearch = new Smartsearch()) {
            Query wrappedQuery = Query.of(
                    builder -> builder.bool(boolQueryBuilder -> boolQueryBuilder.should(query)));
            // The search is scoped to the current user by passing the user id as a string.
            SearchResponse searchResponse = smartsearch
                    .search(SearchRequest.of(request -> request.query(wrappedQuery).index("com.hihonor.contacts")),
                            String.valueOf(globalSwitch.getUserId()));
            // Any failed or null response counts as not in contacts, not as an error.
            boolean isInContact = searchResponse != null && searchResponse.successful()
                    && !searchResponse.hits().isEmpty();
            // A contact match with contacts disabled turns semantic off; the people-based branch
            // is then skipped.
            if (isInContact && !globalSwitch.isContactsEnabled()) {
                DSLog.it(TAG, "in contact but contact semantic false");
                globalSwitch.setSemanticEnabled(false);
            } else {
                PeopleEntity peopleEntity = context.getVar(peopleKey);
                boolean semantic = globalSwitch.isSemanticEnabled();
                if (peopleEntity != null) {
                    // needChange is only ever set here while it is false, so a true value from
                    // earlier stays. Example: in contacts and not a gallery person gives true; a
                    // profile person gives true even without a contact match.
                    if (semantic && globalSwitch.isContactSortEnabled() && !globalSwitch.isNeedChange()) {
                        boolean isNeedChange = (isInContact && !peopleEntity.isGalleryPeople())
                                || peopleEntity.isProfilePeople();
                        globalSwitch.setNeedChange(isNeedChange);
                    }
                    DSLog.it(TAG, "isInContact: %s, isGalleryPeople: %s, isNluPeople: %s.",
                            isInContact, peopleEntity.isGalleryPeople(), peopleEntity.isProfilePeople());
                }
            }
            context.putVar(OUTPUT_KEY, globalSwitch);
            return globalSwitch;
        } catch (Exception e) {
            // Errors are logged and the switch is returned with whatever changes were made before
            // the failure.
            DSLog.wt(TAG, "Contacts match exception: " + e.getMessage());
            return globalSwitch;
        }
    }

}
