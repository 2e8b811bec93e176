/*
 * Extends AppItem with a service type field and adds that field to the index schema;
 * SERVICE_TYPE_SHOW and SERVICE_TYPE_DEFAULT are values for it.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StoreFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.List;

/**
 * app service transport class
 */
public class AppServiceItem extends AppItem {
    private static final long serialVersionUID = 0;

    public static final String SERVICE_TYPE = "service_type";
    public static final String SERVICE_TYPE_SHOW = "0";
    public static final String SERVICE_TYPE_DEFAULT = "1";

    static {
        // The same serializer is registered again for this subclass, in its own static block.
        GsonEx.registerTypeAdapter(AppServiceItem.class, IndexData.D_SERIALIZER);
    }

    public AppServiceItem() {
        super();
    }

    public AppServiceItem(IndexData data) {
        super(data);
    }

    /**
     * Returns AppItem, so calls chained after it reach only AppItem's methods.
     */
    public AppItem setServiceType(String serviceType) {
        super.put(SERVICE_TYPE, serviceType);
        return this;
    }

    @Override
    public String getTitle() {
        return super.getAsString("title");
    }

    /**
     * Starts from the fresh list that AppItem.getAppSchema builds and appends SERVICE_TYPE as a
     * stored field. Being static, this method hides the AppItem one rather than overriding it.
     */
    public static List<IndexForm> getAppSchema() {
        List<IndexForm> schema = AppItem.getAppSchema();
        schema.add(new StoreFieldForm(SERVICE_TYPE));
        return schema;
    }

    @Override
    public AppServiceItem self() {
        return this;
    }
}
