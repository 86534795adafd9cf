/*
 * Form-encoded request body that keeps names and values in parallel lists. It serializes them as
 * name=value pairs joined by "&", URL-encoding each side in UTF-8. One writer serves both
 * contentLength, which writes into a scratch buffer to count bytes, and writeTo, which writes into
 * the sink's buffer.
 */
package com.obmevio.android.api.services;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

class FormRequestBody extends RequestBody {

    private final List<String> names;
    private final List<String> values;

    private FormRequestBody(List<String> names, List<String> values) {
        // The copies make a built body fixed, so later add calls on the same Builder do not change
        // it.
        this.names = Collections.unmodifiableList(new ArrayList<>(names));
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    public static final class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();

        public Builder add(String name, String value) {
            names.add(name);
            values.add(value);
            return this;
        }

        public FormRequestBody build() {
            return new FormRequestBody(names, values);
        }
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/x-www-form-urlencoded");
    }

    @Override
    public long contentLength() {
        return writeForm(null, true);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        writeForm(sink, false);
    }

    /**
     * URLEncoder turns a space into "+", so add("wg_role_name", "a b") followed by add("wg_x",
     * "1") writes "wg_role_name=a+b&wg_x=1", which is 23 bytes. A null name or value makes encode
     * throw; the exception is only printed, and output stops at that pair.
     */
    private long writeForm(BufferedSink sink, boolean countBytes) {
        Buffer buffer = countBytes ? new Buffer() : sink.buffer();

        try {
            int size = names.size();
            for (int i = 0; i < size; i++) {
                if (i > 0) buffer.writeByte('&');
                buffer.writeUtf8(URLEncoder.encode(names.get(i), "UTF-8"));
                buffer.writeByte('=');
                buffer.writeUtf8(URLEncoder.encode(values.get(i), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (countBytes) {
            long size = buffer.size();
            buffer.clear();
            return size;
        }
        // writeTo ignores the return value, so 0 is returned when writing to the sink.
        return 0;
    }
}
