// Stand-in for the HiAnalytics SDK: the report task's collaborators, the pending report requests and the removal reporter.
package com.hihonor.hianalytics.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServiceLocator {
    private static final TagTypeRepository TAG_TYPE_REPOSITORY = new TagTypeRepository();

    private static final RemovalReporter REMOVAL_REPORTER = new RemovalReporter();

    private ServiceLocator() {
    }

    public static TagTypeRepository getTagTypeRepository() {
        return TAG_TYPE_REPOSITORY;
    }

    public static RemovalReporter getRemovalReporter() {
        return REMOVAL_REPORTER;
    }

    /**
     * Tag types asked to be reported, with the value their send tasks carry.
     */
    public static final class TagTypeRepository {
        private final Map<TagType, Integer> pending = new HashMap<>();

        public synchronized void request(TagType tagType, int value) {
            pending.put(tagType, value);
        }

        public synchronized Map<TagType, Integer> loadTagTypeValues(boolean clear) {
            Map<TagType, Integer> values = new HashMap<>(pending);
            if (clear) {
                pending.clear();
            }
            return values;
        }
    }

    /**
     * Logs the events dropped unsent, by reason code.
     */
    public static final class RemovalReporter {
        public void report(Map<Integer, List<EventRecord>> removedByReason, String extra) {
            for (Map.Entry<Integer, List<EventRecord>> entry : removedByReason.entrySet()) {
                HiLog2.log(true, "RemovalReporter", "removed " + entry.getValue().size() + " events, reason "
                    + entry.getKey() + (extra == null ? "" : ", " + extra));
            }
        }
    }
}
