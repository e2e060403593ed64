package com.drabeza.kiwi.sdk.user.model;

/**
 * Body of the install request: every field of a profile update, sent once when the app installs.
 */
public class InstallRequest extends UpdateProfileRequest {
}
