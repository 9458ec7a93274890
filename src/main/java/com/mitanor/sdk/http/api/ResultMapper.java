package com.mitanor.sdk.http.api;

import com.mitanor.sdk.http.model.APIException;
import com.mitanor.sdk.http.response.Response;

import rx.functions.Func1;

/**
 * Unwraps the payload of a successful Response and turns any other code into an APIException.
 * It takes the raw Response because refActive maps a raw Observable.
 */
class ResultMapper<T> implements Func1<Response, T> {

    @Override
    @SuppressWarnings("unchecked")
    public T call(Response response) {
        if (response.code != Response.SUCCESS) {
            throw new APIException(response.code, response.msg);
        }
        return (T) response.data;
    }
}
