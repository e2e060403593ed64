package com.drabeza.kiwi.sdk.user.model;

/**
 * The profile could not be fetched from the Kiwi API.
 */
public class ProfileFailedException extends Exception {

    public ProfileFailedException(String message) {
        super(message);
    }
}
