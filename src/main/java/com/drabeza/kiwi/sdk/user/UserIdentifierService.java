/*
 * Answers the binder transaction that UserIdResolver sends. The reply first echoes the int read
 * from the request and then carries the userId stored under the USER_ID key name in the
 * "kiwi_remote_preferences" file, or null if there is none. The transaction code and flags are not
 * checked.
 */
package com.drabeza.kiwi.sdk.user;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.drabeza.kiwi.sdk.user.repository.UserPreferences;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * UserIdentifierService answers with the userId stored by this app, so other apps using the SDK
 * can share a common userId.
 */
public class UserIdentifierService extends Service {

    public static final String TAG = "KIWI_SDK";

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                boolean succeed = true;
                try {
                    SharedPreferences remotePreferences = getSharedPreferences("kiwi_remote_preferences", MODE_PRIVATE);
                    // The echo must come before the string, because the caller reads the token
                    // first and accepts the string only when it matches.
                    reply.writeInt(data.readInt());
                    reply.writeString(remotePreferences.getString(UserPreferences.RemoteKey.USER_ID.name(), null));
                } catch (Exception e) {
                    KLog.e(this, TAG, "Error trying execute 'doTransact' on UserIdentifierService. message={0}", e.getMessage(), e);
                    succeed = false;
                }
                // False reports a failed transaction to the binder framework; the reply may then
                // be partly written.
                return succeed;
            }
        };
    }
}
