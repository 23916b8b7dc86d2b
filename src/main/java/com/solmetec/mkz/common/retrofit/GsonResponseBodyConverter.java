/*
 * Turns a response body into T. The body is first parsed into a JSON tree, read with the charset
 * taken from the Content-Type header. If the target type, or one of its type arguments, implements
 * ConvertData, that class is created with its no-arg constructor and its convert method is called
 * reflectively on the whole tree. Otherwise a "data" member is unwrapped when it holds an object
 * or array, and Gson maps the result to the target type. Conversion failures come out as
 * ConvertException, and the body is closed on both paths.
 */
package com.solmetec.mkz.common.retrofit;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.ResponseBody;
import retrofit2.Converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.solmetec.library.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    /**
     * Matches the leading type/subtype token, for example "application/json".
     */
    private static final Pattern typePattern = Pattern.compile(
            "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)");
    /**
     * Matches one ";name=value" parameter, where the value is either a bare token (group 2) or a
     * quoted string (group 3).
     */
    private static final Pattern charsetPattern = Pattern.compile(
            ";\\s*(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)=(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)|\"([^\"]*)\"))?");

    private static final Charset utf8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final Type type;
    private final Context context;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type, Context context) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convert(ResponseBody value) throws ConvertException {
        T ob = null;
        // Null selects the plain Gson path below.
        Class<?> convertDataClass = getRawType(type);
        InputStream stream = value.byteStream();
        // For example, "application/json; charset=GBK" reads the body as GBK.
        InputStreamReader reader = new InputStreamReader(stream, parseCharset(value.contentType().toString()));
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(reader);
        if (convertDataClass != null) {
            try {
                // The method is looked up by its name and its single JsonElement parameter,
                // matching ConvertData's convert; a new instance is made on every response.
                Method convertMethod = convertDataClass.getMethod("convert", new Class[]{JsonElement.class});
                ob = (T) convertMethod.invoke(convertDataClass.newInstance(), new Object[]{jsonElement});
            } catch (Exception e) {
                e.printStackTrace();
                ConvertException exception = new ConvertException("ConvertData invoke exception");
                // Reflection wraps anything thrown by convert in an InvocationTargetException, so
                // this takes a ConvertException raised by convert as the direct cause.
                if (e != null && e.getCause() instanceof ConvertException) {
                    exception.initCause(e.getCause());
                } else {
                    exception.initCause(e);
                }
                throw exception;
            } finally {
                try {
                    // Runs in finally so the response is released even when conversion throws.
                    value.close();
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        } else {
            try {
                ob = parseJsonElement(jsonElement);
            } finally {
                try {
                    value.close();
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return ob;
    }


    /**
     * Returns the charset to use for {@code contentType} string, defaulting to UTF-8.
     */
    private Charset parseCharset(String contentType) {
        Matcher typeMatcher = typePattern.matcher(contentType);
        if (typeMatcher.lookingAt()) {
            Matcher charsetMatcher = charsetPattern.matcher(contentType);
            String charset = null;
            // Each pass matches one parameter starting where the last one ended, until the end of
            // the string.
            for (int s = typeMatcher.end(); s < contentType.length(); s = charsetMatcher.end()) {
                charsetMatcher.region(s, contentType.length());
                if (!charsetMatcher.lookingAt()) {
                    // A malformed parameter ends the search with UTF-8.
                    return utf8; // This is not a well-formed media type. Fall back to a reasonable default.
                }

                String name = charsetMatcher.group(1);
                if (name == null || !"charset".equalsIgnoreCase(name)) {
                    continue;
                }

                String token = charsetMatcher.group(2) != null
                        ? charsetMatcher.group(2)
                        : charsetMatcher.group(3);
                // A repeated charset with the same name, in any case, is accepted; two different
                // ones throw.
                if (charset != null && !token.equalsIgnoreCase(charset)) {
                    throw new IllegalArgumentException("Multiple different charsets: " + contentType);
                }
                charset = token;
            }

            // With no charset parameter, UTF-8 is used; "text/html; charset=\"utf-8\"" takes the
            // quoted value from group 3.
            return TextUtils.isEmpty(charset) ? utf8 : Charset.forName(charset);
        }
        return utf8; // This is not a well-formed media type. Fall back to a reasonable default.
    }

    private Class<?> getRawType(Type type) {
        // For Foo<Bar> where Bar implements ConvertData, Bar is returned; if Foo itself implements
        // it, Foo is returned; otherwise the result is null.
        Class<?> rawType = $Gson$Types.getRawType(type);
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (arguments.length > 0) {
                for (Type arg : arguments) {
                    Class<?> rawArg = $Gson$Types.getRawType(arg);
                    if (ConvertData.class.isAssignableFrom(rawArg)) {
                        return rawArg;
                    }
                }
            }
        }
        if (ConvertData.class.isAssignableFrom(rawType)) {
            return rawType;
        }
        return null;
    }

    public T parseJsonElement(JsonElement jsonElement) throws ConvertException {
        // Only an object root is accepted; an array or primitive root becomes a ConvertException.
        if (!jsonElement.isJsonObject()) {
            ConvertException ex = new ConvertException("Parse exception converting JSON to object");
            ex.initCause(new JsonParseException("Root is not JsonObject"));
            throw ex;
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        final String dataKey = getDataKey();
        T ob = null;
        // Given {"code":0,"data":{...}}, only the inner object is mapped. If data is a string, a
        // number or JSON null, or is absent, the whole root is mapped instead.
        if (jsonObject.has(dataKey)) {
            JsonElement dataElem = jsonObject.get(dataKey);
            if (dataElem.isJsonObject()) {
                // raw type lookup; the result is not used
                $Gson$Types.getRawType(type);
                ob = deserialize(dataElem);
            } else if (dataElem.isJsonArray()) {
                ob = deserialize(dataElem);
            } else {
                ob = deserialize(jsonObject);
            }
        } else {
            ob = deserialize(jsonObject);
        }
        return ob;
    }

    /**
     * The envelope member that parseJsonElement unwraps; subclasses may override it.
     */
    protected String getDataKey() {
        return "data";
    }

    protected T deserialize(JsonElement element) {
        LogUtils.debug("请求结果 data = " + element);
        // Maps with gson and the stored type, not with the adapter field.
        T data = gson.fromJson(element, type);
        return data;
    }

}
