/*
 * Resolves the userId held by the singleton. loadUserId reads the stored value; if there is none,
 * it asks the package manager for services that answer the GETUUID action and binds them one at a
 * time. Each connection sends a random int token through a binder transaction, and a userId in the
 * reply counts only if the reply echoes that token. The connection is then unbound and
 * tryNextService is called, so binds are sequential and pendingServices is consumed from its head.
 * When the list is empty, pickUserId keeps the id with the highest count, storeNewUserId persists
 * it or a new UUID, and initialized is set for callers that poll before calling getUserId.
 */
package com.drabeza.kiwi.sdk.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;

import com.drabeza.kiwi.sdk.user.repository.UserPreferences;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Resolves the userId shared by the apps using the SDK. When no userId is stored yet, every
 * {@link UserIdentifierService} found is asked for its userId and the most common one is kept;
 * if none is received, a new one is generated.
 */

public class UserIdResolver implements ServiceConnection {

    private static final String TAG = "KIWI_SDK";

    /**
     * Created lazily by getInstance and never replaced.
     */
    private static UserIdResolver instance;

    private final Context context;

    private final UserPreferences userRepository;

    /**
     * Stays null until loadUserId finds a stored id or the service round ends in storeNewUserId.
     */
    private String userId = null;

    /**
     * Volatile so that the polling loop in waitForInitialization sees a write made from the
     * service callback on another thread.
     */
    private volatile boolean initialized = false;

    /**
     * Supplies the per-request token that a reply must echo.
     */
    private Random random;

    /**
     * Services that have not been bound yet; the head is removed before each bind attempt, so no
     * service is tried twice.
     */
    private List<ResolveInfo> pendingServices;

    /**
     * Number of services that returned each userId; filled by onServiceConnected and read by
     * UserIdComparator.
     */
    private Map<String, Integer> receivedUserIdCounts;

    private UserIdResolver(Context context) {
        this.context = context;
        this.random = new Random();
        this.receivedUserIdCounts = new HashMap<String, Integer>();
        this.userRepository = new UserPreferences(context);
    }

    /**
     * Keeps the application context, because the instance is held in a static field and outlives
     * any one Activity.
     */
    public static synchronized UserIdResolver getInstance(Context context) {
        if (instance == null) {
            instance = new UserIdResolver(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs once per bound service. The steps are: send the token, count a matching reply, unbind,
     * then move on to the next pending service.
     */
    @Override
    public void onServiceConnected(ComponentName arg0, IBinder binder) {
        try {
            // Token to compare with the service's reply
            Parcel data = Parcel.obtain();
            // The random token is written first; UserIdentifierService echoes it back as the first
            // int of its reply.
            data.writeInt(random.nextInt());

            Parcel received = Parcel.obtain();

            // Send request and get response
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, received, 0);

            // Verify if the response is correct
            data.setDataPosition(0);
            // Rewinds the request parcel to reread the token it sent and compares it with the
            // first int of the reply. On a mismatch the reply is ignored, and the service adds no
            // vote.
            if (data.readInt() == received.readInt()) {
                String receivedUserId = received.readString();
                // A null string means the responding app has no stored id, so it adds no vote.
                if (receivedUserId != null) {
                    KLog.d(this, TAG, "Received " + receivedUserId);
                    if (this.receivedUserIdCounts.containsKey(receivedUserId)) {
                        // Adds a vote to an id already seen; the first sighting stores 1 below.
                        this.receivedUserIdCounts.put(receivedUserId, this.receivedUserIdCounts.get(receivedUserId) + 1);
                    } else {
                        this.receivedUserIdCounts.put(receivedUserId, 1);
                    }
                }
            }
            data.recycle();
            received.recycle();
        } catch (Exception e) {
            KLog.e(this, TAG, "Error trying recover userId from other services. message={0}", e.getMessage(), e);
        } finally {
            try {
                // Unbinding sits in finally, so each connection is released whether the
                // transaction worked or threw.
                this.context.unbindService(this);
            } catch (Exception e) {
                KLog.e(this, TAG, "Error trying unbind service. message={0}", e.getMessage(), e);
            }
        }
        // Called outside the try, so the chain goes on to the next service even after a failed
        // transaction.
        this.tryNextService();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {

    }

    /**
     * When bindService succeeds, the next step waits for onServiceConnected. A refused bind or a
     * SecurityException recurses straight to the next entry. An empty list ends the round: it
     * picks and stores the id and marks the resolver initialized.
     */
    private void tryNextService() {
        try {
            // Are still services available to process ?
            if (this.pendingServices.size() > 0) {
                KLog.d(this, TAG, "Trying service " + this.pendingServices.get(0).loadLabel(this.context.getPackageManager()));
                ServiceInfo remoteService = this.pendingServices.get(0).serviceInfo;
                Intent i = new Intent();
                // Builds an explicit intent from the service's package and class name, so only
                // that one service is bound.
                i.setComponent(new ComponentName(remoteService.applicationInfo.packageName, remoteService.name));

                // Remove from pending
                this.pendingServices.remove(0);
                try {
                    // A true result means onServiceConnected will later continue the chain, so
                    // nothing more is done here.
                    if (!this.context.bindService(i, this, Context.BIND_AUTO_CREATE)) {
                        this.tryNextService();
                    }
                } catch (SecurityException e) {
                    this.tryNextService();
                }
            } else {
                // At this moment, all services is visited and the counters was updated.
                // Now we need to pick the most common userId
                this.pickUserId();

                // Now store in the private store
                this.storeNewUserId();
                // Set only after storeNewUserId, so a caller that sees isInitialized() true reads
                // the final id.
                this.initialized = true;
            }
        } catch (Exception e) {
            KLog.e(this, TAG, "Error trying start another service. message={0}", e.getMessage(), e);
        }
    }

    /**
     * The TreeMap orders keys by descending count, so firstKey is the id returned most often; with
     * {a=3, b=1} it gives "a". Equal counts compare as 0, so the TreeMap keeps one key per count,
     * and which tied id wins follows the HashMap's iteration order. When no id was received,
     * userId stays null and storeNewUserId generates one.
     */
    private void pickUserId() {
        if (!this.receivedUserIdCounts.isEmpty()) {
            // Sorted by descending count
            TreeMap<String, Integer> sortedUserIdCounts = new TreeMap<String, Integer>(new UserIdComparator());
            sortedUserIdCounts.putAll(this.receivedUserIdCounts);

            // Pick the most common userIDs
            this.userId = sortedUserIdCounts.firstKey();
        }
    }

    /**
     * Only logs when called too early; it still returns the current value, which may be null.
     */
    public String getUserId() {
        if (!this.initialized) {
            KLog.e(UserIdResolver.class, TAG, "Initialization isn't done");
        }
        return this.userId;
    }

    /**
     * Wait {@code timeout} {@code timeUnit} times for initialization
     *
     * @param timeout  Time amount
     * @param timeUnit Time unit
     */
    public void waitForInitialization(int timeout, TimeUnit timeUnit) {
        // Sleeps one timeUnit per attempt, for at most timeout attempts; (3, SECONDS) waits up to
        // about 3000 ms and then returns silently, initialized or not. An interrupted sleep still
        // counts as an attempt.
        int attempts = 0;
        while (!this.isInitialized() && attempts < timeout) {
            try {
                Thread.sleep(timeUnit.toMillis(1));
            } catch (Exception e) {
                // Doing nothing here
            }
            attempts++;
        }
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Entry point. A stored id makes the resolver initialized at once. Otherwise discovery starts,
     * and an empty query result goes straight through tryNextService to generating a new id.
     */
    public void loadUserId() {
        try {
            this.userId = this.userRepository.getRemoteValue(UserPreferences.RemoteKey.USER_ID);
            // No userId was stored, maybe this is the first installation
            if (this.userId == null) {
                this.pendingServices = this.context.getPackageManager().queryIntentServices(new Intent("com.drabeza.kiwi.sdk.GETUUID"), 0);
                KLog.d(UserIdResolver.class, TAG, this.pendingServices.size() + " services matches kiwiUserId");
                if (this.pendingServices != null) {
                    this.tryNextService();
                }
            } else {
                KLog.d(UserIdResolver.class, TAG, "kiwiUserId: " + this.userId);
                this.initialized = true;
            }
        } catch (Exception e) {
            KLog.e(this, TAG, "Error occurred trying sync the userId. kiwiUserId={0}, message={1}", this.userId, e.getMessage(), e);
        }
    }

    /**
     * The store is read again before writing, so an id persisted during the service round wins
     * over the one picked or generated here, and both local and stored values end up equal.
     */
    public void storeNewUserId() {
        try {
            // No userId received from remote call
            if (this.userId == null) {
                this.userId = new UserIdGenerator().generateUserId();
            }

            // A userId may have been stored in the meantime
            String actualUserId = this.userRepository.getRemoteValue(UserPreferences.RemoteKey.USER_ID);
            if (actualUserId == null) {
                this.userRepository.putRemoteValue(UserPreferences.RemoteKey.USER_ID, this.userId);
            } else {
                this.userId = actualUserId;
            }
            KLog.d(this, TAG, "kiwiUserId: " + this.userId);
        } catch (Exception e) {
            KLog.e(this, TAG, "Error occurred storing the new userId. kiwiUserId={0}, message={1}", this.userId, e.getMessage(), e);
        }
    }

    /**
     * Generates a new random userId (UUID v4).
     */
    class UserIdGenerator {

        private UserIdGenerator() {

        }

        /**
         * UUID.randomUUID gives a random version 4 UUID in its 36-character text form.
         */
        public String generateUserId() {
            KLog.d(this, TAG, "Generating userId");
            // Generate userId
            String generatedUserId = UUID.randomUUID().toString();
            KLog.d(this, TAG, "[user] new userId generated: {0}", generatedUserId);
            return generatedUserId;
        }
    }

    /**
     * Orders userIds by descending count in receivedUserIdCounts: left count 3 and right count 1
     * gives -1, so the left id sorts first; equal counts give 0. Only keys taken from that map are
     * compared, so both lookups find a count.
     */
    class UserIdComparator implements Comparator<String> {

        private UserIdComparator() {

        }

        @Override
        public int compare(String leftK, String rightK) {
            return compareUserIdCounts(leftK, rightK);
        }

        public int compareUserIdCounts(String leftK, String rightK) {
            if (UserIdResolver.this.receivedUserIdCounts.get(leftK).compareTo(UserIdResolver.this.receivedUserIdCounts.get(rightK)) < 0) {
                return 1;
            } else if (UserIdResolver.this.receivedUserIdCounts.get(leftK).equals(UserIdResolver.this.receivedUserIdCounts.get(rightK))) {
                return 0;
            }
            return -1;
        }
    }
}
