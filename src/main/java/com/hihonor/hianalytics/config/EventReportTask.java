/*
 * Selects stored analytics events for the tag types that currently have values, deletes the ones
 * that cannot be sent, and hands the rest to ReportExecutor as per-group send tasks. run drives
 * everything: it loads tag-type values, resolves which stored tag types to query and fills
 * eventRegion. groupPendingEvents then moves invalid events into three side lists and
 * eventsByRegion, and returns the sendable groups. The instance fields carry this state between
 * the steps, and the describe methods turn whatever the earlier steps left there into log text.
 */
package com.hihonor.hianalytics.config;

import android.text.TextUtils;

import com.hihonor.hianalytics.util.CollectionUtils;
import com.hihonor.hianalytics.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class EventReportTask implements Task {
    /**
     * Removed events keyed by reason code (30001, 30002, 30003), filled by addToRegion and handed
     * whole to the removal reporter; the shown code only appends to it.
     */
    private final Map<Integer, List<EventRecord>> eventsByRegion = new HashMap();
    /**
     * Value per tag type; run replaces it, then may extend it with values copied onto matching
     * stored tag types.
     */
    private Map<TagType, Integer> tagTypeValues = new HashMap();
    private List<TagType> tagTypes = Collections.emptyList();
    /**
     * Events returned by the store query; groupPendingEvents removes invalid ones in place, so
     * afterwards it holds only sendable events.
     */
    private List<EventRecord> eventRegion = Collections.emptyList();
    private final List<EventRecord> overTimeRegion = new LinkedList();
    private final List<EventRecord> decryptFailRegion = new LinkedList();
    private final List<EventRecord> idsEmptyRegion = new LinkedList();
    /**
     * Holds the number of invalid events the store reported deleted, not events sent; it also
     * decides whether the summary log is logged as important.
     */
    private int sentCount = 0;

    private String describeEvents() {
        StringBuilder sb = new StringBuilder();
        // Counts come in the order pending, decrypt-failed, over-time, deleted; the ids-empty
        // count is not among them and shows only through its listing below.
        sb.append("(").append(this.eventRegion.size()).append(",").append(this.decryptFailRegion.size()).append(",").append(this.overTimeRegion.size()).append(",").append(this.sentCount);
        if (!this.eventRegion.isEmpty()) {
            sb.append(",eventRegion=").append(CollectionUtils.describe(this.eventRegion));
        }
        if (!this.decryptFailRegion.isEmpty()) {
            sb.append(",decryptFailRegion=").append(CollectionUtils.describe(this.decryptFailRegion));
        }
        if (!this.overTimeRegion.isEmpty()) {
            sb.append(",overTimeRegion=").append(CollectionUtils.describe(this.overTimeRegion));
        }
        if (!this.idsEmptyRegion.isEmpty()) {
            sb.append(",idsEmptyRegion=").append(CollectionUtils.describe(this.idsEmptyRegion));
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * The list for a reason is created on first use, so eventsByRegion holds only reasons that
     * actually occurred.
     */
    private void addToRegion(int reason, EventRecord event) {
        List<EventRecord> list = this.eventsByRegion.get(reason);
        if (list == null) {
            list = new LinkedList<>();
            this.eventsByRegion.put(reason, list);
        }
        list.add(event);
    }

    private String describeTagTypes() {
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(this.tagTypeValues.size()).append(",").append(this.tagTypes.size());
        if (!this.tagTypeValues.isEmpty()) {
            sb.append(",tagTypeValue=(");
            for (Map.Entry<TagType, Integer> entry : this.tagTypeValues.entrySet()) {
                sb.append(entry.getKey().getName()).append("-").append(entry.getValue()).append(",");
            }
            sb.append(")");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Walks eventRegion once, moving each event with empty content, empty ids or an expired age
     * into its side list and eventsByRegion, and grouping the rest by their meta group key. The
     * checks run in that order, so an event with empty content counts only as decrypt-failed even
     * if it is also old.
     */
    private Map<EventGroupKey, List<EventRecord>> groupPendingEvents() {
        HashMap groups = new HashMap();
        int size = this.eventRegion.size();
        for (int i = 0; i < size; i++) {
            EventRecord event = this.eventRegion.get(i);
            // reason codes: 30001 decrypt failed, 30002 ids empty, 30003 over time
            int reason = 30001;
            if (TextUtils.isEmpty(event.getContent())) {
                this.decryptFailRegion.add(event);
                this.eventRegion.remove(i);
            } else {
                EventMeta meta = event.getMeta();
                if (TextUtils.isEmpty(meta.getIds())) {
                    this.idsEmptyRegion.add(event);
                    this.eventRegion.remove(i);
                    reason = 30002;
                } else if (event.isOverTime(((long) ReportConfig.getExpireDays(event.getTag(), event.getType())) * 3600 * 24 * 1000)) {
                    this.overTimeRegion.add(event);
                    this.eventRegion.remove(i);
                    reason = 30003;
                } else {
                    List list = (List) groups.get(meta.groupKey);
                    if (list == null) {
                        list = new ArrayList();
                        groups.put(meta.groupKey, list);
                    }
                    list.add(event);
                    // Kept events skip the removal bookkeeping and index adjustment below.
                    continue;
                }
            }
            addToRegion(reason, event);
            // the current element was removed, so the same index is visited again
            i--;
            // size shrinks with the list so the loop stops at the new end; removing index 2 of 5
            // leaves 4 elements, and index 2 is checked again.
            size--;
        }
        return groups;
    }

    @Override
    public void run() {
        long startTime = TimeUtils.now();
        // An empty result ends the run before anything is queried.
        this.tagTypeValues = ServiceLocator.getTagTypeRepository().loadTagTypeValues(true);
        long tagTypeTime = TimeUtils.now() - startTime;
        if (this.tagTypeValues.isEmpty()) {
            HiLog2.info("NewEventReportTask", "report haNoTagTypeTime=(" + tagTypeTime + ")");
            return;
        }
        // With reporting switched off the run still proceeds when a non-empty whitelist exists;
        // only a null or empty whitelist stops it here.
        if (!HaConfig.isReportEnabled()) {
            List<String> whitelist = HaConfig.getReportWhitelist();
            if (whitelist == null || whitelist.isEmpty()) {
                HiLog2.info("NewEventReportTask", "report forbidReport=(" + tagTypeTime + ")");
                return;
            }
        }
        List<TagType> collectedTagTypes = new LinkedList();
        int hasAllTagType = 0;
        boolean isAllOk = true;
        int allTagTypeValue = -1;
        // One pass notes whether an all-tag-type key exists and its value, and whether any other
        // key is not ok; every key goes into collectedTagTypes.
        for (Map.Entry<TagType, Integer> entry : this.tagTypeValues.entrySet()) {
            TagType key = entry.getKey();
            if (key.isAll()) {
                hasAllTagType = 1;
                allTagTypeValue = entry.getValue().intValue();
            } else if (!key.isOk()) {
                isAllOk = false;
            }
            collectedTagTypes.add(key);
        }
        this.tagTypes = collectedTagTypes;
        List<TagType> storedTagTypes = EventStore.getInstance().getTagTypes();
        TagTypeUtils.sort(storedTagTypes);
        int updateNum = EventStore.getInstance().getUpdateNum();
        int autoRemoveNum;
        // With an all-tag-type key every stored tag type is queried and the store's autoRemove
        // runs; otherwise autoRemoveNum stays 0.
        if (hasAllTagType != 0) {
            this.tagTypes = storedTagTypes;
            autoRemoveNum = EventStore.getInstance().autoRemove();
        } else {
            if (!isAllOk) {
                // When some key is not ok, only stored tag types equal to a loaded key are kept,
                // using the stored instance rather than the loaded one.
                this.tagTypes = new ArrayList();
                for (TagType tagType : collectedTagTypes) {
                    int indexOf = storedTagTypes.indexOf(tagType);
                    if (indexOf >= 0) {
                        this.tagTypes.add(storedTagTypes.get(indexOf));
                    }
                }
            }
            // Stored tag types not yet selected are added when they match a selected one and
            // inherit that one's value, so the send step can find a value for their events. The
            // inner loop runs from the end over the indices present when it started, so appended
            // entries are not rescanned.
            for (TagType storedTagType : storedTagTypes) {
                if (!this.tagTypes.contains(storedTagType)) {
                    for (int index = this.tagTypes.size() - 1; index >= 0; index--) {
                        TagType selectedTagType = this.tagTypes.get(index);
                        if (storedTagType.matches(selectedTagType)) {
                            this.tagTypes.add(storedTagType);
                            this.tagTypeValues.put(storedTagType, this.tagTypeValues.get(selectedTagType));
                        }
                    }
                }
            }
            autoRemoveNum = 0;
        }
        // Time spent resolving tag types, after the repository load time is subtracted.
        long selectTime = TimeUtils.now() - startTime - tagTypeTime;
        this.eventRegion = EventStore.getInstance().queryEvents(this.tagTypes);
        if (this.eventRegion.isEmpty()) {
            HiLog2.info("NewEventReportTask", "report haNoEventTime=(" + TimeUtils.formatDuration(tagTypeTime) + "," + TimeUtils.formatDuration(selectTime) + "," + TimeUtils.formatDuration((TimeUtils.now() - startTime) - tagTypeTime - selectTime) + "),tagTypeDesc=" + describeTagTypes() + ",isAllOK=" + isAllOk + ",updateNum=" + updateNum + ",autoRemoveNum=" + autoRemoveNum);
            return;
        }
        long elapsed = TimeUtils.now() - startTime;
        long previousTime = tagTypeTime + selectTime;
        // queryTime is the time taken by the queryEvents call alone.
        long queryTime = elapsed - previousTime;
        Map<EventGroupKey, List<EventRecord>> groups = groupPendingEvents();
        // Invalid events are deleted from the store in one batch; the removal reporter is called
        // only when the store reports at least one deletion.
        if (!this.decryptFailRegion.isEmpty() || !this.overTimeRegion.isEmpty() || !this.idsEmptyRegion.isEmpty()) {
            ArrayList invalidEvents = new ArrayList(this.decryptFailRegion);
            invalidEvents.addAll(this.overTimeRegion);
            invalidEvents.addAll(this.idsEmptyRegion);
            int removedCount = EventStore.getInstance().deleteEvents(invalidEvents);
            this.sentCount = removedCount;
            if (removedCount > 0) {
                ServiceLocator.getRemovalReporter().report(this.eventsByRegion, null);
            }
            HaConfig.onEventsRemoved(this.sentCount);
        }
        // No sendable group remains, so only a summary is logged, marked important when something
        // was deleted.
        if (groups.isEmpty()) {
            boolean important = this.sentCount > 0;
            StringBuilder sb = new StringBuilder();
            sb.append("report haNoEventTime2=(");
            sb.append(TimeUtils.formatDuration(tagTypeTime));
            sb.append(",");
            sb.append(TimeUtils.formatDuration(selectTime));
            sb.append(",");
            sb.append(TimeUtils.formatDuration(queryTime));
            sb.append(",");
            sb.append(TimeUtils.formatDuration((TimeUtils.now() - startTime) - previousTime));
            sb.append("),tagTypeDesc=");
            sb.append(describeTagTypes());
            sb.append(",isAllOK=");
            sb.append(isAllOk);
            sb.append(",updateNum=");
            sb.append(updateNum);
            sb.append(",autoRemoveNum=");
            sb.append(autoRemoveNum);
            sb.append(",eventDesc=");
            sb.append(describeEvents());
            HiLog2.log(important, "NewEventReportTask", sb.toString());
        } else {
            // The last duration covers grouping and deletion, once load, selection and query times
            // are taken out.
            HiLog2.log(this.sentCount > 0, "NewEventReportTask", "report haNormalTime=(" + TimeUtils.formatDuration(tagTypeTime) + "," + TimeUtils.formatDuration(selectTime) + "," + TimeUtils.formatDuration(queryTime) + "," + TimeUtils.formatDuration(((TimeUtils.now() - startTime) - previousTime) - queryTime) + ")," + ("tagTypeDesc=" + describeTagTypes() + ",isAllOK=" + isAllOk + ",updateNum=" + updateNum + ",autoRemoveNum=" + autoRemoveNum + ",groupSize=" + groups.size() + ",eventDesc=" + describeEvents()));
            // firstValue ends up as the first non-zero value met, because it is replaced only
            // while it is still 0.
            int firstValue = 0;
            for (List<EventRecord> list : groups.values()) {
                if (!list.isEmpty()) {
                    // With an all-tag-type key every group is sent with that key's value.
                    if (hasAllTagType != 0) {
                        if (firstValue == 0) {
                            firstValue = allTagTypeValue;
                        }
                        ReportExecutor.submit(new EventSendTask(list, allTagTypeValue));
                    } else {
                        // The group's value is the first non-null one found for any of its events'
                        // tag types, or 0 when none has a value.
                        Integer value = null;
                        for (EventRecord event : list) {
                            value = this.tagTypeValues.get(event.getTagType());
                            if (value != null) {
                                break;
                            }
                        }
                        int tagTypeValue;
                        if (value == null) {
                            tagTypeValue = 0;
                        } else {
                            tagTypeValue = value;
                        }
                        if (firstValue == 0) {
                            firstValue = tagTypeValue;
                        }
                        ReportExecutor.submit(new EventSendTask(list, tagTypeValue));
                    }
                }
            }
            // A final task carrying only firstValue is submitted after all group tasks.
            ReportExecutor.submit(new EventSendTask(firstValue));
        }
    }
}
