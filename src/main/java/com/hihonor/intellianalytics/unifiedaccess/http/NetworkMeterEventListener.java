/*
 * Measures per-call timing for OkHttp requests and logs it. callStart creates a NetMeter for the
 * Call in a shared concurrent map, and each later lifecycle callback stamps the current wall-clock
 * millis into that meter. callEnd or callFailed then logs a one-line latency summary and drops the
 * map entry. Callbacks for a call with no map entry (a null call, or one whose callStart was not
 * seen) do nothing, because getNetMeter returns empty. The connect, request and response failure
 * callbacks only log the exception.
 */
package com.hihonor.intellianalytics.unifiedaccess.http;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One listener instance keeps state for every call it observes, so the per-call data lives in the
 * map rather than in fields of the listener.
 */
public class NetworkMeterEventListener extends EventListener {
    private static final int EVENT_TYPE_DEFAULT_SIZE = 4;

    private static final long CLEAN_TIME = 60 * 1000L;

    private static final String TAG = "NetworkMeterEventListener";

    /**
     * One NetMeter per call. Entries are added in callStart and removed only by
     * printAndRemoveNetMeter, so a call that reaches neither callEnd nor callFailed keeps its
     * entry.
     */
    private Map<Call, NetMeter> timeMap = new ConcurrentHashMap<>(EVENT_TYPE_DEFAULT_SIZE);

    @Override
    public void callStart(Call call) {
        if (call == null) {
            return;
        }
        // setCallStart has to be the first setter used on a new meter, because it also resets
        // every other stamp relative to the start time.
        NetMeter meter = new NetMeter();
        meter.setCallStart(System.currentTimeMillis());
        // put replaces any meter already stored for the same call, so a repeated callStart
        // restarts that call's measurements.
        timeMap.put(call, meter);
        startTimer(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        // Every stage callback follows this pattern: stamp the meter if the call is tracked,
        // otherwise ignore the event.
        getNetMeter(call).ifPresent(meter -> meter.setDnsStart(System.currentTimeMillis()));
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        getNetMeter(call).ifPresent(meter -> meter.setDnsEnd(System.currentTimeMillis()));
        // The domain name is logged only when resolution returned at least one address; an empty
        // or null list just records the end time.
        if (inetAddressList != null && !inetAddressList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (InetAddress address : inetAddressList) {
                if (address == null) {
                    continue;
                }
                sb.append(address.getHostAddress());
                sb.append(" ");
            }
            RunLog.d(TAG, "domainName = " + domainName);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        getNetMeter(call).ifPresent(meter -> meter.setConnectStart(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setSecureConnectStart(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        getNetMeter(call).ifPresent(meter -> meter.setSecureConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        getNetMeter(call).ifPresent(meter -> meter.setConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // No timestamp is stored for a failed connect attempt; the meter keeps whatever stamps it
        // already has, and the exception text (empty when null) goes to the error log.
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        RunLog.e(TAG, "connectFailed Exception:" + (ioe == null ?
            "" : ioe.toString()));
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        getNetMeter(call).ifPresent(meter -> meter.setConnectionAcquired(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestHeadersStart(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersEnd(Call call, Request req) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        getNetMeter(call).ifPresent(meter -> {
            // The end time and OkHttp's count of request body bytes written are stored together,
            // so reqByteCount stays 0 when no body is sent.
            meter.setRequestBodyEnd(System.currentTimeMillis());
            meter.setReqBodyByteCount(byteCount);
        });
    }

    @Override
    public void requestFailed(Call call, IOException ioe) {
        // Like connectFailed, this only logs; the request stamps stay as they were when the
        // failure happened.
        super.requestFailed(call, ioe);
        RunLog.e(TAG, "requestFailed Exception:" + (ioe == null ?
            "" : ioe.toString()));
    }

    @Override
    public void responseHeadersStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setResponseHeadersStart(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        getNetMeter(call).ifPresent(meter -> meter.setResponseHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseBodyStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setResponseBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        getNetMeter(call).ifPresent(meter -> {
            // The response body byte count is stored alongside its end time; it stays 0 if the
            // body is never read to the end.
            meter.setResponseBodyEnd(System.currentTimeMillis());
            meter.setResBodyByteCount(byteCount);
        });
    }

    @Override
    public void responseFailed(Call call, IOException ioe) {
        super.responseFailed(call, ioe);
        RunLog.e(TAG, "responseFailed Exception:" + (ioe == null ?
            "" : ioe.toString()));
    }

    @Override
    public void callEnd(Call call) {
        // The end stamp must be set before printing so that the callEnd offset appears in the
        // logged summary.
        getNetMeter(call).ifPresent(meter -> meter.setCallEnd(System.currentTimeMillis()));
        printAndRemoveNetMeter(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // Only callFailed is stamped here, so callEnd keeps its callStart - 1 default and shows as
        // -1 in the log.
        getNetMeter(call).ifPresent(meter -> meter.setCallFailed(System.currentTimeMillis()));
        printAndRemoveNetMeter(call);
        RunLog.e(TAG, "callFailed Exception:" + (ioe == null ?
            "" : ioe.toString()));
    }

    /**
     * print latency info then remove NetMeter from timeMap.
     * @param call okhttp3.Call
     */
    private void printAndRemoveNetMeter(Call call) {
        if (call == null) {
            return;
        }
        // Print before remove: printNetMeterInfo fetches the meter from the map, so removing it
        // first would log nothing.
        if (timeMap.containsKey(call)) {
            printNetMeterInfo(call);
            timeMap.remove(call);
        }
    }

    private Optional<HttpUrl> getHttpUrl(Call call) {
        // Collapses to empty if the call, its request or the request URL is null.
        HttpUrl httpUrl = Optional.ofNullable(call).map(Call::request).map(Request::url).orElse(null);
        return Optional.ofNullable(httpUrl);
    }

    private Optional<NetMeter> getNetMeter(Call call) {
        if (call == null) {
            return Optional.empty();
        }
        NetMeter netMeter = null;
        // Returns empty for calls with no meter, which makes every stamping callback a no-op for
        // untracked calls.
        if (timeMap.containsKey(call)) {
            netMeter = timeMap.get(call);
        }
        return Optional.ofNullable(netMeter);
    }

    private void printNetMeterInfo(Call call) {
        Optional<NetMeter> meterOptional = getNetMeter(call);
        Optional<HttpUrl> httpUrlOptional = getHttpUrl(call);
        // Both the meter and the URL are required. If either is missing nothing is logged, but
        // printAndRemoveNetMeter still removes the entry.
        if (meterOptional.isPresent() && httpUrlOptional.isPresent()) {
            NetMeter meter = meterOptional.get();
            HttpUrl httpUrl = httpUrlOptional.get();
            String requestType = "";
            try {
                // The request type is the last path segment. For example, "/v1/events/upload/"
                // loses its trailing slash to give "/v1/events/upload", lastIndexOf('/') is 10,
                // and the result is "upload". A root path "/" becomes "".
                requestType = httpUrl.encodedPath();
                if (requestType.endsWith("/")) {
                    requestType = requestType.substring(0, requestType.length() - 1);
                }
                int index = requestType.lastIndexOf('/');
                if (index >= 0) {
                    requestType = requestType.substring(index + 1);
                }
            } catch (IndexOutOfBoundsException indexException) {
                RunLog.e(TAG, "IndexOutOfBoundsException for httpUrl", indexException);
            }
            RunLog.i(TAG, "requestType = " + requestType + " latency -> " + meter.toString());
        }
    }

    private void startTimer(Call call) {
        if (call == null) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (timeMap.containsKey(call)) {
                    printAndRemoveNetMeter(call);
                }
            }
        };
    }

    /**
     * Holds epoch-millis stamps for one call. Its setters are not synchronized; each meter is
     * written only by the callbacks for its own call.
     */
    private static class NetMeter {
        private long callStart;

        private long dnsStart;

        private long dnsEnd;

        private long connectStart;

        private long secureConnectStart;

        private long secureConnectEnd;

        private long connectEnd;

        private long connectionAcquired;

        private long requestHeadersStart;

        private long requestHeadersEnd;

        private long requestBodyStart;

        private long requestBodyEnd;

        private long reqBodyByteCount;

        private long responseHeadersStart;

        private long responseHeadersEnd;

        private long responseBodyStart;

        private long responseBodyEnd;

        private long resBodyByteCount;

        private long callEnd;

        private long callFailed;

        public void setCallStart(long callStart) {
            this.callStart = callStart;
            // Because every stage starts at callStart - 1, any stage that never happened prints as
            // -1 once made relative to callStart. This keeps it distinct from a stage reached in
            // the same millisecond (0). Byte counts reset to 0.
            this.dnsStart = callStart - 1; // 未记录的阶段默认为 callStart - 1
            this.dnsEnd = callStart - 1;
            this.connectStart = callStart - 1;
            this.secureConnectStart = callStart - 1;
            this.secureConnectEnd = callStart - 1;
            this.connectEnd = callStart - 1;
            this.connectionAcquired = callStart - 1;
            this.requestHeadersStart = callStart - 1;
            this.requestHeadersEnd = callStart - 1;
            this.requestBodyStart = callStart - 1;
            this.requestBodyEnd = callStart - 1;
            this.reqBodyByteCount = 0;
            this.responseHeadersStart = callStart - 1;
            this.responseHeadersEnd = callStart - 1;
            this.responseBodyStart = callStart - 1;
            this.responseBodyEnd = callStart - 1;
            this.resBodyByteCount = 0;
            this.callEnd = callStart - 1;
            this.callFailed = callStart - 1;
        }

        public void setDnsStart(long dnsStart) {
            this.dnsStart = dnsStart;
        }

        public void setDnsEnd(long dnsEnd) {
            this.dnsEnd = dnsEnd;
        }

        public void setConnectStart(long connectStart) {
            this.connectStart = connectStart;
        }

        public void setSecureConnectStart(long secureConnectStart) {
            this.secureConnectStart = secureConnectStart;
        }

        public void setSecureConnectEnd(long secureConnectEnd) {
            this.secureConnectEnd = secureConnectEnd;
        }

        public void setConnectEnd(long connectEnd) {
            this.connectEnd = connectEnd;
        }

        public void setConnectionAcquired(long connectionAcquired) {
            this.connectionAcquired = connectionAcquired;
        }

        public void setRequestHeadersStart(long requestHeadersStart) {
            this.requestHeadersStart = requestHeadersStart;
        }

        public void setRequestHeadersEnd(long requestHeadersEnd) {
            this.requestHeadersEnd = requestHeadersEnd;
        }

        public void setRequestBodyStart(long requestBodyStart) {
            this.requestBodyStart = requestBodyStart;
        }

        public void setRequestBodyEnd(long requestBodyEnd) {
            this.requestBodyEnd = requestBodyEnd;
        }

        public void setReqBodyByteCount(long reqBodyByteCount) {
            this.reqBodyByteCount = reqBodyByteCount;
        }

        public void setResponseHeadersStart(long responseHeadersStart) {
            this.responseHeadersStart = responseHeadersStart;
        }

        public void setResponseHeadersEnd(long responseHeadersEnd) {
            this.responseHeadersEnd = responseHeadersEnd;
        }

        public void setResponseBodyStart(long responseBodyStart) {
            this.responseBodyStart = responseBodyStart;
        }

        public void setResponseBodyEnd(long responseBodyEnd) {
            this.responseBodyEnd = responseBodyEnd;
        }

        public void setResBodyByteCount(long resBodyByteCount) {
            this.resBodyByteCount = resBodyByteCount;
        }

        public void setCallEnd(long callEnd) {
            this.callEnd = callEnd;
        }

        public void setCallFailed(long callFailed) {
            this.callFailed = callFailed;
        }

        @Override
        public String toString() {
            return createLatencyInfo();
        }

        private String createLatencyInfo() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            // Each "SE" entry is "start-end" in milliseconds after callStart. With callStart=1000,
            // dnsStart=1002 and dnsEnd=1010 it prints "dnsSE:2-10". A stage that was skipped, such
            // as DNS on a pooled connection, prints "-1--1".
            stringBuilder.append("dnsSE:").append((dnsStart - callStart) + "-" + (dnsEnd - callStart)).append(",");
            stringBuilder.append("connSE:").append((connectStart - callStart) + "-" + (connectEnd - callStart)).append(
                ",");
            stringBuilder.append("sslSE:").append(
                (secureConnectStart - callStart) + "-" + (secureConnectEnd - callStart)).append(",");
            // Offset at which a connection was attached to the call, whether it was newly opened
            // or reused.
            stringBuilder.append("connAcquired:").append((connectionAcquired - callStart)).append(",");
            stringBuilder.append("reqHeaderSE:").append(
                (requestHeadersStart - callStart) + "-" + (requestHeadersEnd - callStart)).append(",");
            stringBuilder.append("reqBodySE:").append(
                (requestBodyStart - callStart) + "-" + (requestBodyEnd - callStart)).append(",");
            // reqDelay spans header start to body end. With no request body, requestBodyEnd stays
            // at callStart - 1. For example, callStart=1000 and requestHeadersStart=1030 give 999
            // - 1030 = -31.
            stringBuilder.append("reqDelay:").append((requestBodyEnd - requestHeadersStart)).append(",");
            stringBuilder.append("reqByteCount:").append(reqBodyByteCount).append(",");
            stringBuilder.append("resHeaderSE:").append(
                (responseHeadersStart - callStart) + "-" + (responseHeadersEnd - callStart)).append(",");
            stringBuilder.append("resBodySE:").append(
                (responseBodyStart - callStart) + "-" + (responseBodyEnd - callStart)).append(",");
            // resDelay spans response header start to body end. If the body end was never stamped,
            // the result is negative in the same way as reqDelay.
            stringBuilder.append("resDelay:").append((responseBodyEnd - responseHeadersStart)).append(",");
            stringBuilder.append("resByteCount:").append(resBodyByteCount).append(",");
            // Only one of callEnd and callFailed is stamped per call, so the other prints -1.
            stringBuilder.append("callEnd:").append((callEnd - callStart)).append(",");
            stringBuilder.append("callFailed:").append((callFailed - callStart));
            stringBuilder.append("}");
            return stringBuilder.toString();
        }
    }
}
