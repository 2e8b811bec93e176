package com.hihonor.systemserver.searchservice.connect;

import com.hihonor.searchservice.INotifyService;

/**
 * 绑定关系
 */
public interface IServiceConnector {

    /**
     * 连接服务
     */
    void connect();

    /**
     * 获取服务接口
     *
     * @return 通知服务
     */
    INotifyService getNotifyService();

    /**
     * 是否连接成功
     *
     * @return 是否连接成功
     */
    boolean isConnected();

    /**
     * 关闭服务
     */
    void closeConnection();
}
