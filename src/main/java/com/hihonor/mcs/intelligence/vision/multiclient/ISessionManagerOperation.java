package com.hihonor.mcs.intelligence.vision.multiclient;

/**
 * SessionManager会话管理器操作接口
 *
 */
public interface ISessionManagerOperation {
    /**
     * 增加用户
     *
     * @param clientId 客户端ID
     * @param engineContext EngineContext
     */
    void addClient(String clientId, EngineContext engineContext);

    /**
     * 根据客户端ID删除客户端
     *
     * @param clientId 客户端ID
     */
    void removeClient(String clientId);

    /**
     * 根据客户端ID获取EngineContext
     *
     * @param clientId 客户端ID
     * @return EngineContext
     */
    EngineContext getEngineContext(String clientId);

    /**
     * 获取客户端数量
     *
     * @return 客户端数量
     */
    int getClientNum();
}
