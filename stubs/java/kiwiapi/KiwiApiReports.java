package kiwiapi;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The Kiwi API stand-in's report and service endpoints: /event (event bundles), /feedback/register,
 * /newsletter/subscribe, /promocode/validate and /services/country. Avro bodies are read with the
 * schemas the SDK ships (avro/*.avsc on the class path); the SDK's JSON form (camelCase) is kept
 * under the same snake_case names as the Avro form.
 */
public class KiwiApiReports {

    /** The promo codes: code = application data. */
    static final String PROMOCODES_FILE = "stubs/java/kiwiapi/promocodes.properties";
    /** Country answered for this machine's own address; the JVM locale's country when unset. */
    static final String COUNTRY_SETTING = "kiwiapi.country";

    private static final List<Map<String, Object>> BUNDLES = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private static final List<Map<String, Object>> FEEDBACKS = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private static final List<Map<String, Object>> SUBSCRIBERS = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    /** Puts these endpoints (back) on the server. */
    public static void install() {
        KiwiApiServer.HANDLERS.put("/event", call -> keep(BUNDLES, read(call, "/avro/event_bundle.avsc")));
        KiwiApiServer.HANDLERS.put("/feedback/register", call -> keep(FEEDBACKS, read(call, "/avro/feedback.avsc")));
        KiwiApiServer.HANDLERS.put("/newsletter/subscribe", call -> keep(SUBSCRIBERS, read(call, null)));
        KiwiApiServer.HANDLERS.put("/promocode/validate", KiwiApiReports::validatePromocode);
        KiwiApiServer.HANDLERS.put("/services/country", KiwiApiReports::country);
    }

    /** The event bundles received, oldest first; each has its "events". */
    public static List<Map<String, Object>> bundles() {
        return new ArrayList<>(BUNDLES);
    }

    public static List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(FEEDBACKS);
    }

    public static List<Map<String, Object>> newsletterSubscribers() {
        return new ArrayList<>(SUBSCRIBERS);
    }

    private static Object keep(List<Map<String, Object>> list, Map<String, Object> entry) {
        list.add(entry);
        return Collections.emptyMap();
    }

    /** The body as JSON, else as Avro of the given schema. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(KiwiApiServer.Call call, String schemaResource) throws Exception {
        if (call.json != null) {
            return (Map<String, Object>) snakeCase(call.json);
        }
        if (schemaResource == null || call.body.length == 0) {
            throw new KiwiApiServer.Status(400, "unreadable body");
        }
        try (InputStream in = KiwiApiReports.class.getResourceAsStream(schemaResource)) {
            Schema schema = new Schema.Parser().parse(in);
            GenericRecord record = new GenericDatumReader<GenericRecord>(schema)
                    .read(null, DecoderFactory.get().binaryDecoder(call.body, null));
            return (Map<String, Object>) plain(record);
        }
    }

    private static Object plain(Object value) {
        if (value instanceof GenericRecord) {
            GenericRecord record = (GenericRecord) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Schema.Field field : record.getSchema().getFields()) {
                map.put(field.name(), plain(record.get(field.name())));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value instanceof CharSequence ? value.toString() : value;
    }

    private static Object snakeCase(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(entry.getKey().toString().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT), snakeCase(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(snakeCase(item));
            }
            return list;
        }
        return value;
    }

    private static Object validatePromocode(KiwiApiServer.Call call) throws Exception {
        Properties codes = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(PROMOCODES_FILE), "UTF-8")) {
            codes.load(in);
        }
        String code = call.query.get("promocode");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("valid", code != null && codes.containsKey(code));
        answer.put("applicationData", code == null ? null : codes.getProperty(code));
        return answer;
    }

    /**
     * The server listens on 127.0.0.1 only, so the caller is on this machine: with no "ip_address"
     * (the caller's own address) or a loopback one, the country is the setting's, else the JVM
     * locale's. Other addresses cannot be looked up here (no address database): 404.
     */
    private static Object country(KiwiApiServer.Call call) throws Exception {
        String ip = call.query.get("ip_address");
        if (ip != null && !ip.isEmpty() && !InetAddress.getByName(ip).isLoopbackAddress()) {
            throw new KiwiApiServer.Status(404, "no country known for " + ip);
        }
        String country = System.getProperty(COUNTRY_SETTING, Locale.getDefault().getCountry());
        if (country.isEmpty()) {
            throw new KiwiApiServer.Status(404, "no country set for this machine");
        }
        Map<String, Object> geolocation = new LinkedHashMap<>();
        geolocation.put("countryCode", country);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("geolocation", geolocation);
        answer.put("ipAddress", ip == null || ip.isEmpty() ? "127.0.0.1" : ip);
        return answer;
    }
}
