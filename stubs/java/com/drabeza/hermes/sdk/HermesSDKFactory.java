// Stand-in for the Hermes carrier-billing SDK's factory: hands out the one stand-in SDK.
package com.drabeza.hermes.sdk;

public class HermesSDKFactory {

    private static final IHermesSDK INSTANCE = new HermesSDK();

    public static IHermesSDK getHermesSDK() {
        return INSTANCE;
    }
}
