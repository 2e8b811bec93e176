package com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent;

import android.content.Context;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventAttributes;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventContent;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.data.SpecificEventReceiveType;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.config.SpecificEventConfigManager;
import com.hihonor.intellianalytics.dataanalysis.dataplatform.specificevent.data.UploadClientContext;
import com.hihonor.intellianalytics.dataanalysis.training.report.data.ClientContext;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.access.AccessCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessByteRequest;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.utils.terminal.AppUtil;
import com.hihonor.intellianalytics.utils.terminal.DeviceUtil;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class SpecificMediaEventReportUtil {
    private static final String SPECIFIC_MEDIA_CLOUD_PTAH = "/aicloud/data-analysis/ida-data-sampling/v1/offline-specific-media-data";

    private static final String TAG = "SpecificMediaEventReport";

    private static final String VALUE_SEPARATOR = "\u0001";

    public IntelligentAccessResponse report(final Context context, final SpecificEventAttributes attributes, final SpecificEventContent eventContent, final byte[] mediaData) {
        if (isValidEvent(context, attributes)) {
            IntelliAccessByteRequest request = new IntelliAccessByteRequest.Builder().setMetaData(GsonUtils.parseObjectToStr(makeUploadClientContext(context)).orElse("")).setMetaDataFileList(makeMetaDataFileList(attributes, eventContent)).setFileBytesInfoList(makeDataFileList(mediaData)).build();
            Map<String, String> headers = new HashMap<>();
            headers.put("devicePriority", "0");
            headers.put("interfaceVersion", "1");
            IntelligentAccessContext accessContext = new IntelligentAccessContext.Builder(IntelligentAccessAuthType.PKI).setPath(SPECIFIC_MEDIA_CLOUD_PTAH).setHeaders(headers).setRequestGateWay("dataPlatformGateway").build();
            return IntelligentAccessService.getInstance().uploadBytesSync(accessContext, request);
        }
        return new IntelligentAccessResponse(AccessCodeDesc.REPORT_NOT_ALLOWED);
    }

    private boolean isValidEvent(Context context, SpecificEventAttributes attributes) {
        return SpecificEventReceiveType.ALLOWED == SpecificEventConfigManager.getInstance().couldBeCollected(context, attributes.getItemTypeId(), true);
    }

    private List<IntelliAccessByteRequest.FileBytesInfo> makeMetaDataFileList(SpecificEventAttributes attributes, SpecificEventContent eventContent) {
        String metaData = makeMetaData(attributes, eventContent);
        ByteArrayOutputStream metaDataByteSteam = makeNewFileByteStream(metaData.getBytes(StandardCharsets.UTF_8));
        IntelliAccessByteRequest.FileBytesInfo fileInfo = new IntelliAccessByteRequest.FileBytesInfo("1_meta_data_file", metaDataByteSteam);
        return Collections.singletonList(fileInfo);
    }

    private List<IntelliAccessByteRequest.FileBytesInfo> makeDataFileList(byte[] mediaData) {
        ByteArrayOutputStream dataByteSteam = makeNewFileByteStream(mediaData);
        IntelliAccessByteRequest.FileBytesInfo fileInfo = new IntelliAccessByteRequest.FileBytesInfo("1_media_file", dataByteSteam);
        return Collections.singletonList(fileInfo);
    }

    private ByteArrayOutputStream makeNewFileByteStream(byte[] bytes) {
        ByteArrayOutputStream byteSteam = new ByteArrayOutputStream(bytes.length);
        byteSteam.write(bytes, 0, bytes.length);
        return byteSteam;
    }

    private String makeMetaData(SpecificEventAttributes attributes, SpecificEventContent eventContent) {
        StringBuilder builder = new StringBuilder();
        builder.append(attributes.getItemTypeId()).append(VALUE_SEPARATOR).append(attributes.getItemVersion()).append(VALUE_SEPARATOR).append(System.currentTimeMillis()).append(VALUE_SEPARATOR).append(GsonUtils.parseObjectToStr(Optional.ofNullable(eventContent).map(SpecificEventContent::getSpecificMap).orElse(new HashMap<>())).orElse("{}")).append(VALUE_SEPARATOR).append(DeviceUtil.getDeviceName()).append(VALUE_SEPARATOR).append(DeviceUtil.getSysVersion()).append(VALUE_SEPARATOR).append(Locale.getDefault()).append(VALUE_SEPARATOR).append(getUserType()).append(VALUE_SEPARATOR).append(GsonUtils.parseObjectToStr(Optional.ofNullable(eventContent).map(SpecificEventContent::getBusinessMap).orElse(new HashMap<>())).orElse("{}"));
        return builder.toString();
    }

    private UploadClientContext makeUploadClientContext(Context context) {
        UploadClientContext.DataInfo dataInfo = new UploadClientContext.DataInfo(1);
        UploadClientContext.DeviceInfo deviceInfo = new UploadClientContext.DeviceInfo(DeviceUtil.getDeviceType(), DeviceUtil.getDeviceName(), DeviceUtil.getSysVersion(), DeviceUtil.getRomVersion());
        UploadClientContext.AppInfo appInfo = new UploadClientContext.AppInfo(AppUtil.getCurrentPkgName(context), AppUtil.getCurrentVersionName(context), 2001007);
        UploadClientContext.UserInfo userInfo = new UploadClientContext.UserInfo(null);
        return new UploadClientContext(dataInfo, deviceInfo, appInfo, userInfo);
    }

    public static String getUserType() {
        return ClientContext.DataInfo.isDomesticBeta() ? "beta" : "pro";
    }
}
