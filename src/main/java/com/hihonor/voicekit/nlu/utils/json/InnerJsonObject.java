package com.hihonor.voicekit.nlu.utils.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.hihonor.voicekit.nlu.analyzer.utils.json.InnerJsonException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Json对象类型
 */
public class InnerJsonObject {
    /**
     * 底层数据结构JSONObject
     */
    private JsonObject data = null;

    /**
     * 默认构造方法
     */
    public InnerJsonObject() {
        data = new JsonObject();
    }

    /**
     * 带入参数构造方法
     *
     * @param json JSONObject
     */
    public InnerJsonObject(JsonObject json) {
        // The given object is wrapped, not copied. A null here leaves data null, and isEmpty is
        // the only method that checks for that.
        data = json;
    }

    /**
     * 构造方法
     *
     * @param data 待解析的string
     * @throws InnerJsonException json解析异常
     */
    public InnerJsonObject(String data) throws InnerJsonException {
        try {
            // Valid JSON that is not an object is rejected with the same exception as a syntax
            // error.
            JsonElement jsonElement = GsonUtils.getJsonParser().parse(data);
            if (!jsonElement.isJsonObject()) {
                throw new InnerJsonException();
            }
            this.data = jsonElement.getAsJsonObject();
        } catch (JsonSyntaxException e) {
            throw new InnerJsonException();
        }
    }

    /**
     * 获取JSON对象中的属性数量
     *
     * @return 返回类型: int
     */
    public int length() {
        return this.data.size();
    }

    /**
     * 向JSONObject中添加一个JSONArray值
     *
     * @param name  名称
     * @param array 数组对象
     */
    public void put(String name, InnerJsonArray array) {
        if (array == null) {
            return;
        }

        // The array's backing JsonArray is stored directly, so later changes to it also show up
        // under name.
        data.add(name, array.getJsonArray());
    }

    /**
     * 向JSONObject中添加一个对象
     *
     * @param name   名称
     * @param object 对象
     */
    public void put(String name, InnerJsonObject object) {
        if (object == null) {
            return;
        }

        data.add(name, object.getJsonObject());
    }

    /**
     * 向JSONObject中添加一个string值
     *
     * @param name  名称
     * @param value 值
     */
    public void put(String name, String value) {
        // A null value is skipped, not stored as JSON null, so any earlier value under name is
        // kept.
        if (value != null) {
            data.addProperty(name, value);
        }
    }

    /**
     * 向JSONObject中添加一个数值
     *
     * @param name  名称
     * @param value 值
     */
    public void put(String name, Number value) {
        if (value != null) {
            data.addProperty(name, value);
        }
    }

    /**
     * 向JSONObject中添加bool属性
     *
     * @param name  名称
     * @param value 值
     */
    public void put(String name, Boolean value) {
        if (value != null) {
            data.addProperty(name, value);
        }
    }

    /**
     * 向name属性赋值
     *
     * @param name  名称
     * @param value 值
     * @throws InnerJsonException 序列化异常
     */
    public void put(String name, Object value) throws InnerJsonException {
        if (value != null) {
            try {
                if (GsonUtils.isString(value)) {
                    data.addProperty(name, (String) value);
                } else if (GsonUtils.isNumber(value)) {
                    data.addProperty(name, (Number) value);
                } else if (GsonUtils.isCollection(value)) {
                    // Every element is stored as its toString text, so a list of 1 and 2 becomes
                    // ["1","2"]. Elements must be non-null.
                    Collection coll = (Collection) value;
                    InnerJsonArray array = new InnerJsonArray();
                    for (Object object : coll) {
                        array.put(object.toString());
                    }

                    this.put(name, array);
                } else if (value instanceof Map) {
                    // Entries go through this put one by one, so nested maps and the Inner
                    // wrappers are stored as their JSON content and null values are skipped.
                    InnerJsonObject object = new InnerJsonObject();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        object.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                    this.put(name, object);
                } else {
                    // Other values, such as Boolean or the Inner wrappers, are stored by
                    // re-parsing their toString text. Parse errors become InnerJsonException.
                    data.add(name, GsonUtils.getJsonParser().parse(value.toString()));
                }
            } catch (JsonSyntaxException e) {
                throw new InnerJsonException();
            }

        }

    }

    /**
     * 获取name属性的对象
     *
     * @param name 名称
     * @return 获取对象
     */
    public Object get(Object name) {
        Object result = null;
        // name must be a String, and any other type throws ClassCastException.
        String key = (String) name;
        JsonElement element = data.get(key);

        if (element == null) {
            return null;
        }

        if (element.isJsonNull()) {
            return null;
        }

        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                result = primitive.getAsBoolean();
            } else if (primitive.isNumber()) {
                // Numbers come back as Integer, Long or Double, following GsonUtils.parseNumber.
                result = GsonUtils.parseNumber(primitive);
            } else if (primitive.isString()) {
                result = primitive.getAsString();
            }
        } else if (element.isJsonObject()) {
            // Unlike InnerJsonArray.get, this wraps the live element, so edits made through the
            // result write back into this object.
            result = new InnerJsonObject(element.getAsJsonObject());
        } else if (element.isJsonArray()) {
            result = new InnerJsonArray(element.getAsJsonArray());
        } else {
            result = element;
        }

        return result;
    }

    /**
     * 获取name属性对应的String值
     *
     * @param name string名称
     * @return 返回类型: String
     */
    public String getString(String name, String defaultValue) {
        JsonElement element = data.get(name);

        if (element == null) {
            return defaultValue;
        }

        if (element.isJsonNull()) {
            return defaultValue;
        }

        // Objects and arrays are returned as JSON text. Primitives come back as text too, so 5
        // gives "5" and true gives "true".
        if (element.isJsonObject() || element.isJsonArray()) {
            return element.toString();
        } else {
            return element.getAsString();
        }
    }

    /**
     * 获取name属性对应的int值
     *
     * @param name int名称
     * @return 返回类型: int
     */
    public int getInt(String name, int defaultValue) {
        JsonElement element = data.get(name);

        // A missing key or JSON null gives the default; a non-numeric value makes Gson throw.
        return element != null && !element.isJsonNull() ? element.getAsInt() : defaultValue;
    }

    /**
     * 获取name属性对应的double值
     *
     * @param name double名称
     * @return 返回类型: double
     */
    public double getDouble(String name, double defaultValue) {
        JsonElement element = data.get(name);

        // A missing key or JSON null gives the default, as in getInt.
        return element != null && !element.isJsonNull() ? element.getAsDouble() : defaultValue;
    }

    /**
     * 获取name属性对应的bool值
     *
     * @param name bool名称
     * @return 返回类型: boolean
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        JsonElement element = data.get(name);

        // A missing key or JSON null gives the default, as in getInt.
        return element != null && !element.isJsonNull() ? element.getAsBoolean() : defaultValue;
    }

    /**
     * 获取name属性对应的long值
     *
     * @param name long名称
     * @return 返回类型: long
     */
    public long getLong(String name, long defaultValue) {
        JsonElement element = data.get(name);

        // A missing key or JSON null gives the default, as in getInt.
        return element != null && !element.isJsonNull() ? element.getAsLong() : defaultValue;
    }

    /**
     * 去除name属性
     *
     * @param name string名称
     */
    public void remove(String name) {
        this.data.remove(name);
    }

    /**
     * 判断jsonobject中是否包括name属性
     *
     * @param name 名称
     * @return 返回类型: boolean
     */
    public boolean has(String name) {
        return this.data.has(name);
    }

    /**
     * 获取JSONArray
     *
     * @param name string名称
     * @return 返回类型: InnerJSONArray
     */
    public InnerJsonArray getJsonArray(String name) {
        // A missing key gives null here, but a key holding a non-array value makes Gson throw.
        JsonArray array = data.getAsJsonArray(name);
        if (array != null) {
            return new InnerJsonArray(array);
        } else {
            return null;
        }
    }

    /**
     * 获取JsonObject
     *
     * @param name string名称
     * @return 返回类型: InnerJSONObject
     */
    public InnerJsonObject getJsonObject(String name) {
        // A missing key gives null here, but a key holding a non-object value makes Gson throw.
        JsonObject object = data.getAsJsonObject(name);
        if (object != null) {
            return new InnerJsonObject(object);
        } else {
            return null;
        }

    }

    /**
     * 生成string类型的json
     *
     * @return 返回类型: String
     */
    @Override
    public String toString() {
        return this.data.toString();
    }

    /**
     * 获取jsonobject
     *
     * @return 返回类型: JSONObject
     */
    public JsonObject getJsonObject() {
        // This returns the backing object itself, not a copy.
        return this.data;
    }

    /**
     * 获取键值对
     *
     * @return 返回类型: Set<Map.Entry<String, JsonElement>>
     */
    public Set<Map.Entry<String, JsonElement>> entrySet() {
        return data.entrySet();
    }

    /**
     * 解析string对象
     *
     * @param text string对象
     * @return 返回类型: InnerJsonObject
     * @throws InnerJsonException json解析异常
     */
    public static InnerJsonObject parseObject(String text) throws InnerJsonException {
        return new InnerJsonObject(text);
    }

    /**
     * 判断jsonobject中是否存在key关键字
     *
     * @param key key关键字
     * @return 返回类型: boolean
     */
    public boolean containsKey(String key) {
        return this.data.has(key);
    }

    /**
     * 判断jsonobject是否为空
     *
     * @return 返回类型: boolean
     */
    public boolean isEmpty() {
        boolean result = true;
        // data can only be null when the JsonObject constructor was given null.
        if (data == null) {
            return result;
        }

        if (data.size() > 0) {
            result = false;
        }

        return result;
    }
}
