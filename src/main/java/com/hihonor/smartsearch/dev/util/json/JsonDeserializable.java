package com.hihonor.smartsearch.dev.util.json;

/**
 * An object that can be read back from the JSON its toJson wrote.
 *
 * @param <T> the read type
 */
public interface JsonDeserializable<T> {
    /**
     * Reads an object from json.
     *
     * @param json json string
     * @return the object read
     */
    T fromJson(String json);
}
