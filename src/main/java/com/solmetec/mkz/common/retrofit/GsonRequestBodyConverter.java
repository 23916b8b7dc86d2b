package com.solmetec.mkz.common.retrofit;

import b.ab;
import b.v;

import com.a.a.e_2;
import com.a.a.u;
import com.a.a.d.c_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class GsonRequestBodyConverter<T> implements d.e_2<T, ab> {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final e_2 gson;
    private final u<T> adapter;

    @Override
    public ab a(T value) throws IOException {
        return toBody(value);
    }

    public GsonRequestBodyConverter(e_2 gson, u<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * Always encodes UTF-8 and labels the body "application/json; charset=UTF-8", whatever the
     * value is.
     */
    public ab toBody(T value) throws IOException {
        c.c_2 buffer = new c.c_2();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.d(), UTF8);
        c_2 jsonWriter = gson.a(writer);
        adapter.a(jsonWriter, value);
        // Closing flushes the characters still held by the writer into the buffer before it is
        // read; without it the body could come out cut short.
        jsonWriter.close();
        return ab.a(v.a("application/json; charset=UTF-8"), buffer.p().i());
    }

}
