/*
 * Keeps each client's EngineContext in a concurrent map keyed by client ID and implements
 * ISessionManagerOperation on it. Adding an existing ID replaces the old context. After each add
 * or remove, the whole map is logged through getSnapShot.
 */
package com.hihonor.mcs.intelligence.vision.multiclient;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session会话管理类
 *
 */
public class SessionManager implements ISessionManagerOperation {
    private static final String TAG = "SessionManager";

    private static final String DELIMITER = " ";

    private final ConcurrentHashMap<String, EngineContext> clientMap = new ConcurrentHashMap<>();

    /**
     * 增加用户
     *
     * @param clientId 客户端ID
     * @param engineContext EngineContext
     */
    @Override
    public void addClient(String clientId, EngineContext engineContext) {
        RunLog.i(TAG, "add clientId: " + clientId);
        // put returns the previous value, so null means the ID was new. A null clientId or context
        // makes ConcurrentHashMap throw NullPointerException.
        if (clientMap.put(clientId, engineContext) == null) {
            RunLog.i(TAG, "not exited & add, clientMap: " + getSnapShot());
            return;
        }
        RunLog.i(TAG, "exited & update, clientMap: " + getSnapShot());
    }

    /**
     * 根据客户端ID删除客户端
     *
     * @param clientId 客户端ID
     */
    @Override
    public void removeClient(String clientId) {
        // Removing an unknown ID does nothing.
        clientMap.remove(clientId);
        RunLog.i(TAG, "remove: " + clientId + ", clientMap: " + getSnapShot());
    }

    /**
     * 根据客户端ID获取EngineContext
     *
     * @param clientId 客户端ID
     * @return EngineContext
     */
    @Override
    public EngineContext getEngineContext(String clientId) {
        return clientMap.get(clientId);
    }

    /**
     * 获取客户端数量
     *
     * @return 客户端数量
     */
    @Override
    public int getClientNum() {
        return clientMap.size();
    }

    private String getSnapShot() {
        StringBuilder res = new StringBuilder();
        // Each entry writes its ID, a space, the engine info, a space and the context snapshot,
        // with nothing between entries, e.g. "a X EngineContext{...}b Y EngineContext{...}".
        for (Map.Entry<String, EngineContext> key : clientMap.entrySet()) {
            res.append(key.getKey());
            res.append(DELIMITER).append(key.getValue().getEngineInfo()).append(DELIMITER);
            res.append(key.getValue().getSnapshot());
        }
        return res.toString();
    }
}
