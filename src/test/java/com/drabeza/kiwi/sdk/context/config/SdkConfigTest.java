/*
 * Checks that SdkConfig reads its settings from the application's manifest metadata under
 * Robolectric and refuses to start without an application key. The singletons are reset before and
 * after each test so a cached config cannot carry over between them, which matters because the
 * second test edits the package metadata before the first getInstance call.
 */
package com.drabeza.kiwi.sdk.context.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.drabeza.kiwi.sdk.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    @Before
    @After
    public void resetInstance() throws Exception {
        SdkTestSupport.resetSingletons();
    }

    @Test
    public void readsTheManifestSettings() {
        SdkConfig config = SdkConfig.getInstance(RuntimeEnvironment.getApplication());

        assertEquals("0b6f1c3e-5a7d-4e2b-9c8f-1d2e3f4a5b6c", config.getApplicationKey());
        // buildUrl appends the install endpoint path to the configured API base.
        assertEquals("http://127.0.0.1:8089/api/1.0/user/install", config.buildUrl(ApiEndpoint.INSTALL));
        assertEquals(SdkConfig.SerializationType.AVRO, config.getSerializationType());
        assertEquals("123456789012", config.getSenderId());
        assertArrayEquals(new String[] {"5511999"}, config.getPinCodeOriginNumbers());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAMissingApplicationKey() {
        Context context = RuntimeEnvironment.getApplication();
        // The key is removed from the package metadata before getInstance reads it, so
        // construction sees no application key and must throw IllegalArgumentException.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("com.drabeza.kiwi.sdk.applicationKey");

        SdkConfig.getInstance(context);
    }
}
