package com.tapsdk.tapad.internal.network.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Names the type a response is read into: subclass it anonymously, e.g.
 * {@code new ResponseType<ApiResponse<AdConfiguration>>() {}}.
 */
public abstract class ResponseType<T> {
    public final Type type;

    protected ResponseType() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
