package com.hihonor.searchservice.basic.server.engine.search.data.type;

/**
 * 描述 地址相关类型
 *
 */
public interface AddressType {
    /**
     * 未匹配
     */
    String NOT_MATCH = "notMatch";

    /**
     * poi
     */
    String POI = "poi";

    /**
     * 国家
     */
    String COUNTRY = "local_country_name";

    /**
     * 区域
     */
    String ADMIN_AREA = "local_admin_area";

    /**
     * 城市
     */
    String LOCALITY = "local_locality";

    /**
     * 县级市
     */
    String SUB_LOCALITY = "local_sub_locality";




}
