/*
 * Fail-reason prefixes; LabelTask saves a result only when its reason contains the success prefix.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

public class ContentParserConstant {
    public static final String PARSER_SUCCESS = "SUCCESS-";

    public static final String PARSER_FAIL = "ENGINE-";
}
