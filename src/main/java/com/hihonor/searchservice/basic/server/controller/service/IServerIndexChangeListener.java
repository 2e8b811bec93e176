package com.hihonor.searchservice.basic.server.controller.service;

/**
 * 上报上传状态，index代表索引对象，含义为具体上传哪个索引，
 * value代表上传状态
 *
 */
public interface IServerIndexChangeListener {
    /**
     * 上报上传状态
     *
     * @param index 代表索引对象，含义为具体上传哪个索引
     * @param value 代表上传状态
     */
    void onDataChanged(String index, String value);
}
