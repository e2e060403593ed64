/*
 * Two modes, for registering a purchase or restoring one.
 */
package com.drabeza.kiwi.sdk.billing.model;

public enum RegistrationMode {
    REGISTER, RESTORE
}
