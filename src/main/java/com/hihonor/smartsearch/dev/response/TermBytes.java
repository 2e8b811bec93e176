/*
 * Holds a term as a slice of a byte array, given by offset and length, and turns it back into
 * text. Text input is encoded as strict UTF-8. Output decodes the slice the same way and falls
 * back to a bracketed hex list when the bytes are not valid UTF-8. The nested DSerializer lets
 * Gson read and write the term as a plain JSON string.
 */
package com.hihonor.smartsearch.dev.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class TermBytes
        implements JsonSerializable {
    private static final long serialVersionUID = 0L;

    public static final byte[] EMPTY_BYTES = new byte[0];
    private final byte[] bytes;
    private final int offset;
    private final int length;


    /**
     * Covers the whole array; the array itself is kept, not copied, so later changes to it show
     * through.
     */
    public TermBytes(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public TermBytes(CharSequence text) {
        // REPORT makes invalid text, such as an unpaired surrogate, raise
        // CharacterCodingException, which leaves EMPTY_BYTES with offset and length 0 instead of
        // replacing characters; "abc" gives offset 0 and length 3.
        CharsetEncoder utf8Encoder = StandardCharsets.UTF_8.newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        byte[] bytes = EMPTY_BYTES;
        int offset = 0;
        int length = 0;
        try {
            ByteBuffer utf8ByteBuffer = utf8Encoder.encode(CharBuffer.wrap(text));
            bytes = utf8ByteBuffer.array();
            offset = utf8ByteBuffer.arrayOffset();
            // the backing array may be larger than the encoded content
            length = utf8ByteBuffer.remaining();
        } catch (CharacterCodingException e) {
            // ok - return empty
        }

        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    public TermBytes(byte[] bytes, int offset, int length) {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    public boolean isEmpty() {
        // Looks only at the backing array's size; EMPTY_BYTES, as left by a failed encoding, gives
        // true.
        return bytes.length == 0;
    }

    @Override
    public String toString() {
        CharsetDecoder utf8Decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            CharBuffer chars = utf8Decoder.decode(ByteBuffer.wrap(bytes, offset, length));
            return chars.toString();
        } catch (CharacterCodingException e) {
            // Bytes that are not valid UTF-8 are shown in the hex form instead of raising an
            // error.
            return toByteString();
        }
    }

    public String toByteString() {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        final int start = this.offset;
        final int limit = offset + length;
        for (int i = start; i < limit; i++) {
            if (i > this.offset) {
                builder.append(' ');
            }
            // Masking with 0xFF maps a negative byte into the range 0 to 255, so it prints as ff
            // rather than ffffffff; no zero padding is added, so the bytes 0x0A and 0xFF give "[a
            // ff]".
            builder.append(Integer.toHexString(bytes[i] & 0xFF));
        }
        builder.append(']');
        return builder.toString();
    }

    public static class DSerializer
            implements JsonSerializer<TermBytes>, JsonDeserializer<TermBytes> {

        @Override
        public TermBytes deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Reads the JSON value as a string and re-encodes it as UTF-8; a term that was written
            // in the hex fallback form comes back as the bytes of that text.
            return new TermBytes(json.getAsString());
        }

        @Override
        public JsonElement serialize(TermBytes src, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(src.toString());
        }
    }
}
