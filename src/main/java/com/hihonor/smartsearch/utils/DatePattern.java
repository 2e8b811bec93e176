/*
 * Turns a date template such as yyyy-MM-dd into a regular expression with one named group per time
 * unit, from which DateMatcher reads the values. The constructor first escapes the template's
 * regex metacharacters so they match literally. It then replaces each mark with its group and
 * compiles the result once.
 */
package com.hihonor.smartsearch.utils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DatePattern {
    /**
     * Marks are case-sensitive, so MM (month) and mm (minute) stay distinct, and each mark is also
     * the name of its group below.
     */
    final static String MARK_YEAR = "yyyy";
    final static String MARK_MONTH = "MM";

    final static String MARK_DAY = "dd";
    final static String MARK_WEEKDAY = "wd";
    final static String MARK_HOUR = "HH";
    final static String MARK_MINUTE = "mm";
    final static String MARK_SECOND = "ss";

    final static String PATTERN_YEAR = "(?<yyyy>[1-9][0-9]{3})";
    final static String PATTERN_MONTH = "(?<MM>0[1-9]|1[0-2])";
    final static String PATTERN_DAY = "(?<dd>0[1-9]|[1-2][0-9]|3[0-1])";
    final static String PATTERN_WEEKDAY = "(?<wd>[1-7])";
    final static String PATTERN_HOUR = "(?<HH>[0-1][0-9]|2[0-3])";
    final static String PATTERN_MINUTE = "(?<mm>[0-5][0-9])";
    final static String PATTERN_SECOND = "(?<ss>[0-5][0-9])";

    private final String regex;

    private Pattern pattern;

    public DatePattern(String regex) throws PatternSyntaxException {
        this.regex = regex;
        compile();
    }

    private void compile() {
        // A null template leaves pattern null.
        if (regex != null) {
            String replaceStr = regex;
            // Escaping runs before the marks are replaced, so the brackets and quantifiers of the
            // inserted groups stay active. For yyyy.MM the result is
            // (?<yyyy>[1-9][0-9]{3})\.(?<MM>0[1-9]|1[0-2]).
            replaceStr = replaceStr.replace("\\", "\\\\").replace("*", "\\*").replace("+", "\\+").replace("|", "\\|")
                    .replace("{", "\\{").replace("}", "\\}").replace("(", "\\(").replace(")", "\\)").replace("^", "\\^")
                    .replace("$", "\\$").replace("[", "\\[").replace("]", "\\]").replace("?", "\\?").replace(",", "\\,")
                    .replace(".", "\\.").replace("&", "\\&");
            // No inserted group contains a later mark, so no replacement rewrites a group inserted
            // before it.
            replaceStr = replaceStr.replace(MARK_YEAR, PATTERN_YEAR);
            replaceStr = replaceStr.replace(MARK_MONTH, PATTERN_MONTH);
            replaceStr = replaceStr.replace(MARK_DAY, PATTERN_DAY);
            replaceStr = replaceStr.replace(MARK_WEEKDAY, PATTERN_WEEKDAY);
            replaceStr = replaceStr.replace(MARK_HOUR, PATTERN_HOUR);
            replaceStr = replaceStr.replace(MARK_MINUTE, PATTERN_MINUTE);
            replaceStr = replaceStr.replace(MARK_SECOND, PATTERN_SECOND);
            pattern = Pattern.compile(replaceStr);
        }
    }

    public DateMatcher matcher(String match) {
        return new DateMatcher(pattern, match);
    }

    public static DatePattern compile(String regex) throws PatternSyntaxException {
        return new DatePattern(regex);
    }
}
