package com.solmetec.mkz.common.retrofit;

import com.google.gson.JsonElement;

/**
 * A response type that parses the whole JSON body itself (see GsonResponseBodyConverter).
 */
public interface ConvertData<T> {
    T convert(JsonElement jsonElement) throws Exception;
}
