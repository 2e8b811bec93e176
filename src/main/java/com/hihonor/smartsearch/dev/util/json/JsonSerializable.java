package com.hihonor.smartsearch.dev.util.json;

import com.hihonor.smartsearch.dev.util.SerializeUtils;

import java.io.IOException;
import java.io.Serializable;

/**
 * json serializable
 *
 */
public interface JsonSerializable extends Serializable {

    /**
     * to json
     *
     * @return json string
     */
    default String toJson() {
        // Uses whatever Gson is current at call time, so adapters registered later through GsonEx
        // apply.
        return GsonEx.getGson().toJson(this);
    }

    /**
     * to bytes
     *
     * @return bytes
     * @throws IOException io exception
     */
    default byte[] toBytes() throws IOException {
        return SerializeUtils.serialize(this);
    }
}
