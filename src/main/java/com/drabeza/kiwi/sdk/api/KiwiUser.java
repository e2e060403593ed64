package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Scenario;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.user.UserManager;
import com.drabeza.kiwi.sdk.util.async.AsyncExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The user part of {@link KiwiSDK}: the local user information and scenario.
 */
public class KiwiUser {

    private final Context context;

    KiwiUser(Context context) {
        this.context = context;
    }

    public Future<UserInfo> retrieveLocalInformation() {
        return AsyncExecutor.getInstance().submit(new Callable<UserInfo>() {
            @Override
            public UserInfo call() {
                return ProfileStore.getInstance(context).getUserInfo();
            }
        });
    }

    public boolean isInstalled() {
        return UserManager.getInstance(context).isInstalled();
    }

    public boolean hasScenario() {
        return ProfileStore.getInstance(context).hasScenario();
    }

    public Future<Scenario> retrieveLocalScenario(final String country) {
        return AsyncExecutor.getInstance().submit(new Callable<Scenario>() {
            @Override
            public Scenario call() {
                return ProfileStore.getInstance(context).getScenario(country);
            }
        });
    }

    /**
     * Stores the scenario shipped with the app (JSON with "parameters" and "events") as the user's
     * scenario, with the given id.
     */
    public void useEmbeddedScenario(Long id, String json) {
        ProfileStore.getInstance(context).useEmbeddedScenario(id, json);
    }
}
