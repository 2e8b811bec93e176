package com.hihonor.searchservice.tools;

import android.os.SharedMemory;
import android.system.ErrnoException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Moves JSON text between processes in shared memory. Layout: a 4-byte length, then that many UTF-8 bytes.
 * Objects travel as a JSON envelope that names their class (and, for a collection, its element class).
 */
public final class SharedMemoryTool {
    private static final String TYPE = "type";

    private static final String ITEM_TYPE = "itemType";

    private static final String VALUE = "value";

    private SharedMemoryTool() {
    }

    /**
     * Writes the text into the memory; text larger than the memory throws BufferOverflowException.
     */
    public static void writeIndexDataList(String json, SharedMemory sharedMemory) throws ErrnoException {
        ByteBuffer buffer = sharedMemory.mapReadWrite();
        try {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            // The length prefix tells the reader where the text ends. The region may be larger
            // than the text. For "{}" the writer puts 4 + 2 = 6 bytes.
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        } finally {
            SharedMemory.unmap(buffer);
        }
    }

    /**
     * Reads the text written by {@link #writeIndexDataList}.
     */
    public static String readIndexDataList(SharedMemory sharedMemory) throws ErrnoException {
        ByteBuffer buffer = sharedMemory.mapReadOnly();
        try {
            // The length is taken as written; each mapping starts at position 0, where the writer
            // put it.
            byte[] bytes = new byte[buffer.getInt()];
            buffer.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } finally {
            SharedMemory.unmap(buffer);
        }
    }

    /**
     * Writes the object as JSON into a new memory region of just the needed size.
     */
    public static SharedMemory writeObject(Object object, String name) throws ErrnoException {
        JsonObject envelope = new JsonObject();
        Type type = object.getClass();
        envelope.addProperty(TYPE, object.getClass().getName());
        // Only the first element's class is recorded, and every element is read back as that
        // class. An empty collection or a null first element records no item type.
        if (object instanceof Collection && !((Collection<?>) object).isEmpty()) {
            Object first = ((Collection<?>) object).iterator().next();
            if (first != null) {
                envelope.addProperty(ITEM_TYPE, first.getClass().getName());
                type = TypeToken.getParameterized(object.getClass(), first.getClass()).getType();
            }
        }
        envelope.add(VALUE, GsonEx.getGson().toJsonTree(object, type));
        String json = envelope.toString();
        SharedMemory sharedMemory = SharedMemory.create(name,
            Integer.BYTES + json.getBytes(StandardCharsets.UTF_8).length);
        writeIndexDataList(json, sharedMemory);
        return sharedMemory;
    }

    /**
     * Reads an object written by {@link #writeObject}.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readObject(SharedMemory sharedMemory) throws ErrnoException, ClassNotFoundException {
        if (sharedMemory == null) {
            throw new IllegalArgumentException("shared memory is null");
        }
        JsonObject envelope = JsonParser.parseString(readIndexDataList(sharedMemory)).getAsJsonObject();
        // Class.forName throws ClassNotFoundException when the named class is absent in this
        // process.
        Type type = Class.forName(envelope.get(TYPE).getAsString());
        JsonElement itemType = envelope.get(ITEM_TYPE);
        if (itemType != null) {
            type = TypeToken.getParameterized(type, Class.forName(itemType.getAsString())).getType();
        }
        return (T) GsonEx.getGson().fromJson(envelope.get(VALUE), type);
    }

    /**
     * Closes the memory; null is ignored.
     */
    public static void releaseMemory(SharedMemory sharedMemory) {
        if (sharedMemory == null) {
            return;
        }
        sharedMemory.close();
    }
}
