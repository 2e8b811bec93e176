/*
 * Wraps a Gson JsonArray as a list-style JSON value with put, get and typed getters. Values are
 * added through type-specific overloads or a general put(Object) that uses GsonUtils to pick
 * between string, number and re-parsing the value's text. Reads either wrap the stored element in
 * place or, in get(int), build detached copies and narrow numbers via GsonUtils.parseNumber. The
 * wrapped array is held by reference, so changes made through the Gson array returned by
 * getJsonArray show up here.
 */
package com.hihonor.voicekit.nlu.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.hihonor.voicekit.nlu.analyzer.utils.json.InnerJsonException;

import java.util.Objects;

/**
 * Json数组类型
 */
public class InnerJsonArray {
    /**
     * 此项的底层封装使用gson实现，仅支持以下数据类型的JSON格式：
     *
     * 数字          例如：long double
     * 布尔          例如：boolean
     * 字符串        例如：String
     * 集合
     * JSON对象      例如：InnerJSONObject
     * JSON数组      例如：InnerJSONArray
     */

    /**
     * 底层数据结构json数组对象
     */
    private JsonArray data;

    /**
     * JsonArray
     *
     * @see com.hihonor.voicekit.nlu.utils.json.InnerJsonArray#InnerJsonArray()
     */
    public InnerJsonArray() {
        data = new JsonArray();
    }

    /**
     * JSONArray
     *
     * @param json json格式的字符串，例如：[]
     * @see com.hihonor.voicekit.nlu.utils.json.InnerJsonArray#InnerJsonArray(String)
     */
    public InnerJsonArray(String json) throws InnerJsonException {
        try {
            JsonElement jsonElement = GsonUtils.getJsonParser().parse(json);
            // Valid JSON that is not an array, such as "{}", is rejected just like malformed text.
            if (!jsonElement.isJsonArray()) {
                throw new InnerJsonException();
            }
            data = jsonElement.getAsJsonArray();
        } catch (JsonSyntaxException e) {
            throw new InnerJsonException();
        }
    }

    /**
     * JSONArray
     *
     * @param array 数组类型的JSON对象
     * @see com.hihonor.voicekit.nlu.utils.json.InnerJsonArray#InnerJsonArray(JsonArray)
     */
    public InnerJsonArray(JsonArray array) {
        // The given array is kept as is, not copied, so this wrapper and the caller share one
        // array.
        data = array;
    }

    /**
     * 返回数组中JSON子对象数量
     *
     * @return 数组子JSON数量
     */
    public int length() {
        return data.size();
    }

    /**
     * 向数组中添加JSONObject
     *
     * @param object 要添加的小JSON对象
     */
    public void put(InnerJsonObject object) {
        if (Objects.nonNull(object)) {
            // The object's own JsonObject is appended, so later changes to that object also show
            // up in this array.
            data.add(object.getJsonObject());
        }
    }

    /**
     * 向数组中添加JSONObject
     *
     * @param object 要添加的小JSON对象
     */
    public void add(InnerJsonObject object) {
        this.put(object);
    }

    /**
     * 添加JSONArray到当前数组
     *
     * @param array 要添加的数组对象
     */
    public void put(InnerJsonArray array) {
        if (array == null) {
            return;
        }
        // The elements of the other array are appended one by one rather than nested, so [1] put
        // with [2,3] gives [1,2,3].
        data.addAll(array.getJsonArray());
    }

    /**
     * 添加字符串到当前数组
     *
     * @param str 字符串值
     */
    public void put(String str) {
        if (str == null) {
            return;
        }
        // Null strings and numbers are skipped rather than stored as JSON null.
        data.add(str);
    }

    /**
     * 添加Number对象到数组中
     *
     * @param number 待添加的数字对象
     */
    public void put(Number number) {
        if (number == null) {
            return;
        }
        data.add(number);
    }

    /**
     * 添加一个对象到当前数组，此对象的类型必须是Int/float/Long/Double/String/bool/JSONObject/JSONArray
     *
     * @param value 待插入数组的值
     * @throws InnerJsonException 序列化错误异常
     */
    public void put(Object value) throws InnerJsonException {
        if (value == null) {
            return;
        }
        try {
            if (GsonUtils.isString(value)) {
                data.add((String) value);
            } else if (GsonUtils.isNumber(value)) {
                data.add((Number) value);
            } else {
                // Any other value is stored by parsing its toString text, so a Boolean true
                // becomes the JSON literal true and an Inner wrapper becomes its JSON content;
                // text that Gson cannot parse raises InnerJsonException.
                data.add(GsonUtils.getJsonParser().parse(value.toString()));
            }
        } catch (JsonSyntaxException e) {
            throw new InnerJsonException();
        }
    }

    /**
     * 获取对应索引位置的JSONObject子对象
     *
     * @param i 索引位置
     * @return 返回类型: InnerJSONObject
     */
    public InnerJsonObject getJsonObject(int i) {
        // The element is wrapped in place, so edits to the result change this array; Gson throws
        // if the element is not an object.
        return new InnerJsonObject(data.get(i).getAsJsonObject());
    }

    /**
     * 获取指定索引位置的字符串
     *
     * @param i 索引值
     * @return 返回类型: String
     */
    public String getString(int i) {
        return data.get(i).getAsString();
    }

    /**
     * 判断指定位置的值是否为null
     *
     * @param pos 索引值
     * @return 返回类型: boolean
     */
    public boolean isNull(int pos) {
        // Indexes outside the array report true instead of throwing.
        if (pos >= data.size()) {
            return true;
        }

        if (pos < 0) {
            return true;
        }

        if (data.get(pos) == null || data.get(pos).isJsonNull()) {
            return true;
        }
        return false;
    }

    /**
     * 向JSONArray中添加一个Object对象，如果是setObject那么用来添加一个已经存在的位置
     *
     * @param index 数组下标
     * @param obj   JSON对象
     */
    public void put(int index, InnerJsonObject obj) {
        if (obj == null) {
            // This overload replaces an element that already exists and does not append, so the
            // index must be within the current size.
            data.set(index, null);
            return;
        }
        data.set(index, obj.getJsonObject());
    }

    /**
     * 往JSONArray中添加一个对象,如果是setObject,那么用来添加一个已经存在的位置
     *
     * @param index 指定位置
     * @param value 待添加的值
     * @throws InnerJsonException 异常对象
     */
    public void put(int index, Object value) throws InnerJsonException {
        if (value == null) {
            data.set(index, null);
            return;
        }
        try {
            if (GsonUtils.isString(value)) {
                data.set(index, new JsonPrimitive((String) value));
            } else if (GsonUtils.isNumber(value)) {
                data.set(index, new JsonPrimitive((Number) value));
            } else {
                data.set(index, GsonUtils.getJsonParser().parse(value.toString()));
            }
        } catch (JsonSyntaxException e) {
            throw new InnerJsonException();
        }
    }

    /**
     * 获取指定位置索引的对象
     *
     * @param index 指定索引值
     * @return 返回类型: Object
     */
    public Object get(int index) throws InnerJsonException {
        Object result = null;
        // Gson's get throws for an index out of range; there is no bounds check here.
        JsonElement element = data.get(index);
        if (element.isJsonObject()) {
            // Nested objects and arrays are rebuilt from their text, so the result is a copy and
            // edits to it do not reach this array, unlike getJsonObject(int).
            result = new InnerJsonObject(element.toString());
        } else if (element.isJsonArray()) {
            result = new InnerJsonArray(element.toString());
        } else if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                result = primitive.getAsBoolean();
            } else if (primitive.isNumber()) {
                // Numbers come back as Integer, Long or Double according to GsonUtils.parseNumber,
                // not as Gson's lazy number.
                result = GsonUtils.parseNumber(primitive);
            } else if (primitive.isString()) {
                result = primitive.getAsString();
            }
        } else if (element.isJsonNull()) {
            result = null;
        }

        return result;
    }

    /**
     * 生成json字符串
     *
     * @return 字符串
     */
    @Override
    public String toString() {
        return data.toString();
    }

    /**
     * 获取Json数组对象
     *
     * @return 返回类型: JsonArray
     */
    public JsonArray getJsonArray() {
        // The live underlying array is returned, and it is what put(InnerJsonArray) reads to
        // append elements.
        return this.data;
    }
}
