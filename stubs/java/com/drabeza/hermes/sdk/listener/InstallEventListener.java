// Stand-in for the Hermes SDK's install listener, told the outcome of IHermesSDK.init.
package com.drabeza.hermes.sdk.listener;

import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;

public interface InstallEventListener {

    int handleTry(int attempt, String message);

    void handleSuccess(ScenarioV2 scenario);

    void handleError(int code, String message);
}
