package kiwiapi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Kiwi API stand-in's subscription endpoints. The API stands in for a billing service here,
 * so it answers unpaid: it keeps every subscription it is sent in the user's "subscriptions", but
 * it checks no receipt, so none becomes paid. A kept subscription was never paid: it is EXPIRED,
 * with expiresAt 0 (its paid time ended before it began).
 */
public class KiwiApiSubscriptions {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    /** Puts these endpoints (back) on the server. */
    public static void install() {
        KiwiApiServer.HANDLERS.put("/subscription/register", KiwiApiSubscriptions::register);
        KiwiApiServer.HANDLERS.put("/subscription/restore", KiwiApiSubscriptions::register);
        KiwiApiServer.HANDLERS.put("/subscription/sync", KiwiApiSubscriptions::sync);
    }

    /**
     * Register and restore: keeps the subscription (one per platform, SKU and transaction id) and
     * answers it with operationStatus INVALID_SUBSCRIPTION (3).
     */
    @SuppressWarnings("unchecked")
    public static Object register(KiwiApiServer.Call call) {
        Map<String, Object> user = KiwiApiServer.requireUser(call);
        Integer platform = Integer.valueOf(call.query.get("subscription_platform"));
        synchronized (user) {
            Map<String, Object> kept = null;
            for (Map<String, Object> subscription : (List<Map<String, Object>>) user.get("subscriptions")) {
                if (platform.equals(subscription.get("subscriptionPlatform"))
                        && Objects.equals(call.json.get("sku"), subscription.get("sku"))
                        && Objects.equals(call.json.get("externalTransactionId"), subscription.get("externalTransactionId"))) {
                    kept = subscription;
                }
            }
            if (kept == null) {
                kept = new LinkedHashMap<>();
                kept.put("id", NEXT_ID.incrementAndGet());
                kept.put("sku", call.json.get("sku"));
                kept.put("externalTransactionId", call.json.get("externalTransactionId"));
                kept.put("subscriptionPlatform", platform);
                kept.put("subscriptionStatus", "EXPIRED");
                kept.put("expiresAt", 0L);
                ((List<Map<String, Object>>) user.get("subscriptions")).add(kept);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("operationStatus", 3);
            answer.put("subscription", kept);
            return answer;
        }
    }

    /** Answers the kept subscription "subscriptionId" names, as not active: no payment backs it. */
    @SuppressWarnings("unchecked")
    public static Object sync(KiwiApiServer.Call call) {
        Map<String, Object> user = KiwiApiServer.requireUser(call);
        synchronized (user) {
            for (Map<String, Object> subscription : (List<Map<String, Object>>) user.get("subscriptions")) {
                if (String.valueOf(subscription.get("id")).equals(String.valueOf(call.json.get("subscriptionId")))) {
                    subscription.put("subscriptionStatus", "EXPIRED");
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("subscription", subscription);
                    return answer;
                }
            }
        }
        throw new KiwiApiServer.Status(404, "unknown subscription " + call.json.get("subscriptionId"));
    }
}
