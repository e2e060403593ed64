package com.drabeza.kiwi.sdk.sync.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferItem;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.sync.buffer.repository.SyncBufferRepository;
import com.drabeza.kiwi.sdk.sync.model.SyncFrequency;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncBufferManagerTest {

    @Before
    public void resetSingletons() throws Exception {
        SdkTestSupport.resetSingletons();
    }

    @Test
    public void keepsOneItemPerTypeAndRemovesItOnlyOnSuccess() {
        Context context = RuntimeEnvironment.getApplication();
        SyncBufferManager manager = SyncBufferManager.getInstance(context);

        // Tags are not sent before the install: the handler fails, so the item stays, stored once.
        assertFalse(manager.register(SyncBufferType.SEND_TAGS));
        assertFalse(manager.register(SyncBufferType.SEND_TAGS));
        assertEquals(1, new SyncBufferRepository(context).findPending(SyncBufferItem.pendingFilter()).size());

        // An invalid item can never be synchronized: the sync removes it.
        SyncBufferRepository repository = new SyncBufferRepository(context);
        repository.insert(new SyncBufferItem().withSyncBufferType(SyncBufferType.INVALID));
        manager.synchronizeByFrequency(SyncFrequency.HIGH_FREQUENCY);
        assertFalse(manager.exists(SyncBufferType.INVALID));

        // An install already done succeeds without a request, and its stored item is removed.
        repository.insert(new SyncBufferItem().withSyncBufferType(SyncBufferType.INSTALL));
        new UserPreferences(context).markInstalled();
        assertTrue(manager.register(SyncBufferType.INSTALL));
        assertFalse(manager.exists(SyncBufferType.INSTALL));
        assertTrue(manager.exists(SyncBufferType.SEND_TAGS));
    }
}
