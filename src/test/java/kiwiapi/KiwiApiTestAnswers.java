package kiwiapi;

import java.util.Map;

/**
 * Test-only answers of the Kiwi API stand-in's subscription endpoints. KiwiApiSubscriptions.install()
 * puts the stand-in's own (unpaid) answers back.
 */
public class KiwiApiTestAnswers {

    /** Register answers as a paid billing service: the kept subscription is REGISTERED and ACTIVE for 30 days. */
    @SuppressWarnings("unchecked")
    public static void answerPaid() {
        KiwiApiServer.HANDLERS.put("/subscription/register", call -> {
            Map<String, Object> answer = (Map<String, Object>) KiwiApiSubscriptions.register(call);
            Map<String, Object> subscription = (Map<String, Object>) answer.get("subscription");
            subscription.put("subscriptionStatus", "ACTIVE");
            subscription.put("expiresAt", System.currentTimeMillis() / 1000 + 30 * 24 * 3600);
            answer.put("operationStatus", 1);
            return answer;
        });
    }

    public static void answerUnavailable(String path) {
        KiwiApiServer.HANDLERS.put(path, call -> {
            throw new KiwiApiServer.Status(503, "unavailable");
        });
    }
}
