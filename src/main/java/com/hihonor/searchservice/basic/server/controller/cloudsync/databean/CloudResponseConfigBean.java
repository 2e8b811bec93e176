package com.hihonor.searchservice.basic.server.controller.cloudsync.databean;

/**
 * Cloud configuration answer that ISearchCloudUtil.getCloudResponse parses; no implementation of
 * that interface reads any field of it.
 */
public class CloudResponseConfigBean {
}
