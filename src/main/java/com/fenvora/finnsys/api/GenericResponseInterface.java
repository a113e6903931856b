package com.fenvora.finnsys.api;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Callbacks that GenericCallBackWrapper routes a Retrofit result to.
 */
public interface GenericResponseInterface<T> {

    /**
     * A body arrived and its "responsecode", if any, was not an error code.
     */
    void onResponse(Call<T> call, Response<T> response);

    /**
     * The body carried "responsecode" -2 or -3. The wrapper has already shown a toast.
     */
    void onResponseError();

    /**
     * The call failed, or the reply had no body. In the latter case the message is the HTTP
     * code, followed by the error body when there is one.
     */
    void onFailure(Call<T> call, Throwable t);
}
