package com.hihonor.smartsearch.dev.index;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.dev.util.json.JsonDeserializable;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.StreamSupport;

/**
 * The type index data.
 */
public class IndexData implements JsonSerializable, JsonDeserializable<IndexData> {
    private static final String TAG = "IndexData";
    private static final long serialVersionUID = 0;
    /**
     * D serializer.
     */
    public static final DSerializer D_SERIALIZER = new DSerializer();
    /**
     * Empty index data.
     */
    public static final IndexData EMPTY = new IndexData();

    private Map<String, Object[]> values;

    /**
     * Instantiates a new index data.
     */
    public IndexData() {
        values = new HashMap<>();
    }

    /**
     * Instantiates a new Index data.
     *
     * @param data the data
     */
    public IndexData(IndexData data) {
        // Shallow copy: the new map shares the value arrays with data.
        values = new HashMap<>(data.values);
    }

    /**
     * The DSerializer class.
     */
    public static class DSerializer implements JsonSerializer<IndexData>, JsonDeserializer<IndexData> {
        @Override
        public IndexData deserialize(JsonElement json, Type type, JsonDeserializationContext jsContext)
                throws JsonParseException {
            // Every JSON field becomes an array entry, whether the JSON value was an array, an
            // object or a primitive.
            JsonObject obj = json.getAsJsonObject();
            IndexData data = new IndexData();
            for (Map.Entry<String, JsonElement> jsonEntry : obj.entrySet()) {
                JsonElement value = jsonEntry.getValue();
                if (value instanceof JsonArray) {
                    JsonArray jsonArray = value.getAsJsonArray();
                    // Counts as a file array only if non-empty and every element is an object
                    // whose single key is "__file"; mixed or empty arrays take the generic path.
                    boolean isIFileArray = !jsonArray.isEmpty()
                            && StreamSupport.stream(jsonArray.spliterator(), false).allMatch(e -> e.isJsonObject()
                            && e.getAsJsonObject().keySet().size() == 1
                            && e.getAsJsonObject().has("__file"));
                    if (isIFileArray) {
                        IFile[] iFileArray = jsContext.deserialize(value, IFile[].class);
                        data.put(jsonEntry.getKey(), iFileArray);
                    } else {
                        // Gson's Object deserialization yields maps, lists, strings, booleans and
                        // Double for every number, e.g. 3 comes back as 3.0.
                        Object[] objectArray = jsContext.deserialize(value, Object[].class);
                        data.values.put(jsonEntry.getKey(),maybeNestedObjects(objectArray));
                    }
                } else if (value instanceof JsonObject) {
                    JsonObject jsonObject = value.getAsJsonObject();
                    // An object with any key besides "__file" is treated as nested data, not a
                    // file.
                    boolean isIFile = jsonObject.keySet().size() == 1 && jsonObject.has("__file");
                    if (isIFile) {
                        IFile iFile = jsContext.deserialize(value, IFile.class);
                        data.put(jsonEntry.getKey(), iFile);
                    } else {
                        Object deserialized = jsContext.deserialize(value, Object.class);
                        // A plain object becomes a one-element array holding a nested IndexData.
                        data.values.put(jsonEntry.getKey(), maybeNestedObjects(new Object[] {deserialized}));
                    }
                } else {
                    // Primitives and JSON null are wrapped as one-element arrays; JSON null gives
                    // [null].
                    Object deserialized = jsContext.deserialize(value, Object.class);
                    data.values.put(jsonEntry.getKey(), maybeNestedObjects(new Object[] {deserialized}));
                }
            }
            return data;
        }

        @Override
        public JsonElement serialize(IndexData src, Type type, JsonSerializationContext jsContext) {
            // Writes the map directly, so every field, even a single value, comes out as a JSON
            // array.
            return jsContext.serialize(src.values);
        }

        /**
         * 逐个处理数组中的元素
         * 判断类型：
         * 1、非Map类型不做处理
         * 2、Map 转换为IndexData
         * 3、Map中的List 递归处理
         *
         * @param  objects the objects
         * @return the object [ ]
         */
        private Object[] maybeNestedObjects(Object[] objects) {
            // Maps become IndexData with lists inside them turned into arrays recursively;
            // non-String map keys are dropped, and a list that is itself an array element stays a
            // List.
            return Arrays.stream(objects).map(item -> {
                if (item instanceof Map) {
                    IndexData data = new IndexData();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) item).entrySet()) {
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        if (key instanceof String) {
                            if (value instanceof List) {
                                data.values.put((String) key, maybeNestedObjects(((List<?>) value).toArray()));
                            } else {
                                data.values.put((String) key, maybeNestedObjects(new Object[] {value}));
                            }
                        }
                    }
                    return data;
                } else {
                    return item;
                }
            }).toArray();
        }
    }

    @Override
    public IndexData fromJson(String json) {
        // Null or empty input leaves this unchanged. Returns this in every case; on a syntax error
        // it logs and keeps the current values.
        if (TextUtils.isEmpty(json)) {
            return this;
        }
        try {
            IndexData parsed = GsonEx.getGson().fromJson(json, IndexData.class);
            if (parsed == null || parsed.values == null) {
                return this;
            }
            // Replaces all current fields; nothing is merged.
            this.values = new HashMap<>(parsed.values);
        } catch (JsonSyntaxException e) {
            DSLog.wt(TAG, "Indexdata fromJson error!");
        }
        return this;
    }

    /**
     * Get Field names.
     *
     * @return names set
     */
    public Set<String> getFieldNames() {
        // Live key view of the backing map; removing from it removes fields.
        return values.keySet();
    }

    /**
     * Get values map.
     *
     * @return values map
     */
    public Map<String, Object[]> getValues() {
        // Returns the backing map itself, not a copy.
        return values;
    }

    /**
     * Contains key.
     *
     * @param key the key
     * @return true if contain;else false
     */
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    /**
     * Put string value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, String value) {
        // A null key or value is ignored without notice; the other scalar puts behave the same.
        if (key != null && value != null) {
            // Replaces any earlier value for the key, whatever its type.
            values.put(key, new String[] {value});
        }
    }

    /**
     * Put integer value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, Integer value) {
        if (key != null && value != null) {
            values.put(key, new Integer[] {value});
        }
    }

    /**
     * Put float value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, Float value) {
        if (key != null && value != null) {
            values.put(key, new Float[] {value});
        }
    }

    /**
     * Put double value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, Double value) {
        if (key != null && value != null) {
            values.put(key, new Double[] {value});
        }
    }

    /**
     * Put long value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, Long value) {
        if (key != null && value != null) {
            values.put(key, new Long[] {value});
        }
    }

    /**
     * put IFile value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, IFile value) {
        // The IFile puts log when they reject input; the other scalar puts do not.
        if (key != null && value != null) {
            values.put(key, new IFile[] {value});
        } else {
            DSLog.wt(TAG,"null IndexFile value or key cannot put in IndexData");
        }
    }

    /**
     * put Vector value.
     *
     * @param key the key
     * @param value the value
     */
    public void put(String key, Vector value) {
        if (key != null && value != null) {
            values.put(key, value.getArray());
        }
    }

    /**
     * Put {@code String[]} value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, String[] value) {
        if (key != null && value != null) {
            // The caller's array is stored by reference, so later changes to it show here.
            values.put(key, value);
        }
    }

    /**
     * Put {@code Integer[]} value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, Integer[] value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    /**
     * Put {@code Long[]} value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, Long[] value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    /**
     * Put {@code Double[]} value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, Double[] value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    /**
     * Put {@code Float[]} value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, Float[] value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    /**
     * put {@code IFile[]} value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, IFile[] value) {
        // Empty arrays are rejected as well as null, so a stored IFile[] always has at least one
        // element.
        if (key != null && value != null && value.length > 0) {
            values.put(key, value);
        } else {
            DSLog.wt(TAG,"null IndexFile value or key cannot put in IndexData");
        }
    }

    /**
     * put nested IndexData value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, IndexData value) {
        if (key != null && value != null) {
            values.put(key, new IndexData[] {value});
        }
    }

    /**
     * put nested {@code IndexData[]} value.
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, IndexData[] value) {
        if (key != null && value != null && value.length > 0) {
            values.put(key, value);
        } else {
            DSLog.wt(TAG,"null IndexData value or key cannot put in IndexData");
        }
    }

    /**
     * read the first value of specific field
     *
     * @param key the key
     * @return the value of object mapped to field name
     */
    public Object  get(String key) {
        // A null, empty or missing key returns an empty Enumeration rather than null; check the
        // type before casting.
        if (key == null || key.isEmpty()) {
            return Collections.emptyEnumeration();
        }
        Object[] objects = this.values.get(key);
        if (objects == null || objects.length <= 0) {
            return Collections.emptyEnumeration();
        }
        // Only the first element is returned; use gets for all of them.
        return values.get(key)[0];
    }

    /**
     * read all objects mapped to field name
     *
     * @param key the key
     * @return the array of object
     */
    public Object[] gets(String key) {
        // Returns null for an absent key, otherwise the stored array itself.
        return values.get(key);
    }

    /**
     * Get as string value.
     *
     * @param key the key
     * @return the value corresponding to this key as a string
     */
    public String getAsString(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Object[] objects = this.values.get(key);
        if (objects == null || objects.length <= 0) {
            return null;
        }
        Object value = objects[0];
        return value == null ? null : value.toString();
    }

    /**
     * Get as integer.
     *
     * @param key the key
     * @return the value corresponding to this key as a int
     */
    public Integer getAsInteger(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Object[] objects = this.values.get(key);
        if (objects == null || objects.length <= 0) {
            return null;
        }
        // The getAs methods return null for a null, empty or missing key, an empty array, a null
        // first element or a value that cannot be converted.
        return getValue(objects[0], Integer.class);
    }

    /**
     * Get as float.
     *
     * @param key the key
     * @return the value corresponding to this key as a float
     */
    public Float getAsFloat(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Object[] objects = this.values.get(key);
        if (objects == null || objects.length <= 0) {
            return null;
        }
        return getValue(objects[0], Float.class);
    }

    /**
     * Get as double.
     *
     * @param key the key
     * @return the value corresponding to this key as a double
     */
    public Double getAsDouble(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Object[] objects = this.values.get(key);
        if (objects == null || objects.length <= 0) {
            return null;
        }
        return getValue(objects[0], Double.class);
    }

    /**
     * Get as long.
     *
     * @param key the key
     * @return the value corresponding to this key as a long
     */
    public Long getAsLong(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Object[] objects = this.values.get(key);
        if (objects == null || objects.length <= 0) {
            return null;
        }
        return getValue(objects[0], Long.class);
    }

    /**
     * Get as IFile.
     *
     * @param key the key
     * @return the value corresponding to this key as a IFile
     */
    public IFile getAsIFile(String key) {
        Object[] objects = this.values.get(key);
        if (key == null || objects == null || objects.length <= 0) {
            return null;
        }
        return getValue(objects[0], IFile.class);
    }

    /**
     * Get IndexData
     *
     * @param key the key
     * @return the vaule of corresponding to this key as a IndexData
     */
    public IndexData getAsIndexData(String key) {
        Object[] objects = this.values.get(key);
        if (key == null || objects == null || objects.length <= 0) {
            return null;
        }
        return getValue(objects[0], IndexData.class);
    }

    /**
     * Get as vector.
     *
     * @param key the key
     * @return the value corresponding to this key as a vector
     */
    public Vector getAsVector(String key) {
        // An absent key gives a Vector over an empty Float[].
        return new Vector(getFloats(key));
    }

    /**
     * parse value of object
     *
     * @param object the result of parsing
     * @param type   the class type
     * @param <T>    the object type
     * @return parsed value of objects
     */
    private <T> T getValue(Object object, final Class<T> type) {
        T tValue = null;
        if (object == null) {
            return tValue;
        }
        // A value already of the type, or a subtype, is returned as is; otherwise it is parsed
        // from toString().
        if (type.isAssignableFrom(object.getClass())) {
            tValue = (T) object;
        } else {
            try {
                if (type.equals(Integer.class)) {
                    // Parsing goes through toString(), so a Double 3.0 read back from JSON gives
                    // "3.0", which Integer.valueOf rejects; the result is then null and a log
                    // entry.
                    tValue = (T) Integer.valueOf(object.toString());
                } else if (type.equals(Long.class)) {
                    tValue = (T) Long.valueOf(object.toString());
                } else if (type.equals(Double.class)) {
                    tValue = (T) Double.valueOf(object.toString());
                } else if (type.equals(Float.class)) {
                    tValue = (T) Float.valueOf(object.toString());
                } else if (type.equals(String.class)) {
                    tValue = (T) object.toString();
                } else if (type.equals(IndexData.class) && object instanceof IndexData) {
                    tValue = (T) object;
                } else {
                    DSLog.et(TAG,"catch not supported value class");
                }
            } catch (NumberFormatException | JsonSyntaxException e) {
                DSLog.et(TAG,"Cannot parse tValue");
            }
        }
        return tValue;
    }

    /**
     * Get {@code String[]} objects.
     *
     * @param key the key
     * @return the objects of the key as a {@code String[]}
     */
    public String[] getStrings(String key) {
        return getArray(key, String.class);
    }

    /**
     * Get {@code Integer[]} objects.
     *
     * @param key the key
     * @return the objects of the key as a {@code Integer[]}
     */
    public Integer[] getIntegers(String key) {
        return getArray(key, Integer.class);
    }

    /**
     * Get {@code Long[]} objects.
     *
     * @param key the key
     * @return the objects of the key as a {@code Long[]}
     */
    public Long[] getLongs(String key) {
        return getArray(key, Long.class);
    }

    /**
     * Get {@code Double[]} objects.
     *
     * @param key the key
     * @return the objects of the key as a {@code Double[]}
     */
    public Double[] getDoubles(String key) {
        return getArray(key, Double.class);
    }

    /**
     * Get {@code Float[]} objects.
     *
     * @param key the key
     * @return the objects of the key as a {@code Float[]}
     */
    public Float[] getFloats(String key) {
        return getArray(key, Float.class);
    }

    /**
     * Get {@code IFile[]} objects.
     *
     * @param key the key
     * @return the objects of the key as a {@code IFile[]}
     */
    public IFile[] getIFiles(String key) {
        return getArray(key, IFile.class);
    }

    /**
     * Get nested {@code IndexData[]} objects.
     *
     * @param key the key
     * @return the objects of the key as a {@code IndexData[]}
     */
    public IndexData[] getIndexData(String key) {
        return getArray(key, IndexData.class);
    }

    /**
     * Get array for type.
     *
     * @param <T>   the type parameter
     * @param key   the key
     * @param clazz the class type
     * @return the array for type
     */
    @SuppressWarnings("unchecked")
    private <T> T[] getArray(String key, final Class<T> clazz) {
        // Never returns null: a null or absent key gives an empty typed array. Otherwise the
        // length equals the stored array's, and elements that are null or cannot be converted stay
        // null.
        if (key == null) {
            return (T[]) Array.newInstance(clazz, 0);
        }
        Object[] objects = this.values.get(key);
        if (objects == null || objects.length <= 0) {
            return (T[]) Array.newInstance(clazz, 0);
        }
        T[] tValues = (T[]) Array.newInstance(clazz, objects.length);
        for (int i = 0; i < objects.length; i++) {
            Object object = objects[i];
            if (object != null) {
                tValues[i] = this.getValue(object, clazz);
            }
        }
        return tValues;
    }

    /**
     * size of values
     *
     * @return count
     */
    public int size() {
        return this.values.size();
    }

    /**
     * check values for empty
     *
     * @return true if empty; false，otherwise
     */
    public boolean isEmpty() {
        return this.values.isEmpty();
    }

    /**
     * remove key/value pairs for key
     *
     * @param key the key
     */
    public void remove(String key) {
        values.remove(key);
    }

    /**
     * clear values
     */
    public void clear() {
        values.clear();
    }
}
