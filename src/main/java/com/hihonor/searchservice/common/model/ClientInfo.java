package com.hihonor.searchservice.common.model;

import java.util.Objects;

/**
 * ClientInfo encapsulation application specific field
 */
public class ClientInfo {
    /**
     * Used to distinguish indexing from other devices
     */
    public static final String LOCAL_DEVICE = "localDevice";

    /**
     * local device mark
     */
    private String deviceId;

    /**
     * client pid
     */
    private int pid;


    /**
     * bundle name of application
     */
    private String callingPkg;

    /**
     * Client id
     */
    private String clientId;

    /**
     * User id
     */
    private int userId;

    /**
     * Permission type
     */
    private boolean permission;


    /**
     * Initialization parameters
     *
     * @param pid pid
     * @param callingPkg pkg
     * @param clientId clientId
     * @param userId userId
     */
    public ClientInfo(int pid, String callingPkg, String clientId, int userId) {
        // This constructor leaves deviceId null and permission false.
        this.pid = pid;
        this.callingPkg = callingPkg;
        this.clientId = clientId;
        this.userId = userId;

    }

    /**
     * Initialization parameters
     *
     * @param deviceId deviceId
     * @param pid pid
     * @param callingPkg callingPkg
     * @param clientId clientId
     * @param userId userId
     * @param permission permission
     */
    public ClientInfo(String deviceId, int pid, String callingPkg, String clientId, int userId, boolean permission) {
        this.deviceId = deviceId;
        this.pid = pid;
        this.callingPkg = callingPkg;
        this.clientId = clientId;
        this.userId = userId;
        this.permission = permission;
    }

    /**
     * Initialization parameters
     */
    public ClientInfo() {

    }

    /**
     * Indicates clientId
     *
     * @return clientId
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Indicates userId
     *
     * @return userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * Indicates permission
     *
     * @return permission
     */
    public boolean isPermission() {
        return permission;
    }

    /**
     * Indicates deviceId
     *
     * @return deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Indicates pid
     *
     * @return pid
     */
    public int getPid() {
        return pid;
    }

    /**
     * Indicates callingPkg
     *
     * @return callingPkg
     */
    public String getCallingPkg() {
        return callingPkg;
    }

    @Override
    public String toString() {
        // The fields are joined with '_', so a value that contains '_' makes this string
        // ambiguous. It suits logging, not parsing.
        return "ClientInfo[" + deviceId
                + '_' + pid
                + '_' + callingPkg
                + '_' + clientId
                + '_' + userId
                + ']';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The instanceof check lets subclasses compare equal to a ClientInfo whose fields match.
        if (!(obj instanceof ClientInfo)) {
            return false;
        }

        ClientInfo clientInfo = (ClientInfo) obj;
        // Equality and hashCode use deviceId, pid, callingPkg, clientId and userId, but leave out
        // permission. Two infos that differ only in permission are therefore equal and collide as
        // map keys.
        return pid == clientInfo.pid && Objects.equals(deviceId, clientInfo.deviceId)
                && Objects.equals(callingPkg, clientInfo.callingPkg)
                && Objects.equals(clientId, clientInfo.clientId)
                && Objects.equals(userId, clientInfo.userId);
    }

    @Override
    public int hashCode() {
        // This must hash the same fields that equals compares. If permission is added to one of
        // them, it has to be added to the other as well.
        return Objects.hash(deviceId, pid, callingPkg, clientId, userId);
    }

    /**
     * Modify callingPkg
     *
     * @param callingPkg callingPkg
     */
    public void setCallingPkg(String callingPkg) {
        // The setters change fields that equals and hashCode read, so mutating an instance that is
        // already a key in a hash-based collection makes it impossible to find.
        this.callingPkg = callingPkg;
    }

    /**
     * Modify clientId
     *
     * @param clientId clientId
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Modify deviceId
     *
     * @param deviceId deviceId
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Modify permission
     *
     * @param permission permission
     */
    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    /**
     * Modify pid
     *
     * @param pid pid
     */
    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * Modify userId
     *
     * @param userId userId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
}
