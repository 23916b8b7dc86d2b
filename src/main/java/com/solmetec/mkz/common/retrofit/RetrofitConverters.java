package com.solmetec.mkz.common.retrofit;

import android.content.Context;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class RetrofitConverters {

    /**
     * Created lazily by getFactory and then shared by all callers.
     */
    private static Converter.Factory factory;

    private RetrofitConverters() {
    }

    /**
     * Double-checked under the class lock. The context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static Converter.Factory getFactory(Context context) {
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
    public static final class GsonConverterFactory extends Converter.Factory {
        /**
         * Create an instance using a default Gson instance for conversion. Encoding to JSON and
         * decoding from JSON (when no charset is specified by a header) will use UTF-8.
         */
        public static GsonConverterFactory create(Context context) {
            return createWithGson(new Gson(), context);
        }
        /**
         * Create an instance using {@code gson} for conversion. Encoding to JSON and
         * decoding from JSON (when no charset is specified by a header) will use UTF-8.
         */
        public static GsonConverterFactory createWithGson(Gson gson, Context context) {
            return new GsonConverterFactory(gson, context);
        }
        private final Gson gson;
        private final Context context;
        private GsonConverterFactory(Gson gson, Context context) {
            // A null gson is rejected here; context may be null.
            if (gson == null) throw new NullPointerException("gson == null");
            this.gson = gson;
            this.context = context;
        }
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new GsonResponseBodyConverter<>(gson, adapter, type,context);
        }
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            // Request bodies are written through the adapter that gson gives for the declared
            // type.
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new GsonRequestBodyConverter<>(gson, adapter);
        }
    }

}
