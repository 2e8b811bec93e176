/*
 * Wraps a Gson JsonArray behind a small list-style API. An instance is built empty, from JSON
 * text, or around an existing array. put methods append or replace elements, and get methods turn
 * elements back into Java values or Inner wrappers. Gson syntax errors are rethrown as
 * InnerJsonException without their cause. The wrapper, getJsonArray and the wrapping constructor
 * all share one JsonArray, so a change made through any of them shows in all.
 */
package com.hihonor.voicekit.nlu.analyzer.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.Objects;

/**
 * JSONArray.
 *
 */
public class InnerJsonArray {
    /**
     * The backing array; the JsonArray constructor stores the given reference as is.
     */
    private JsonArray data;

    /**
     * 构造方法.
     *
     */
    public InnerJsonArray() {
        data = new JsonArray();
    }

    /**
     * InnerJsonArray.
     *
     * @param jsonString 字符串
     * @throws InnerJsonException InnerJsonException
     */
    public InnerJsonArray(String jsonString) throws InnerJsonException {
        // Well-formed text that is not an array, such as "{}" or "5", is rejected as well. Its
        // InnerJsonException is not a JsonSyntaxException, so it passes straight out of the catch.
        try {
            JsonElement jsonEl = GsonUtils.getJsonParser().parse(jsonString);
            if (!jsonEl.isJsonArray()) {
                throw new InnerJsonException();
            }
            data = jsonEl.getAsJsonArray();
        } catch (JsonSyntaxException e) {
            throw new InnerJsonException();
        }
    }

    /**
     * InnerJsonArray.
     *
     * @param jsonArray 数组
     */
    public InnerJsonArray(JsonArray jsonArray) {
        data = jsonArray;
    }

    /**
     * 长度.
     *
     * @return 长度
     */
    public int length() {
        return data.size();
    }

    /**
     * 添加 InnerJsonObject.
     *
     * @param jsonObject InnerJsonObject
     */
    public void put(InnerJsonObject jsonObject) {
        // A null object is skipped, so length stays the same.
        if (Objects.nonNull(jsonObject)) {
            data.add(jsonObject.getJsonObject());
        }
    }

    /**
     * Same as put(InnerJsonObject).
     */
    public void add(InnerJsonObject jsonObject) {
        this.put(jsonObject);
    }

    /**
     * 添加.
     *
     * @param jsonArray 数组
     */
    public void put(InnerJsonArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        // The other array's elements are appended one by one, not nested as a single element. For
        // example, putting [1,2] into [0] gives [0,1,2].
        data.addAll(jsonArray.getJsonArray());
    }

    public void  put(String value) {
        if (value == null) {
            return;
        }
        data.add(value);
    }

    /**
     * put Number.
     *
     * @param value 数值
     */
    public void put(Number value) {
        if (value == null) {
            return;
        }

        data.add(value);
    }

    /**
     * 存入数组.
     *
     * @param value 值
     * @throws InnerJsonException InnerJsonException
     */
    public void put(Object value) throws InnerJsonException {
        if (value == null) {
            return;
        }

        try {
            // Dispatch order matters: strings and the four boxed number types become primitives.
            // Anything else is parsed from its toString text, so Boolean.TRUE becomes JSON true
            // and an InnerJsonObject is nested by its JSON text.
            if (GsonUtils.isString(value)) {
                data.add((String) value);
            } else if (GsonUtils.isNumber(value)) {
                data.add((Number) value);
            } else {
                data.add(GsonUtils.getJsonParser().parse(value.toString()));
            }
        } catch (JsonSyntaxException e) {
            throw new InnerJsonException();
        }
    }


    /**
     * getJSONObject.
     *
     * @param i 下标
     * @return JSONObject
     */
    public InnerJsonObject getJsonObject(int i) {
        // The returned wrapper shares the element, so edits to it change this array. Gson throws
        // when the index is out of range or the element is not an object.
        return new InnerJsonObject(data.get(i).getAsJsonObject());
    }

    /**
     * getString.
     *
     * @param i 下标
     * @return getStringValue
     */
    public String getString(int i) {
        return data.get(i).getAsString();
    }

    /**
     * 是否为null.
     *
     * @param i 下标
     * @return true- 是null
     */
    public boolean isNull(int i) {
        // An out-of-range index counts as null instead of throwing. Both a Java null and a
        // JsonNull count as null too.
        if (i >= data.size() || i < 0) {
            return true;
        } else {
            return data.get(i) == null || data.get(i).isJsonNull();
        }
    }

    /**
     * 存值.
     *
     * @param index  下标
     * @param object Object
     */
    public void put(int index, InnerJsonObject object) {
        if (object == null) {
            // Replaces an existing slot; JsonArray.set does not grow the array, so index must
            // already exist.
            data.set(index, null);
            return;
        }

        data.set(index, object.getJsonObject());
    }

    /**
     * 存值.
     *
     * @param index  下标
     * @param object Object
     * @throws InnerJsonException InnerJsonException
     */
    public void put(int index, Object object) throws InnerJsonException {
        if (object == null) {
            data.set(index, null);
            return;
        }

        try {
            // Strings and numbers are stored as primitives and other types are parsed as JSON;
            // all of them replace the element at index.
            if (GsonUtils.isString(object)) {
                data.set(index, new JsonPrimitive((String) object));
            } else if (GsonUtils.isNumber(object)) {
                data.set(index, new JsonPrimitive((Number) object));
            } else {
                data.set(index, GsonUtils.getJsonParser().parse(object.toString()));
            }
        } catch (JsonSyntaxException e) {
            throw new InnerJsonException();
        }
    }

    /**
     * get.
     *
     * @param i 下标i
     * @return Object
     * @throws InnerJsonException InnerJsonException
     */
    public Object get(int i) throws InnerJsonException {
        JsonElement jsonElement = data.get(i);
        // Objects and arrays are rebuilt from their text here, so the returned wrappers are
        // copies, unlike getJsonObject(int).
        if (jsonElement.isJsonObject()) {
            return new InnerJsonObject(jsonElement.toString());
        } else if (jsonElement.isJsonArray()) {
            return new InnerJsonArray(jsonElement.toString());
        } else if (jsonElement.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            } else if (jsonPrimitive.isNumber()) {
                // Numbers read from parsed text come back as Integer, Long or Double through
                // parseNumber.
                return GsonUtils.parseNumber(jsonPrimitive);
            } else if (jsonPrimitive.isString()) {
                return jsonPrimitive.getAsString();
            }
        } else if (jsonElement.isJsonNull()) {
            return null;
        }
        return jsonElement;
    }

    public String toString() {
        return data.toString();
    }

    public JsonArray getJsonArray() {
        // The live backing array, not a copy.
        return data;
    }
}
