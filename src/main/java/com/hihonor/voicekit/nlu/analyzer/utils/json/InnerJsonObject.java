package com.hihonor.voicekit.nlu.analyzer.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * JsonObject.
 *
 */
public class InnerJsonObject {
    /**
     * Holds the wrapped JsonObject directly; getJsonObject and entrySet expose it, so outside
     * edits change this object.
     */
    private JsonObject data = null;

    /**
     * 构造InnerJsonObject.
     *
     */
    public InnerJsonObject() {
        data = new JsonObject();
    }

    /**
     * 构造InnerJsonObject.
     *
     * @param jsonObject JsonObject实例
     */
    public InnerJsonObject(JsonObject jsonObject) {
        data = jsonObject;
    }

    /**
     * InnerJsonObject.
     *
     * @param jsonString 字符串
     * @throws InnerJsonException InnerJsonException
     */
    public InnerJsonObject(String jsonString) throws InnerJsonException {
        try {
            JsonElement jsonEl = GsonUtils.getJsonParser().parse(jsonString);
            // A valid JSON array or primitive also raises InnerJsonException, not only bad syntax.
            if (!jsonEl.isJsonObject()) {
                throw new InnerJsonException();
            }
            data = jsonEl.getAsJsonObject();
        } catch (JsonSyntaxException e) {
            throw new InnerJsonException();
        }
    }

    /**
     * length.
     *
     * @return 长度
     */
    public int length() {
        return data.size();
    }

    /**
     * put.
     *
     * @param key   key
     * @param value value
     */
    public void put(String key, InnerJsonArray value) {
        // Null values leave the key untouched; they neither store JSON null nor remove an existing
        // entry.
        if (value == null) {
            return;
        }
        data.add(key, value.getJsonArray());
    }

    /**
     * put.
     *
     * @param key   key
     * @param value value
     */
    public void put(String key, InnerJsonObject value) {
        if (value == null) {
            return;
        }
        data.add(key, value.getJsonObject());
    }

    /**
     * put.
     *
     * @param key   key
     * @param value String .
     */
    public void put(String key, String value) {
        if (value != null) {
            data.addProperty(key, value);
        }
    }

    /**
     * put.
     *
     * @param key   key
     * @param value Number
     */
    public void put(String key, Number value) {
        if (value != null) {
            data.addProperty(key, value);
        }
    }

    public void put(String key, Boolean value) {
        if (value != null) {
            data.addProperty(key, value);
        }
    }

    /**
     * put.
     *
     * @param key   key
     * @param value Object
     * @throws InnerJsonException InnerJsonException
     */
    public void put(String key, Object value) throws InnerJsonException {
        // Dispatch order matters: String and the four boxed number types first, then Collections
        // and Maps, then anything else parsed from its toString text.
        if (value != null) {
            try {
                if (GsonUtils.isString(value)) {
                    data.addProperty(key, (String) value);
                } else if (GsonUtils.isNumber(value)) {
                    data.addProperty(key, (Number) value);
                } else if (GsonUtils.isCollection(value)) {
                    Collection<?> collection = (Collection<?>) value;
                    InnerJsonArray jsonArray = new InnerJsonArray();
                    for (Object object : collection) {
                        // Every collection element is stored as its string form, so a list of 1
                        // and 2 becomes ["1","2"]; a null element throws NullPointerException.
                        jsonArray.put(object.toString());
                    }
                    put(key, jsonArray);
                } else if (value instanceof Map) {
                    // Entries go through this put one by one, so nested maps and the Inner
                    // wrappers are stored as their JSON content and null values are skipped.
                    InnerJsonObject jsonObject = new InnerJsonObject();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        jsonObject.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                    put(key, jsonObject);
                } else {
                    data.add(key, GsonUtils.getJsonParser().parse(value.toString()));
                }
            } catch (JsonSyntaxException e) {
                throw new InnerJsonException();
            }
        }
    }

    /**
     * 通过key取值.
     *
     * @param key key
     * @return Object Object
     */
    public Object get(Object key) {
        // The key must be a String, otherwise the cast throws ClassCastException.
        JsonElement jsonElement = data.get((String) key);
        if (jsonElement == null) {
            return null;
        }
        if (jsonElement.isJsonNull()) {
            return null;
        } else if (jsonElement.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            } else if (jsonPrimitive.isNumber()) {
                return GsonUtils.parseNumber(jsonPrimitive);
            } else if (jsonPrimitive.isString()) {
                return jsonPrimitive.getAsString();
            }
        } else if (jsonElement.isJsonObject()) {
            // Unlike InnerJsonArray.get, nested objects and arrays wrap the live elements instead
            // of copies.
            return new  InnerJsonObject(jsonElement.getAsJsonObject());
        } else if (jsonElement.isJsonArray()) {
            return new InnerJsonArray(jsonElement.getAsJsonArray());
        }

        return jsonElement;
    }

    /**
     * get String.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return String
     */
    public String getString(String key, String defaultValue) {
        JsonElement jsonElement = data.get(key);
        // Missing keys and JSON null both give the default; nested objects and arrays come back as
        // their JSON text.
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return defaultValue;
        }
        if (jsonElement.isJsonObject()) {
            return jsonElement.toString();
        } else if (jsonElement.isJsonArray()) {
            return jsonElement.toString();
        }
        return jsonElement.getAsString();
    }

    /**
     * getInt.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return int
     */
    public int getInt(String key, int defaultValue) {
        JsonElement jsonElement = data.get(key);
        // A missing key or JSON null gives the default; a non-numeric value makes Gson throw.
        return jsonElement != null && !jsonElement.isJsonNull() ? jsonElement.getAsInt() : defaultValue;
    }

    /**
     * getDouble.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return double
     */
    public double getDouble(String key, double defaultValue) {
        JsonElement jsonElement = data.get(key);
        return jsonElement != null && !jsonElement.isJsonNull() ? jsonElement.getAsDouble() : defaultValue;
    }

    /**
     * getBoolean.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return boolean
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        JsonElement jsonElement = data.get(key);
        return jsonElement != null && !jsonElement.isJsonNull() ? jsonElement.getAsBoolean() : defaultValue;
    }

    /**
     * getLong.
     *
     * @param key          key
     * @param defaultValue long
     * @return long
     */
    public long getLong(String key, long defaultValue) {
        JsonElement jsonElement = data.get(key);
        return jsonElement != null && !jsonElement.isJsonNull() ? jsonElement.getAsLong() : defaultValue;
    }

    /**
     * remove.
     *
     * @param key key
     */
    public void remove(String key) {
        data.remove(key);
    }

    /**
     * has.
     *
     * @param name name
     * @return true if has name.
     */
    public boolean has(String name) {
        return data.has(name);
    }

    /**
     * getJsonArray.
     *
     * @param name name
     * @return InnerJsonArray
     */
    public InnerJsonArray getJsonArray(String name) {
        // Throws ClassCastException if the key holds something other than an array; null only when
        // the key is missing.
        JsonArray jsonArray = this.data.getAsJsonArray(name);
        if (jsonArray != null) {
            return new InnerJsonArray(jsonArray);
        }
        return null;
    }

    /**
     * getJSONObject.
     *
     * @param name name
     * @return JSONObject
     */
    public InnerJsonObject getJsonObject(String name) {
        JsonElement jsonElement = this.data.get(name);
        if (jsonElement != null) {
            // A present key whose value is not an object makes getAsJsonObject throw.
            return new InnerJsonObject(jsonElement.getAsJsonObject());
        }
        return null;
    }

    public String toString() {
        return data.toString();
    }

    public JsonObject getJsonObject() {
        return data;
    }

    /**
     * entrySet.
     *
     * @return Set of Elements
     */
    public Set<Map.Entry<String, JsonElement>> entrySet() {
        return data.entrySet();
    }

    /**
     * parseObject.
     *
     * @param data data
     * @return InnerJsonObject
     * @throws InnerJsonException InnerJsonException
     */
    public static InnerJsonObject parseObject(String data) throws InnerJsonException {
        return new InnerJsonObject(data);
    }

    /**
     * containsKey.
     *
     * @param key key
     * @return true if has key
     */
    public boolean containsKey(String key) {
        return data.has(key);
    }

    /**
     * isEmpty.
     *
     * @return true if there is no data.
     */
    public boolean isEmpty() {
        // Only reachable if the JsonObject constructor was given null.
        if (data == null) {
            return true;
        }
        return data.size() > 0 ? false : true;
    }
}
