// Stand-in for the Hermes SDK's install scenario, handed to InstallEventListener.handleSuccess.
package com.drabeza.hermes.sdk.bean.scenario;

public class ScenarioV2 {
}
