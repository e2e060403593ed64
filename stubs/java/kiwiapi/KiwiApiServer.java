package kiwiapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import standin.LocalServer;

/**
 * Stands in for the Kiwi API, the SDK's backend (SdkConfig.buildUrl + ApiEndpoint): a plain HTTP
 * server on 127.0.0.1:8089 under /api/1.0, the address the manifest's customEndpoint names. It
 * reads what the SDK posts (gzip, JSON), keeps it in memory and answers from it. As its back office
 * would, it gives a user installed without a scenario of its own the one in {@link #SCENARIO_FILE}.
 *
 * To add an endpoint: one line in the static block, {@code HANDLERS.put("/path", KiwiApiServer::method);},
 * and a method {@code static Object method(Call call)} returning the JSON answer (null answers an
 * empty 200) or throwing {@link Status} for another code.
 */
public class KiwiApiServer {

    public static final int PORT = 8089;
    public static final String BASE_PATH = "/api/1.0";
    /** The scenario a new user gets: its "scenarioId", "parameters" and, by country, the "specialized"
     * ones; read by this path, relative to the working directory (the project folder), at each install. */
    static final String SCENARIO_FILE = "stubs/java/kiwiapi/scenario.json";

    /** One request as received: the query parameters, the raw (gunzipped) body and its JSON form. */
    public static class Call {
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;
        /** The body read as a JSON object, or null when it is not one (empty, Avro...). */
        public final Map<String, Object> json;

        Call(String path, Map<String, String> query, byte[] body, Map<String, Object> json) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.json = json;
        }
    }

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Thrown by a handler to answer with another HTTP status. */
    public static class Status extends RuntimeException {
        final int code;

        public Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final ObjectMapper MAPPER = new ObjectMapper();
    static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, List<Call>> RECEIVED = new ConcurrentHashMap<>();
    /** Users by user id: "userInfo" (userId, appInstallId, scenarioId, tags), "device", "scenario",
     * "subscriptions", "sharedSettings", "privateSettings". */
    private static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<>();
    private static HttpServer server;

    static {
        HANDLERS.put("/user/install", KiwiApiServer::install);
        HANDLERS.put("/user/profile", KiwiApiServer::profile);
        HANDLERS.put("/user/profile/update", KiwiApiServer::updateProfile);
        HANDLERS.put("/user/settings/private/update", call -> updateSettings(call, "privateSettings"));
        HANDLERS.put("/user/settings/shared/update", call -> updateSettings(call, "sharedSettings"));
        HANDLERS.put("/tags/set", KiwiApiServer::setTags);
        KiwiApiSubscriptions.install();
        KiwiApiReports.install();
    }

    /**
     * Starts the server once per JVM; later calls do nothing. Waits up to 30 s for the port while
     * another process holds it.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        server = LocalServer.start(PORT, "kiwi-api");
        server.createContext(BASE_PATH, KiwiApiServer::dispatch);
        System.out.println("kiwi-api listening on http://127.0.0.1:" + PORT + BASE_PATH);
    }

    /** The requests received on an endpoint path (e.g. "/tags/set"), oldest first. */
    public static List<Call> received(String path) {
        List<Call> calls = RECEIVED.get(path);
        return calls == null ? Collections.<Call>emptyList() : new ArrayList<>(calls);
    }

    /** The stored user (see USERS), or null; tests may change it, as the API's back office would. */
    public static Map<String, Object> user(String userId) {
        return USERS.get(userId);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        int code = 200;
        byte[] answer = new byte[0];
        try {
            Handler handler = HANDLERS.get(path);
            if (handler == null) {
                throw new Status(404, "no such endpoint");
            }
            if (exchange.getRequestHeaders().getFirst("x-kiwi-application-key") == null) {
                throw new Status(401, "no application key");
            }
            byte[] body = readBody(exchange);
            Call call = new Call(path, readQuery(exchange.getRequestURI().getRawQuery()), body, readJson(body));
            RECEIVED.computeIfAbsent(path, key -> Collections.synchronizedList(new ArrayList<Call>())).add(call);
            Object result = handler.handle(call);
            if (result != null) {
                answer = MAPPER.writeValueAsBytes(result);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
        } catch (Status e) {
            code = e.code;
            answer = e.getMessage().getBytes("UTF-8");
        } catch (Exception e) {
            code = 500;
            answer = String.valueOf(e).getBytes("UTF-8");
        }
        System.out.println("kiwi-api " + exchange.getRequestMethod() + " " + path + " -> " + code
                + (code == 200 ? "" : " " + new String(answer, "UTF-8")));
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readJson(byte[] body) {
        try {
            return MAPPER.readValue(body, Map.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> readQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    // ---- user endpoints

    /** The stored user a request names by "userId" in its body or "user_id" in its query; 404 if none. */
    static Map<String, Object> requireUser(Call call) {
        Object userId = call.json != null ? call.json.get("userId") : call.query.get("user_id");
        Map<String, Object> user = userId == null ? null : USERS.get(userId.toString());
        if (user == null) {
            throw new Status(404, "unknown user " + userId);
        }
        return user;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> userInfo(Map<String, Object> user) {
        return (Map<String, Object>) user.get("userInfo");
    }

    /** Assigns the user id (the one the device proposes, else a new one) and stores the user. */
    @SuppressWarnings("unchecked")
    private static Object install(Call call) throws IOException {
        if (call.json == null) {
            throw new Status(400, "no install request");
        }
        Object proposed = call.json.get("userId");
        String userId = proposed == null || proposed.toString().trim().isEmpty()
                ? UUID.randomUUID().toString() : proposed.toString();
        Map<String, Object> user = USERS.computeIfAbsent(userId, id -> newUser(id));
        synchronized (user) {
            ((Map<String, Object>) user.get("device")).putAll(withoutNulls(call.json));
            userInfo(user).put("appInstallId", call.json.get("appInstallId"));
            if (call.json.get("scenarioId") != null) {
                userInfo(user).put("scenarioId", call.json.get("scenarioId"));
            } else if (!user.containsKey("scenario")) {
                Map<String, Object> scenario = MAPPER.readValue(new File(SCENARIO_FILE), Map.class);
                userInfo(user).put("scenarioId", scenario.remove("scenarioId"));
                user.put("scenario", scenario);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("userInfo", userInfo(user));
            answer.put("scenario", user.get("scenario"));
            return answer;
        }
    }

    private static Map<String, Object> newUser(String userId) {
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("userId", userId);
        userInfo.put("tags", new ArrayList<String>());
        Map<String, Object> user = new ConcurrentHashMap<>();
        user.put("userInfo", userInfo);
        user.put("device", new LinkedHashMap<String, Object>());
        user.put("subscriptions", new ArrayList<Object>());
        user.put("sharedSettings", new LinkedHashMap<String, Object>());
        user.put("privateSettings", new LinkedHashMap<String, Object>());
        return user;
    }

    private static Map<String, Object> withoutNulls(Map<String, Object> json) {
        Map<String, Object> values = new LinkedHashMap<>(json);
        values.values().removeAll(Collections.singleton(null));
        return values;
    }

    /** Answers the user info and the part "profile_type" names (every part for ALL). */
    private static Object profile(Call call) {
        Map<String, Object> user = requireUser(call);
        String type = call.query.get("profile_type");
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (user) {
            answer.put("userInfo", userInfo(user));
            for (String part : new String[]{"scenario", "subscriptions", "sharedSettings", "privateSettings"}) {
                if (type == null || "ALL".equals(type) || part.equals(toCamel(type))) {
                    answer.put(part, user.get(part));
                }
            }
        }
        return answer;
    }

    /** SHARED_SETTINGS -> sharedSettings */
    private static String toCamel(String constant) {
        StringBuilder camel = new StringBuilder();
        for (String word : constant.toLowerCase().split("_")) {
            camel.append(camel.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return camel.toString();
    }

    @SuppressWarnings("unchecked")
    private static Object updateProfile(Call call) {
        Map<String, Object> user = requireUser(call);
        synchronized (user) {
            ((Map<String, Object>) user.get("device")).putAll(withoutNulls(call.json));
            if (call.json.get("scenarioId") != null) {
                userInfo(user).put("scenarioId", call.json.get("scenarioId"));
            }
        }
        return Collections.emptyMap();
    }

    /** Replaces the user's settings (every namespace) with the posted "data". */
    private static Object updateSettings(Call call, String part) {
        Map<String, Object> user = requireUser(call);
        Object data = call.json.get("data");
        user.put(part, data == null ? new LinkedHashMap<String, Object>() : data);
        return Collections.emptyMap();
    }

    private static Object setTags(Call call) {
        Map<String, Object> user = requireUser(call);
        Object tags = call.json.get("tags");
        synchronized (user) {
            userInfo(user).put("tags", tags == null ? new ArrayList<String>() : tags);
        }
        return Collections.emptyMap();
    }
}
