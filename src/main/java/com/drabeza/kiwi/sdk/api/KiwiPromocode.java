/*
 * Passes promocode checks to the PromocodeValidator singleton for the held context. The outcome
 * arrives only through the listener's onSuccess, onInvalid or onError, never as a return value.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.PromocodeValidateListener;
import com.drabeza.kiwi.sdk.promocode.PromocodeValidator;

/**
 * The promocode part of {@link KiwiSDK}.
 */
public class KiwiPromocode {

    private final Context context;

    KiwiPromocode(Context context) {
        this.context = context;
    }

    public void validate(String promocode, PromocodeValidateListener listener) {
        PromocodeValidator.getInstance(context).validate(promocode, listener);
    }
}
