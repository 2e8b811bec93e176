package com.hihonor.searchservice.server.controller.tasker.util;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns the holiday files downloaded for a country into the files read by
 * CalendarHolidayUtils.getHolidayFromFile: one file per language, named by the upper-case language
 * code or "default", with one "yyyyMMdd/name" line per holiday. A downloaded file is a JSON object
 * whose keys are those names and whose values map "yyyyMMdd" dates to holiday names, for example
 * {"default": {"20250101": "New Year's Day"}, "ZH": {"20250101": "元旦"}}. The years covered are
 * kept as the country's subscription start and end years.
 */
public class HolidayParseUtils {
    private static final String TAG = "HolidayParseUtils";

    private static final String JSON_SUFFIX = ".json";

    private HolidayParseUtils() {
    }

    /**
     * Parses the downloaded files of a country.
     *
     * @param path the holiday root directory, or the country directory under it
     * @param countryCode country code
     * @return whether any holiday was written
     */
    public static boolean parseHolidayInfo(String path, String countryCode) {
        if (path == null || path.isEmpty() || countryCode == null || countryCode.isEmpty()) {
            DSLog.et(TAG, "path or country code is empty");
            return false;
        }
        String cc = countryCode.toUpperCase(Locale.ENGLISH);
        File dir = new File(path);
        // The caller may pass the country directory itself, so cc is appended only when the last
        // name differs. For example, ".../holiday" becomes ".../holiday/CN" and ".../holiday/cn"
        // stays.
        if (!dir.getName().equalsIgnoreCase(cc)) {
            dir = new File(dir, cc);
        }
        // listFiles gives null when the directory is missing or is not a directory. Both cases
        // land in the check below.
        File[] files = dir.listFiles((parent, name) -> name.endsWith(JSON_SUFFIX));
        if (files == null || files.length == 0) {
            DSLog.wt(TAG, "no holiday file for %s", cc);
            return false;
        }
        // TreeMaps keep languages and dates sorted, so every output file lists days in date order.
        // When two files hold the same language and date, the file read later wins, and listFiles
        // gives no set order.
        Map<String, Map<String, String>> holidays = new TreeMap<>();
        for (File file : files) {
            try {
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                JsonObject root = JsonParser.parseString(content).getAsJsonObject();
                for (Map.Entry<String, JsonElement> language : root.entrySet()) {
                    Map<String, String> days = holidays.computeIfAbsent(language.getKey(), k -> new TreeMap<>());
                    for (Map.Entry<String, JsonElement> day : language.getValue().getAsJsonObject().entrySet()) {
                        days.put(day.getKey(), day.getValue().getAsString());
                    }
                }
            } catch (IOException | JsonParseException | IllegalStateException e) {
                DSLog.et(TAG, "parse %s error: %s", file.getName(), e.getMessage());
            }
        }
        // The extremes make the first parsed year set both bounds. If endYear is still 0 below, no
        // date key had a numeric four-character year.
        int startYear = Integer.MAX_VALUE;
        int endYear = 0;
        for (Map.Entry<String, Map<String, String>> language : holidays.entrySet()) {
            StringBuilder lines = new StringBuilder();
            for (Map.Entry<String, String> day : language.getValue().entrySet()) {
                lines.append(day.getKey()).append('/').append(day.getValue()).append('\n');
                try {
                    // The year is the first four characters, so "20250101" gives 2025. A malformed
                    // key is still written out but does not widen the range.
                    int year = Integer.parseInt(day.getKey().substring(0, 4));
                    startYear = Math.min(startYear, year);
                    endYear = Math.max(endYear, year);
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    DSLog.wt(TAG, "bad holiday date: %s", day.getKey());
                }
            }
            // "default" is always written in lower case and other keys in upper case, so "zh"
            // becomes "ZH". Keys that differ only in case share one file, and the later one in
            // sorted order overwrites it.
            String name = "default".equalsIgnoreCase(language.getKey())
                    ? "default" : language.getKey().toUpperCase(Locale.ENGLISH);
            try {
                Files.write(new File(dir, name).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                DSLog.et(TAG, "write %s error: %s", name, e.getMessage());
                // Files already written for earlier languages stay on disk. The years are not
                // stored.
                return false;
            }
        }
        if (endYear == 0) {
            return false;
        }
        // The years are stored only after every file was written and at least one date was valid.
        Context context = EnvUtil.getInstance().getContext();
        CalendarHolidayUtils.setInt(context, "subscription_holiday_data_start_year_" + cc, startYear);
        CalendarHolidayUtils.setInt(context, "subscription_holiday_data_end_year_" + cc, endYear);
        DSLog.it(TAG, "holidays of %s parsed: %d-%d", cc, startYear, endYear);
        return true;
    }
}
