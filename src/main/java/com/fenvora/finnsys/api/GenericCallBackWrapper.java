/*
 * Wraps a Retrofit callback so each successful reply is screened for a responsecode field before
 * reaching GenericResponseInterface. HTTP errors and network failures are turned into onFailure
 * calls carrying a readable message.
 */
package com.fenvora.finnsys.api;

import android.content.Context;
import android.widget.Toast;

import com.fenvora.finnsys.common.Utility;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenericCallBackWrapper<T> implements Callback<T> {
    private Context context;
    private GenericResponseInterface<T> genericResponseInterface;

    public GenericCallBackWrapper(Context context, GenericResponseInterface<T> genericResponseInterface) {
        this.context = context;
        this.genericResponseInterface = genericResponseInterface;
    }

    /**
     * A reply that is not a JSON object, such as plain text or a list that Gson renders as an
     * array, throws JSONException and is passed on unchecked. getString coerces numbers, so a
     * numeric -1 also matches.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.body() != null) {
            try {
                Gson gson = new Gson();
                JSONObject jsonResponse;
                if (response.body() instanceof String) {
                    jsonResponse = new JSONObject(response.body().toString());
                } else {
                    jsonResponse = new JSONObject(gson.toJson(response.body()));
                }
                if (jsonResponse.has("responsecode")) {
                    String responseCode = jsonResponse.getString("responsecode");
                    if (responseCode.equals("-1")) {
                        // Logout ends handling here; none of the interface's methods is called for
                        // this code.
                        Utility.logout(context);
                    } else if (responseCode.equals("-2") || responseCode.equals("-3")) {
                        Toast.makeText(context, "Something went wrong. Please try again later. Issue reported " + responseCode, Toast.LENGTH_LONG).show();
                        genericResponseInterface.onResponseError();
                    } else {
                        genericResponseInterface.onResponse(call, response);
                    }
                } else {
                    genericResponseInterface.onResponse(call, response);
                }
            } catch (JSONException ignore) {
                genericResponseInterface.onResponse(call, response);
            }
        } else {
            // A null body comes from an error status, or a 204 or 205 reply; the message starts
            // with the status code, for example just 404, or 500 followed by the error text.
            if (response.errorBody() == null) {
                genericResponseInterface.onFailure(call, new Throwable("" + response.code()));
            } else {
                String errorResponse = "";
                // Reading consumes the error body; if it fails, the message keeps only the code
                // and a trailing space.
                try {
                    errorResponse = response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                genericResponseInterface.onFailure(call, new Throwable(response.code() + " " + errorResponse));
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        genericResponseInterface.onFailure(call, t);
    }

}
