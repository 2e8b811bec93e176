/*
 * Carries one client's identity (a generated ID, process ID, package name and business name) as a
 * Parcelable so it can pass through a Parcel. The public constructor draws a random UUID for the
 * ID. The Parcel constructor and readFromParcel rebuild all four fields in the order writeToParcel
 * writes them: clientId, processId, packageName, businessName. Equality and hashing use only the
 * client ID, so copies of one client passed through a Parcel compare equal, while two clients
 * built with identical details do not.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.UUID;

/**
 * 接口加载客户端参数信息，用于在AI端侧服务端标识客户端，可根据客户端强制释放资源。
 */
public class ClientInfo implements Parcelable {
    private static final String TAG = "ClientInfo";

    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel in) {
            return new ClientInfo(in);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };

    /**
     * 客户端ID，用于标识唯一加载的客户端，可根据客户端ID强制释放客户端或重入监听。
     */
    private String clientId;

    /**
     * 客户端进程ID，用于端侧服务端识别。
     */
    private int processId;

    /**
     * 客户端包名，用于资源下发和监控。
     */
    private String packageName;

    /**
     * 业务名称，服务端根据名称获取资源等。
     */
    private String businessName;

    /**
     * 构造函数
     *
     * @param processId    客户端进程ID
     * @param packageName  客户端包名
     * @param businessName 业务名称
     */
    public ClientInfo(int processId, String packageName, String businessName) {
        // A fresh random UUID on each construction makes every new instance unequal to all others,
        // even with the same process, package and business.
        clientId = UUID.randomUUID().toString();
        this.processId = processId;
        this.packageName = packageName;
        this.businessName = businessName;
        VisionLog.info(TAG, "clientInfo is " + this.toString());
    }

    /**
     * Reads must follow writeToParcel's order exactly; reordering either side shifts every later
     * field.
     */
    protected ClientInfo(Parcel parcel) {
        clientId = parcel.readString();
        processId = parcel.readInt();
        packageName = parcel.readString();
        businessName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(clientId);
        parcel.writeInt(processId);
        parcel.writeString(packageName);
        parcel.writeString(businessName);
    }

    /**
     * Fills an existing instance instead of creating one. The Parcel's read position must be at
     * the start of data written by writeToParcel.
     */
    public void readFromParcel(Parcel parcel) {
        clientId = parcel.readString();
        processId = parcel.readInt();
        packageName = parcel.readString();
        businessName = parcel.readString();
    }

    public String getClientId() {
        return clientId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public int getProcessId() {
        return processId;
    }

    @Override
    public String toString() {
        return "ClientInfo{" + "clientId='" + clientId + '\'' + ", processId=" + processId + ", packageName='"
                + packageName + '\'' + ", businessName='" + businessName + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClientInfo)) {
            return false;
        }
        ClientInfo clientInfo = (ClientInfo) o;
        return getClientId().equals(clientInfo.getClientId());
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use only clientId, so instances work as HashMap or
        // HashSet keys.
        return getClientId().hashCode();
    }
}
