/*
 * Represents a file attached to index data, together with its JSON form. When isAccess is false,
 * the constructor reads the whole file into fileContent at once. When it is true, only the path is
 * kept and fileContent stays null. DSerializer writes the path, the flag and, if present, the
 * Base64-encoded content inside a single "__file" object. IndexData's deserializer looks for
 * exactly that wrapper to recognise a file. Deserializing goes back through the constructor, so
 * the file is read from disk again when isAccess is false, and then any content from the JSON
 * replaces what was read.
 */
package com.hihonor.smartsearch.dev.index;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.FilePathUtils;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Base64;

/**
 * 索引文件json序列化封装类
 *
 */
public class IFile implements JsonSerializable {
    private static final long serialVersionUID = 0;
    private final String filePath;
    private final boolean isAccess;
    private byte[] fileContent;
    private final String uniqueFileName;// 唯一性文件名称生成方式：filePath.hashCode + "_" + FilePathUtils.getFileTitle(filePath)
    private static final String TAG = "IFile";

    /**
     * Instantiates a new I file.
     *
     * @param filePath the file path
     * @param isAccess the is access
     */
    public IFile(String filePath, boolean isAccess) {
        this.filePath = filePath;
        // String.hashCode may be negative, so a name such as "-12345_title" is possible. A null
        // filePath fails here, before any file access.
        this.uniqueFileName = filePath.hashCode() + "_" + FilePathUtils.getFileTitle(filePath);
        this.isAccess = isAccess;
        if (!isAccess) {
            // A missing or unreadable file leaves fileContent as an empty array rather than null.
            this.fileContent = file2byte(new File(filePath));
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. A missing file or an
     * IOException while reading gives an empty array. A failure on close is only logged, and the
     * buffer is still returned.
     */
    protected byte[] file2byte(File file) {
        if (!file.exists()) {
            DSLog.et(TAG,"file not exists");
            return new byte[0];
        }
        BufferedInputStream bis = null;
        byte[] buffer;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            buffer = new byte[bis.available()];
            bis.read(buffer);
        } catch (IOException e) {
            DSLog.et(TAG,"IOException");
            return new byte[0];
        } finally {
            // The stream is closed in the finally block, so this happens on both the success path
            // and the IOException path.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    DSLog.et(TAG,"get byte error!");
                }
            }
        }
        return buffer;
    }

    /**
     * 获取文件路径
     *
     * @return file path
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 获取文件字节内容
     *
     * @return file content
     */
    public byte[] getFileContent() {
        return fileContent;
    }

    /**
     * 是否直接访问文件（为false时在构造时读取文件内容）
     *
     * @return 是否直接访问文件
     */
    public boolean isAccess() {
        return isAccess;
    }

    /**
     * 获取唯一文件名，为空时返回源文件名
     *
     * @return file name
     */
    public String getUniqueFileName() {
        if (TextUtils.isEmpty(uniqueFileName)) {
            return new File(filePath).getName();
        }
        return uniqueFileName;
    }

    /**
     * The type D serializer.
     */
    public static class DSerializer implements JsonSerializer<IFile>, JsonDeserializer<IFile> {
        /**
         * Deserialize from json.
         *
         * @param json    json
         * @param type    type
         * @param context context
         */
        @Override
        public IFile deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            // Expects the "__file" wrapper written by serialize. If "filePath" or "isAccess" is
            // absent, get returns null and the chained getAsString or getAsBoolean call throws.
            JsonObject jsonIFile = json.getAsJsonObject().getAsJsonObject("__file");
            IFile iFile = new IFile(jsonIFile.get("filePath").getAsString(), jsonIFile.get("isAccess").getAsBoolean());
            // Content is present only when the serialized object had non-null fileContent.
            // Otherwise the bytes just read by the constructor, or null when isAccess is true, are
            // kept.
            if (jsonIFile.get("fileContent") != null) {
                iFile.fileContent = Base64.getDecoder().decode(jsonIFile.get("fileContent").getAsString());
            }
            return iFile;
        }

        /**
         * Serialize to json.
         *
         * @param src       src
         * @param type      type
         * @param jsContext jscontext
         */
        @Override
        public JsonElement serialize(IFile src, Type type, JsonSerializationContext jsContext) {
            JsonObject wrapper = new JsonObject();
            JsonObject jsonIFile = new JsonObject();
            jsonIFile.addProperty("filePath", src.filePath);
            jsonIFile.addProperty("isAccess", src.isAccess);
            // Null content, as with isAccess true, is left out of the JSON rather than written as
            // an empty string.
            if (src.fileContent != null) {
                jsonIFile.addProperty("fileContent", Base64.getEncoder().encodeToString(src.fileContent));
            }
            // The wrapper object has exactly one key, which is the shape IndexData's deserializer
            // checks before treating a value as a file.
            wrapper.add("__file", jsonIFile);
            return wrapper;
        }
    }
}
