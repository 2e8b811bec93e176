/*
 * Holds shared constants: remote kit identifiers and connection status codes, a service timeout, a
 * permission name, the package names of the search and gallery apps, a start action, a config tag
 * and string keys.
 */
package com.hihonor.searchservice.common.config;

public interface Constant {

    /**
     * 远程kit包名
     */
    String KIT_REMOTE_PACKAGE = "";

    /**
     * 远程kit路径
     */
    String KIT_REMOTE_PATH = "";

    /**
     * The three kit status values 1, 2 and 3 are distinct ints, so a status can be compared
     * directly with ==.
     */
    int KIT_STATUS_CONNECTED = 1;

    int KIT_STATUS_DISCONNECT = 2;

    int KIT_STATUS_CONNECTING = 3;

    long BINSERVICE_TIMEOUT = 5000;

    /**
     * 搜索SDK权限名称
     */
    String CUSTOM_PERMISSION = "com.hihonor.searchservice.linksearch.SEARCH_REMOTE_DATA";

    /**
     * 搜全局app包名
     */
    String SEARCH_PACKAGE_NAME = "com.hihonor.search";

    /**
     * 图库APP包名
     */
    String GALLERY_PACKAGE_NAME = "com.hihonor.photos";

    /**
     * 组件化启动动作
     */
    String SEARCH_SERVICE_ACTION = "com.hihonor.nb.searchmanager.service.SearchService.START_APP";

    /**
     * msc配置文件中的标签
     */
    String MSC_CONFIG = "msc.config.globalSearch";

    String GLOBAL_SEARCH = "global_search";

    String PERSONAL_SEARCH = "personal_search";

    String INNER_CODE = "inner_code";

    String INNER_MESSAGE = "inner_message";
}
