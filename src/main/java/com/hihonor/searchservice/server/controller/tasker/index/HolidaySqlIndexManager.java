/*
 * Builds calendar holiday index entries from the holiday data that CalendarHolidayUtils reads from
 * a file. Only the insert path produces entries; update and delete always return empty lists, and
 * the id list passed in is ignored throughout. Each map key is parsed as a yyyyMMdd date and
 * turned into epoch milliseconds. Names listed in FILTER_HOLIDAYS are dropped, and
 * CalendarSupportUtils builds each remaining entry from the time, name, user and a running
 * position number.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import android.content.Context;

import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.common.transport.EventItem;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.CalendarHolidayUtils;
import com.hihonor.searchservice.server.controller.tasker.util.CalendarSupportUtils;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.utils.TimesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class HolidaySqlIndexManager extends ISqlIndexManager {
    private static final String TAG = "HolidaySqlIndexManager";
    /**
     * Holiday names equal to one of these entries are never indexed, but they still use up a
     * position number.
     */
    private static final List<String> FILTER_HOLIDAYS = Arrays.asList("七七事变", "九一八事变");

    /**
     * constructor
     */
    public HolidaySqlIndexManager(AbstractTaskScheduler taskScheduler, Context context) {
        super(taskScheduler, context);
    }

    @Override
    public List<IndexForm> getIndexForm() {
        return EventItem.getEventSchema();
    }

    @Override
    public List<IndexData> getInsertIndexData(Context context, List<String> strings, int userId) {
        Map<Integer, String> holidayInfo = CalendarHolidayUtils.getHolidayFromFile(context);
        List<IndexData> indexDataList = new ArrayList<>();
        if (holidayInfo.isEmpty()) {
            return indexDataList;
        }
        // The counter advances for every parsed date, including filtered ones, so positions are
        // not renumbered. For parsed entries A, filtered B and C, A gets 0 and C gets 2.
        int index = 0;
        for (Map.Entry<Integer, String> entry : holidayInfo.entrySet()) {
            // The integer key is turned back into digits and parsed with the yyyyMMdd pattern. A
            // key that does not parse gives an empty Optional.
            Optional<Date> date = TimesUtil.parseTime(String.valueOf(entry.getKey()), "yyyyMMdd");
            if (date.isPresent()) {
                long eventTime = date.get().getTime();
                String holidayName = String.valueOf(entry.getValue());
                if (!FILTER_HOLIDAYS.contains(holidayName)) {
                    indexDataList.add(
                        CalendarSupportUtils.createHolidayIndexData(eventTime, holidayName, userId, index));
                }
                // Unparseable keys take the else branch and do not advance the counter.
                index++;
            } else {
                DSLog.it(TAG, "date is null!");
            }
        }
        return indexDataList;
    }

    @Override
    public List<IndexData> getUpdateIndexData(Context context, List<String> strings, int userId) {
        return new ArrayList<>();
    }

    @Override
    public List<IndexData> getDeleteIndexData(Context context, List<String> strings, int userId) {
        return new ArrayList<>();
    }
}
