package com.drabeza.kiwi.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupManager;
import android.app.backup.BackupDataOutput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.context.KiwiBackupAgent;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UserIdSharingTest {

    private static final String GETUUID = "com.drabeza.kiwi.sdk.GETUUID";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() throws Exception {
        SdkTestSupport.resetSingletons();
    }

    @Test
    public void boundGetUuidRequestAnswersTheStoredUserId() throws Exception {
        new UserPreferences(app).putRemoteValue(UserPreferences.RemoteKey.USER_ID, "stored-user");
        IBinder binder = Robolectric.buildService(UserIdentifierService.class).create().get().onBind(new Intent(GETUUID));

        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInt(42);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, request, reply, 0);

        assertEquals(42, reply.readInt());
        assertEquals("stored-user", reply.readString());
    }

    @Test
    public void firstStartAdoptsTheUserIdHeldByAnotherApp() throws Exception {
        ComponentName otherApp = new ComponentName("com.other.game", UserIdentifierService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(otherApp);
        shadowOf(app.getPackageManager()).addIntentFilterForService(otherApp, new IntentFilter(GETUUID));
        // an app whose service can't be bound is skipped
        ComponentName closedApp = new ComponentName("com.closed.game", UserIdentifierService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(closedApp);
        shadowOf(app.getPackageManager()).addIntentFilterForService(closedApp, new IntentFilter(GETUUID));
        shadowOf(app).declareComponentUnbindable(closedApp);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(otherApp), otherApp, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeInt(data.readInt());
                reply.writeString("other-app-user");
                return true;
            }
        });

        UserIdentityManager identity = UserIdentityManager.getInstance(app);
        SdkTestSupport.await("the resolver", () -> UserIdResolver.getInstance(app).isInitialized());

        assertEquals("other-app-user", identity.getUserId());
    }

    @Test
    public void aRefreshKeepsTheIdentifiersItCannotFetch() throws Exception {
        UserPreferences preferences = new UserPreferences(app);
        preferences.putRemoteValue(UserPreferences.RemoteKey.USER_ID, "user-1");
        preferences.putLocalValue(UserPreferences.LocalKey.IMEI, "356938035643809");

        UserIdentityManager.getInstance(app).refreshValues();

        assertTrue(preferences.getLocalValue(UserPreferences.LocalKey.USER_INFO).contains("\"imei\":\"356938035643809\""));
    }

    @Test
    public void aChangedUserIdAsksForABackup() {
        UserPreferences preferences = new UserPreferences(app);
        // the preferences hold their listeners weakly
        System.gc();

        preferences.putRemoteValue(UserPreferences.RemoteKey.USER_ID, "new-user");

        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
    }

    @Test
    @Config(shadows = ShadowFileBackupHelperBase.class)
    public void backupAndRestoreKeepTheUserId() throws Exception {
        new UserPreferences(app).putRemoteValue(UserPreferences.RemoteKey.USER_ID, "backed-up-user");
        KiwiBackupAgent agent = Robolectric.buildBackupAgent(KiwiBackupAgent.class).create().get();
        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(app.getCacheDir(), "backup-state"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        BackupDataOutput backup = BackupDataOutputFactory.newInstance();

        agent.onBackup(null, backup, state);
        app.getSharedPreferences("kiwi_remote_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        BackupDataInputBuilder restore = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity entity : ((ShadowBackupDataOutput) Shadow.extract(backup)).getEntities()) {
            restore.addEntity(entity);
        }
        agent.onRestore(restore.build(), 1, state);

        assertEquals("backed-up-user", app.getSharedPreferences("kiwi_remote_preferences", Context.MODE_MULTI_PROCESS)
                .getString(UserPreferences.RemoteKey.USER_ID.name(), null));
    }

    /** Robolectric runs no native code: copies the files SharedPreferencesBackupHelper backs up and restores. */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class ShadowFileBackupHelperBase {

        @Implementation
        protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
            for (int i = 0; i < files.length; i++) {
                byte[] bytes = Files.readAllBytes(Paths.get(files[i]));
                data.writeEntityHeader(keys[i], bytes.length);
                data.writeEntityData(bytes, bytes.length);
            }
        }

        @Implementation
        protected boolean writeFile(File file, BackupDataInputStream in) throws IOException {
            byte[] bytes = new byte[in.size()];
            new DataInputStream(in).readFully(bytes);
            Files.write(file.toPath(), bytes);
            return true;
        }
    }
}
