package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser;

import java.util.List;

/**
 * file parser for multiple readable files
 *
 */
public interface IFileParser {
    /**
     * parse multimedia
     *
     * @param filePaths filePaths
     * @param entity    entity
     * @return ParseResult
     */
    ParseResult parse(List<String> filePaths, InStatusMultiMediaEntity entity);
}
