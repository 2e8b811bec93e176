/*
 * Integer codes held in a task's op field; FileContentParseTask's item-list constructor uses
 * UPDATE.
 */
package com.hihonor.searchservice.basic.server.controller.tasker;

/**
 * define operation type
 */
public interface OperationType {
    int INSERT = 0;

    int UPDATE = 1;

    int DELETE = 2;

    int INSERT_OR_UPDATE = 3;

    int INSERT_OR_UPDATE_PART = 4;

    int UPDATE_PART = 5;

    int DELETE_BY_TERM = 6;

    int DELETE_BY_QUERY = 7;
}
