package com.solmetec.mkz.common.retrofit;

import android.content.Context;

import b.ab;
import b.ad;

import com.a.a.e_2;
import com.a.a.u;

import d.n;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class RetrofitConverters {

    /**
     * Created lazily by getFactory and then shared by all callers.
     */
    private static d.e_2.a_2 factory;

    private RetrofitConverters() {
    }

    /**
     * Double-checked under the class lock. The context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static d.e_2.a_2 getFactory(Context context) {
        if (factory == null) {
            synchronized (RetrofitConverters.class) {
                if (factory == null) {
                    factory = GsonConverterFactory.create(context);
                }
            }
        }
        return factory;
    }
    /**
     * A converter factory which uses Gson to serialize request bodies to JSON
     * and to deserialize JSON response bodies.
     */
    public static final class GsonConverterFactory extends d.e_2.a_2 {
        /**
         * Create an instance using a default Gson instance for conversion. Encoding to JSON and
         * decoding from JSON (when no charset is specified by a header) will use UTF-8.
         */
        public static GsonConverterFactory create(Context context) {
            return createWithGson(new e_2(), context);
        }
        /**
         * Create an instance using {@code gson} for conversion. Encoding to JSON and
         * decoding from JSON (when no charset is specified by a header) will use UTF-8.
         */
        public static GsonConverterFactory createWithGson(e_2 gson, Context context) {
            return new GsonConverterFactory(gson, context);
        }
        private final e_2 gson;
        private final Context context;
        private GsonConverterFactory(e_2 gson, Context context) {
            // A null gson is rejected here; context may be null.
            if (gson == null) throw new NullPointerException("gson == null");
            this.gson = gson;
            this.context = context;
        }
        @Override
        public d.e_2<ad, ?> a(Type type, Annotation[] annotations, n retrofit) {
            u<?> adapter = gson.a(com.a.a.c.a_2.a(type));
            return new GsonResponseBodyConverter<>(gson, adapter, type,context);
        }
        @Override
        public d.e_2<?, ab> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, n retrofit) {
            // Request bodies are written through the adapter that gson gives for the declared
            // type.
            u<?> adapter = gson.a(com.a.a.c.a_2.a(type));
            return new GsonRequestBodyConverter<>(gson, adapter);
        }
    }

}
