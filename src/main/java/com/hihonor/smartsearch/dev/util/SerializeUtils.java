package com.hihonor.smartsearch.dev.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serialization utils.
 *
 */
public class SerializeUtils {
    /**
     * Serialize an object to byte array.
     *
     * @param object object
     * @return serialized byte array
     * @throws IOException exception
     */
    public static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bo);
        // The whole object graph must be Serializable, otherwise NotSerializableException is
        // thrown.
        out.writeObject(object);
        return bo.toByteArray();
    }

    /**
     * Deserialize a byte array to object.
     *
     * @param data data
     * @param <T> type of the deserialized object
     * @return object deserialized from byte array
     * @throws IOException exception
     * @throws ClassNotFoundException exception
     */
    public static <T> T deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bi = new ByteArrayInputStream(data);
        ObjectInputStream in = new ObjectInputStream(bi);
        Object ret = in.readObject();
        // Unchecked cast: a wrong T surfaces as ClassCastException at the caller's assignment, not
        // here. Only the first object in data is read.
        return (T) ret;
    }
}
