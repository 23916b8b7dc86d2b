/*
 * Base for converters that map a whole JSON tree to T with a new Gson. T is read by reflection
 * from the generic superclass, so it must be subclassed with a concrete argument.
 */
package com.solmetec.mkz.common;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solmetec.mkz.common.retrofit.ConvertData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

@Keep
public abstract class MkzConvertNoData<T> implements ConvertData<T> {

    @Override
    public T convert(JsonElement jsonElement) throws Exception {
        return new Gson().fromJson(jsonElement, getType());
    }

    // Walks up the class hierarchy to read the type argument given to MkzConvertNoData.
    protected Type getType() {
        Class<?> subclass = getClass();
        Type type = subclass.getGenericSuperclass();
        // Stops at the first parameterized superclass; reaching MkzConvertNoData itself as a raw
        // class means no argument was given, which throws.
        while (type instanceof Class<?> && !type.equals(MkzConvertNoData.class)) {
            type = ((Class) type).getGenericSuperclass();
        }
        if (type instanceof Class<?>) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) type;
        return parameterized.getActualTypeArguments()[0];
    }
}
