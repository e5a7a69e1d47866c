/*
 * Stand-in for the app's backend (config, catalogue, auth, user and purchase services), which cannot
 * be had here. A plain JDK HTTP server on 127.0.0.1 that does the work from the JSON files in its data
 * directory (default stubs/backend/data, read once at start; runtime changes stay in memory).
 * Start: `java backend.BackendServer [dataDir] [port]` prints the base URL; tests call
 * BackendServer.start(dataDir, 0) and stop(). Absolute URLs in data files are written `${base}`.
 * Any path may also be prefixed with the bootstrap pathHash (backend.json), e.g. /v1/config.
 *
 * Paths (base URL + path). Errors: 400 bad input, 401 bad credentials, 403 + X-Forbidden-Reason
 * (authentication: missing/unknown/expired token; entitlement), 404, 409 duplicate, 412 delete with
 * an active subscription. User paths need `Authorization: Bearer <user token>`.
 *   POST hello                         {deviceInfo,networkInfo} -> {token,deviceId} (anonymous token)
 *   GET  bootstrap                     -> {pathHash}
 *   GET  auth/login|register|forgotpassword   -> form {display[],_meta{type:"input"}}
 *   POST auth/login|register           {values{email,password,...}} -> {_meta{type:"success",auth:AuthResponse}}
 *                                      errors: {_meta{type:"error",message,error{validation{key:[msg]}}}}
 *   POST auth/forgotpassword           {email} or {values{email}} -> the confirmation as an input page (forms.json)
 *   POST auth/refresh                  {refreshToken} -> success + auth (the old refresh token is spent)
 *   POST auth/logout                   (Bearer) ends that session
 *   GET  auth/tve/mvpds                -> {mvpds[]}
 *   POST auth/tve/authenticate         {mvpdId} -> _meta redirect; neither mvpdId nor code -> _meta success for a device
 *                                      signed in with TVE, else second-screen (code for `activate`, no provider);
 *                                      {authorizationCode} -> _meta success once approved, else the same pending answer
 *   POST auth/code                     (Bearer anonymous) -> {secondScreen,codeEntry,validation{statusUrl,...}}
 *   GET  auth/code/{code}              (Bearer) -> {status: PENDING_SECOND_SCREEN_ACTION|FLOW_COMPLETED|EXPIRED|CANCELED}
 *   GET  auth/code/{code}/result?secret=  (statusUrl, no auth) -> {status,result{authDetails}} once
 *   GET|POST activate                  portal: form / {code,email,password} approves a second-screen or TVE code; a
 *                                      provider's (TVE redirect) code then goes 303 to activate?one_status=success
 *   GET  config?form-factor=           config.json with its formFactors[ff] merged in
 *   GET  menu?form-factor=             menu.json (only that form factor when it is mobile|tablet|tv)
 *   GET  i18n/locales, i18n/translations/{locale}
 *   GET  page/{id}?form-factor=        pages/{id}.json + pages/templates.json
 *   GET  catalog/collection/{id}[?page&pageSize], catalog/collection/{id}/next, catalog/item/{id}
 *   GET  catalog/channels, catalog/channels/{id}/schedule[?from&until] (UTC yyyy-MM-dd'T'HH:mm:ss'Z')
 *   GET  search?q=&page&pageSize       all words in title or description
 *   GET  user/profile                  ProfileComponent; DELETE user (412 while a subscription is active)
 *   GET  user/favorites                {data[{objectId,objectType}]}; POST user/favorites {id,type};
 *   POST user/favorites/remove {id,type}; GET user/favorites/items (paginated feed)
 *   GET  user/progress                 {data[{objectId,objectType,watched}]}; GET user/progress/items (feed)
 *   GET  user/preferences              {display[{variant:"multi_select",key,...}]}; POST user/preferences {key:[values]}
 *   GET  playback/{id}                 PlaybackDescriptor (entitlement checked); POST playback/{id}/interrupt|beacon
 *                                      {progress}; POST playback/{id}/resume; GET playback/{id}/download
 *   GET  streams/{id}/silence.wav, streams/{id}/live.mka (a live channel's), images/{name}.png (placeholder media)
 *   POST beacons                       [BeaconEvent] kept by id (count: GET beacons or beaconCount())
 *   GET  purchase/in-app/{google|amazon}/products?granting=tag...
 *   POST purchase/in-app/{p}/validate  google {purchaseType,receipt{productId|productIds,purchaseToken,purchaseState}}
 *                                      amazon {amazonUserId,receiptId "<termSku>:<id>"}; only paid (purchaseState 0)
 *                                      receipts of known plans grant the plan's tags and a subscription
 *   POST purchase/in-app/{p}/restore   {purchases[...]} -> 204 when at least one is valid
 * Accounts in data/accounts.json: alice@example.com / farm-alice-1 (no subscription),
 * bob@example.com / farm-bob-1 (subscribed, premium).
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<String> FORM_FACTORS = List.of("mobile", "tablet", "tv");

    private final HttpServer server;
    private final Path data;
    private final String base;
    private final JsonNode settings;
    private final List<ObjectNode> items = new ArrayList<>();
    private final List<ObjectNode> users = new CopyOnWriteArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Session> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, JsonNode> beacons = new ConcurrentHashMap<>();
    private final Map<String, String> claimedPurchases = new ConcurrentHashMap<>();
    /** Users whose sign-in has carried the preferences prompt: it goes with the first one only (the app keeps it until answered). */
    private final Set<String> prompted = ConcurrentHashMap.newKeySet();

    /** One issued access token; userId is null for the anonymous token of `hello`. */
    private record Session(String token, String refreshToken, String userId, String deviceId, long expiresAt) { }

    /** A second-screen (mvpdId null) or TVE code ("" when no provider was picked), approved at `activate` by a user. */
    private static final class Code {
        final String code = randomCode();
        final String secret = randomToken();
        final String mvpdId;
        final long expiresAt;
        String userId;
        boolean consumed;

        Code(String mvpdId, long ttlSeconds) {
            this.mvpdId = mvpdId;
            this.expiresAt = System.currentTimeMillis() + ttlSeconds * 1000;
        }

        String status() {
            if (consumed) return "CANCELED";
            if (userId != null) return "FLOW_COMPLETED";
            return System.currentTimeMillis() > expiresAt ? "EXPIRED" : "PENDING_SECOND_SCREEN_ACTION";
        }
    }

    /** An error answer: status, JSON body and extra headers. */
    private static final class HttpError extends RuntimeException {
        final int status;
        final JsonNode body;
        final String forbiddenReason;

        HttpError(int status, String message) {
            this(status, message, null, null);
        }

        HttpError(int status, String message, ObjectNode validation, String forbiddenReason) {
            super(message);
            this.status = status;
            this.forbiddenReason = forbiddenReason;
            ObjectNode meta = JSON.createObjectNode().put("type", "error").put("message", message);
            if (validation != null) meta.putObject("error").set("validation", validation);
            ObjectNode body = JSON.createObjectNode();
            body.set("_meta", meta);
            this.body = body;
        }
    }

    private BackendServer(Path dataDir, int port) throws IOException {
        data = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        settings = read("backend.json");
        read("catalog.json").get("items").forEach(item -> items.add((ObjectNode) item));
        read("accounts.json").get("users").forEach(user -> users.add((ObjectNode) user));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(Path dataDir, int port) throws IOException {
        BackendServer backend = new BackendServer(dataDir, port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/backend/data");
        BackendServer backend = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(backend.baseUrl());
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:40123/ */
    public String baseUrl() {
        return base + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int beaconCount() {
        return beacons.size();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    // Request handling

    private void handle(HttpExchange ex) throws IOException {
        try {
            try {
                String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
                String hash = settings.path("pathHash").asText();
                if (!hash.isEmpty() && path.startsWith(hash + "/")) path = path.substring(hash.length() + 1);
                List<String> seg = new ArrayList<>();
                for (String s : path.split("/")) seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                Object answer = route(ex, ex.getRequestMethod(), seg, query(ex), body(ex));
                if (answer == null) {
                    ex.sendResponseHeaders(204, -1);
                } else if (answer instanceof URI location) {
                    ex.getResponseHeaders().add("Location", location.toString());
                    ex.sendResponseHeaders(303, -1);
                } else if (answer instanceof byte[] bytes) {
                    ex.sendResponseHeaders(200, bytes.length);
                    ex.getResponseBody().write(bytes);
                } else if (answer instanceof InputStream stream) {
                    ex.sendResponseHeaders(200, 0); // made as it is read: sent in chunks
                    stream.transferTo(ex.getResponseBody());
                } else {
                    send(ex, 200, (JsonNode) answer);
                }
            } catch (HttpError e) {
                if (e.forbiddenReason != null) ex.getResponseHeaders().add("X-Forbidden-Reason", e.forbiddenReason);
                send(ex, e.status, e.body);
            } catch (RuntimeException e) {
                send(ex, 500, JSON.createObjectNode().put("message", String.valueOf(e)));
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] typed(HttpExchange ex, String type, byte[] bytes) {
        ex.getResponseHeaders().add("Content-Type", type);
        return bytes;
    }

    private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private Object route(HttpExchange ex, String method, List<String> s, Map<String, List<String>> q, JsonNode body) throws IOException {
        String p0 = s.get(0), p1 = s.size() > 1 ? s.get(1) : "";
        boolean get = method.equals("GET"), post = method.equals("POST");
        int n = s.size();
        switch (p0) {
            case "hello":
                if (post) return hello(body);
                break;
            case "bootstrap":
                if (get) return JSON.createObjectNode().put("pathHash", settings.path("pathHash").asText());
                break;
            case "auth":
                return auth(ex, method, s, q, body);
            case "activate":
                return activate(ex, method, q, body);
            case "config":
                if (get) return config(param(q, "form-factor"));
                break;
            case "menu":
                if (get) return menu(param(q, "form-factor"));
                break;
            case "i18n":
                if (get && p1.equals("locales")) return read("i18n/locales.json");
                if (get && p1.equals("translations") && n == 3) return translations(s.get(2));
                break;
            case "page":
                if (get && n == 2) return page(p1);
                break;
            case "catalog":
                if (get) return catalog(ex, s, q);
                break;
            case "search":
                if (get) return search(ex, param(q, "q"), q);
                break;
            case "user":
                return user(ex, method, s, q, body);
            case "playback":
                return playback(ex, method, s, body);
            case "streams":
                if (get && n == 3 && s.get(2).equals("live.mka") && item(p1).path("subtype").asText().equals("LIVE_CHANNEL")) {
                    ex.getResponseHeaders().add("Content-Type", "audio/x-matroska");
                    return liveSilence(); // a live channel runs on, past any on-air programme
                }
                if (get && n == 3 && s.get(2).equals("silence.wav")) return typed(ex, "audio/wav", silence(item(p1).get("video").path("duration").asInt()));
                break;
            case "images":
                if (get && n == 2) return typed(ex, "image/png", image(p1));
                break;
            case "beacons":
                if (post) return beaconBatch(body);
                if (get) return JSON.createObjectNode().put("count", beaconCount());
                break;
            case "purchase":
                if (n == 4 && p1.equals("in-app")) return purchase(ex, method, s.get(2), s.get(3), q, body);
                break;
            default:
        }
        throw new HttpError(404, "Not found");
    }

    // Sessions and accounts

    private JsonNode hello(JsonNode body) {
        String deviceId = body.path("deviceInfo").path("id").asText(randomToken());
        Session session = issue(null, deviceId);
        return JSON.createObjectNode().put("token", session.token).put("deviceId", deviceId);
    }

    private Session issue(String userId, String deviceId) {
        long ttl = settings.path("tokenTtlSeconds").asLong(3600);
        long expiresAt = userId == null ? Long.MAX_VALUE : System.currentTimeMillis() + ttl * 1000;
        Session session = new Session(randomToken(), randomToken(), userId, deviceId, expiresAt);
        sessions.put(session.token, session);
        if (userId != null) refreshTokens.put(session.refreshToken, session);
        return session;
    }

    private ObjectNode authResponse(Session session) {
        ObjectNode user = userById(session.userId);
        ObjectNode auth = JSON.createObjectNode()
                .put("token", session.token)
                .put("refreshToken", session.refreshToken)
                .put("expiration", ISO.format(Instant.ofEpochMilli(session.expiresAt)));
        ObjectNode principal = auth.putObject("principal").put("userId", session.userId);
        if (user.hasNonNull("mvpd")) principal.set("mvpd", mvpd(user.get("mvpd").asText()));
        auth.putObject("preferences").put("prompt", user.path("preferences").isEmpty() && prompted.add(session.userId));
        return auth;
    }

    private static ObjectNode success(String key, JsonNode value) {
        ObjectNode body = JSON.createObjectNode();
        ObjectNode meta = body.putObject("_meta").put("type", "success");
        if (value != null) meta.set(key, value);
        return body;
    }

    private Session session(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Session session = header == null ? null : sessions.get(header.replaceFirst("^Bearer ", ""));
        if (session == null || System.currentTimeMillis() > session.expiresAt) {
            throw new HttpError(403, "Authentication required", null, "authentication");
        }
        return session;
    }

    private ObjectNode signedInUser(HttpExchange ex) {
        Session session = session(ex);
        if (session.userId == null) throw new HttpError(403, "Sign in required", null, "authentication");
        return userById(session.userId);
    }

    private ObjectNode userById(String userId) {
        return users.stream().filter(u -> u.path("userId").asText().equals(userId)).findFirst()
                .orElseThrow(() -> new HttpError(403, "Unknown user", null, "authentication"));
    }

    private ObjectNode userByEmail(String email) {
        return users.stream().filter(u -> u.path("email").asText().equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private static String hash(String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private ObjectNode checkCredentials(String email, String password) {
        ObjectNode user = userByEmail(email);
        if (user == null || !user.path("passwordSha256").asText().equals(hash(password))) {
            throw new HttpError(401, "The e-mail address or password is incorrect.");
        }
        return user;
    }

    private Object auth(HttpExchange ex, String method, List<String> s, Map<String, List<String>> q, JsonNode body) {
        String what = s.size() > 1 ? s.get(1) : "";
        boolean get = method.equals("GET");
        JsonNode values = body.has("values") ? body.get("values") : body;
        switch (what) {
            case "login":
            case "register":
            case "forgotpassword":
                if (get) return form(what);
                validate(what, values);
                if (what.equals("login")) {
                    ObjectNode user = checkCredentials(values.path("email").asText(), values.path("password").asText());
                    return success("auth", authResponse(issue(user.get("userId").asText(), deviceId(body))));
                }
                if (what.equals("register")) return register(values, body);
                return form("forgotpassword-sent");
            case "refresh": {
                Session old = refreshTokens.remove(body.path("refreshToken").asText());
                if (old == null || users.stream().noneMatch(u -> u.path("userId").asText().equals(old.userId))) {
                    throw new HttpError(401, "The session has ended; please sign in again.");
                }
                return success("auth", authResponse(issue(old.userId, old.deviceId)));
            }
            case "logout": {
                Session session = session(ex);
                sessions.remove(session.token);
                refreshTokens.remove(session.refreshToken);
                return null;
            }
            case "tve":
                if (s.size() == 3 && s.get(2).equals("mvpds") && get) return read("mvpds.json");
                if (s.size() == 3 && s.get(2).equals("authenticate") && !get) return tveAuthenticate(body);
                break;
            case "code":
                if (s.size() == 2 && !get) {
                    session(ex);
                    return createCode(null);
                }
                if (s.size() == 3 && get) {
                    session(ex);
                    return JSON.createObjectNode().put("status", code(s.get(2)).status());
                }
                if (s.size() == 4 && get && s.get(3).equals("result")) return codeResult(s.get(2), param(q, "secret"));
                break;
            default:
        }
        throw new HttpError(404, "Not found");
    }

    private static String deviceId(JsonNode body) {
        return body.path("deviceInfo").path("id").asText("");
    }

    private JsonNode form(String name) {
        ObjectNode form = JSON.createObjectNode();
        form.set("display", read("forms.json").get(name));
        form.putObject("_meta").put("type", "input").put("message", "");
        return form;
    }

    /** Checks the submitted values against the form's required, regexp and match rules. */
    private void validate(String formName, JsonNode values) {
        ObjectNode validation = JSON.createObjectNode();
        for (JsonNode field : read("forms.json").get(formName)) {
            String key = field.path("key").asText();
            if (key.isEmpty()) continue;
            String value = values.path(key).asText("");
            List<String> messages = new ArrayList<>();
            if (value.isEmpty() || value.equals("false") && field.path("variant").asText().equals("checkbox")) {
                if (field.path("required").asBoolean()) messages.add("This field is required.");
            } else {
                for (JsonNode rule : field.path("validations")) {
                    boolean ok = rule.has("regexp") ? Pattern.compile(rule.get("regexp").asText()).matcher(value).matches()
                            : !rule.has("match") || value.equals(values.path(rule.get("match").asText()).asText());
                    if (!ok) messages.add(rule.path("message").asText());
                }
            }
            if (!messages.isEmpty()) validation.set(key, JSON.valueToTree(messages));
        }
        if (!validation.isEmpty()) throw new HttpError(400, "Please check the highlighted fields.", validation, null);
    }

    private JsonNode register(JsonNode values, JsonNode body) {
        String email = values.path("email").asText();
        synchronized (users) {
            if (userByEmail(email) != null) {
                ObjectNode validation = JSON.createObjectNode();
                validation.putArray("email").add("An account with this e-mail address already exists.");
                throw new HttpError(409, "An account with this e-mail address already exists.", validation, null);
            }
            ObjectNode user = JSON.createObjectNode().put("userId", "u-" + randomCode().toLowerCase(Locale.ROOT)).put("email", email)
                    .put("passwordSha256", hash(values.path("password").asText()));
            ObjectNode attributes = user.putObject("attributes");
            values.fields().forEachRemaining(e -> {
                if (!e.getKey().toLowerCase(Locale.ROOT).contains("password")) attributes.set(e.getKey(), e.getValue());
            });
            user.putArray("subscriptions");
            user.putArray("grantedEntitlementTags");
            user.putArray("favorites");
            user.putObject("progress");
            user.putObject("preferences");
            users.add(user);
            return success("auth", authResponse(issue(user.get("userId").asText(), deviceId(body))));
        }
    }

    private ObjectNode mvpd(String id) {
        for (JsonNode mvpd : read("mvpds.json").get("mvpds")) {
            if (mvpd.path("id").asText().equals(id)) return (ObjectNode) mvpd;
        }
        throw new HttpError(404, "Unknown provider");
    }

    private JsonNode tveAuthenticate(JsonNode body) {
        ObjectNode meta = JSON.createObjectNode();
        Code code;
        if (body.hasNonNull("authorizationCode")) {
            code = code(body.get("authorizationCode").asText());
            if (code.mvpdId == null) throw new HttpError(400, "Not a TV provider code");
            if (code.status().equals("FLOW_COMPLETED")) {
                code.consumed = true;
                if (!code.mvpdId.isEmpty()) userById(code.userId).put("mvpd", code.mvpdId);
                return tveResponse(success("auth", authResponse(issue(code.userId, deviceId(body)))).get("_meta"));
            }
            if (!code.status().equals("PENDING_SECOND_SCREEN_ACTION")) throw new HttpError(410, "The code is no longer valid.");
        } else if (body.hasNonNull("mvpdId")) {
            code = createCodeEntry(mvpd(body.path("mvpdId").asText()).get("id").asText());
        } else {
            Session tve = sessions.values().stream().filter(t -> !t.deviceId.isEmpty() && t.deviceId.equals(deviceId(body))
                    && System.currentTimeMillis() < t.expiresAt && users.stream().anyMatch(u -> u.path("userId").asText().equals(t.userId) && u.hasNonNull("mvpd")))
                    .findFirst().orElse(null);
            if (tve != null) return tveResponse(success("auth", authResponse(tve)).get("_meta"));
            code = createCodeEntry("");
        }
        if (code.mvpdId.isEmpty()) {
            meta.put("type", "second-screen").putObject("secondScreen")
                    .put("portalUrl", base + "/activate").put("authorizationCode", code.code);
        } else {
            meta.put("type", "redirect").putObject("redirect")
                    .put("targetUrl", base + "/activate?code=" + code.code).put("authorizationCode", code.code);
        }
        return tveResponse(meta);
    }

    private static JsonNode tveResponse(JsonNode meta) {
        ObjectNode body = JSON.createObjectNode();
        body.set("_meta", meta);
        return body;
    }

    private Code createCodeEntry(String mvpdId) {
        Code code = new Code(mvpdId, settings.path("codeTtlSeconds").asLong(600));
        codes.put(code.code, code);
        return code;
    }

    private JsonNode createCode(String mvpdId) {
        Code code = createCodeEntry(mvpdId);
        ObjectNode answer = JSON.createObjectNode();
        answer.putObject("secondScreen").put("url", base + "/activate").put("qrCodeUrl", base + "/activate?code=" + code.code);
        answer.putObject("codeEntry").put("code", code.code)
                .put("expiresAt", ISO.format(Instant.ofEpochMilli(code.expiresAt))).put("expiresAtTimestamp", code.expiresAt);
        answer.putObject("validation").put("statusUrl", base + "/auth/code/" + code.code + "/result?secret=" + code.secret)
                .put("pollingIntervalSeconds", settings.path("pollingIntervalSeconds").asInt(5));
        return answer;
    }

    private Code code(String value) {
        Code code = codes.get(value.toUpperCase(Locale.ROOT));
        if (code == null) throw new HttpError(404, "Unknown code");
        return code;
    }

    private JsonNode codeResult(String value, String secret) {
        Code code = code(value);
        if (!code.secret.equals(secret)) throw new HttpError(404, "Unknown code");
        ObjectNode answer = JSON.createObjectNode().put("status", code.status());
        if (code.status().equals("FLOW_COMPLETED") && code.mvpdId == null) {
            code.consumed = true;
            answer.putObject("result").set("authDetails", authResponse(issue(code.userId, "")));
        }
        return answer;
    }

    private Object activate(HttpExchange ex, String method, Map<String, List<String>> q, JsonNode body) {
        if (method.equals("GET")) {
            if (q.containsKey("one_status")) return typed(ex, "text/html; charset=utf-8", "<html><body>Signed in.</body></html>".getBytes(StandardCharsets.UTF_8));
            return typed(ex, "text/html; charset=utf-8", ("<html><body><form method=\"post\"><input name=\"code\" value=\"" + param(q, "code").replaceAll("[^A-Za-z0-9]", "")
                    + "\"><input name=\"email\"><input name=\"password\" type=\"password\"><button>Activate</button></form></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        Code code = code(body.path("code").asText());
        if (!code.status().equals("PENDING_SECOND_SCREEN_ACTION")) throw new HttpError(410, "The code is no longer valid.");
        code.userId = checkCredentials(body.path("email").asText(), body.path("password").asText()).get("userId").asText();
        // A provider's portal sends the browser back to the return address the app's web view waits for.
        return code.mvpdId == null || code.mvpdId.isEmpty() ? null : URI.create(base + "/activate?one_status=success");
    }

    // Config, menus, translations, pages

    private JsonNode config(String formFactor) {
        ObjectNode config = (ObjectNode) read("config.json");
        JsonNode override = config.remove("formFactors");
        if (override != null && override.has(formFactor)) merge(config, override.get(formFactor));
        return config;
    }

    private static void merge(ObjectNode target, JsonNode source) {
        source.fields().forEachRemaining(e -> {
            JsonNode old = target.get(e.getKey());
            if (old instanceof ObjectNode o && e.getValue().isObject()) merge(o, e.getValue());
            else target.set(e.getKey(), e.getValue());
        });
    }

    private JsonNode menu(String formFactor) {
        JsonNode menus = read("menu.json");
        if (!FORM_FACTORS.contains(formFactor)) return menus;
        ObjectNode one = JSON.createObjectNode();
        one.set(formFactor, menus.get(formFactor));
        return one;
    }

    private JsonNode translations(String locale) {
        String code = locale.toLowerCase(Locale.ROOT);
        for (JsonNode l : read("i18n/locales.json").get("locales")) {
            if (l.path("code").asText().equals(code)) return read("i18n/" + code + ".json");
        }
        throw new HttpError(404, "Unknown locale");
    }

    private JsonNode page(String id) {
        if (!id.matches("[A-Za-z0-9_-]+") || !Files.exists(data.resolve("pages/" + id + ".json"))) throw new HttpError(404, "Unknown page");
        ObjectNode page = JSON.createObjectNode();
        page.set("templates", read("pages/templates.json"));
        page.set("page", read("pages/" + id + ".json"));
        return page;
    }

    // Catalogue

    private ObjectNode item(String id) {
        return items.stream().filter(i -> i.path("id").asText().equals(id)).findFirst()
                .orElseThrow(() -> new HttpError(404, "Unknown item"));
    }

    /** The item as sent: internal keys dropped, URLs, images and the user's progress added. */
    private ObjectNode present(ObjectNode stored, ObjectNode user) {
        ObjectNode item = stored.deepCopy();
        item.remove("itemIds");
        String id = item.path("id").asText();
        boolean collection = item.path("type").asText().equals("COLLECTION");
        ObjectNode refs = item.has("refs") ? (ObjectNode) item.get("refs") : item.putObject("refs");
        refs.put("self", base + "/catalog/" + (collection ? "collection/" : "item/") + id);
        if (!item.has("images")) {
            ObjectNode images = item.putObject("images");
            images.putObject("poster").putArray("portrait").addObject().put("url", base + "/images/" + id + "-poster.png");
            images.putObject("still").putArray("landscape").addObject().put("url", base + "/images/" + id + "-still.png");
            ObjectNode thumbnail = images.putObject("thumbnail");
            thumbnail.putArray("landscape").addObject().put("url", base + "/images/" + id + "-thumb.png");
            thumbnail.putArray("portrait").addObject().put("url", base + "/images/" + id + "-thumb.png");
        }
        if (collection && !item.has("action")) {
            item.putObject("action").put("kind", "NAVIGATE_TO_PAGE").putObject("parameters")
                    .put("pageAlias", item.path("subtype").asText()).putObject("navigationContext").put("objectId", id).put("objectType", "collection");
        }
        if (item.get("video") instanceof ObjectNode video) {
            if (!item.has("action")) item.putObject("action").put("kind", "PLAY").putObject("parameters").put("itemId", id).put("itemType", "item");
            video.put("playback", base + "/playback/" + id);
            refs.put("next", base + "/catalog/collection/" + id + "/next");
            if (video.path("downloadable").asBoolean()) refs.put("download", base + "/playback/" + id + "/download");
            if (item.path("tvShow").has("id")) refs.put("tvShow", base + "/catalog/collection/" + item.get("tvShow").get("id").asText());
            if (user != null && user.path("progress").has(id)) video.set("watched", user.get("progress").get(id));
        }
        return item;
    }

    private List<ObjectNode> members(ObjectNode collection) {
        List<ObjectNode> list = new ArrayList<>();
        String id = collection.path("id").asText();
        if (collection.has("itemIds")) {
            collection.get("itemIds").forEach(i -> list.add(item(i.asText())));
        } else if ("TV_SHOW".equals(collection.path("subtype").asText())) {
            items.stream().filter(i -> i.path("subtype").asText().equals("TV_SHOW_SEASON") && i.path("tvShow").path("id").asText().equals(id))
                    .sorted(Comparator.comparingInt(i -> i.path("season").path("number").asInt())).forEach(list::add);
        } else if ("TV_SHOW_SEASON".equals(collection.path("subtype").asText())) {
            items.stream().filter(i -> i.path("season").path("id").asText().equals(id))
                    .sorted(Comparator.comparingInt(i -> i.path("episode").path("number").asInt())).forEach(list::add);
        }
        return list;
    }

    private ObjectNode optionalUser(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) return null;
        Session session = session(ex);
        return session.userId == null ? null : userById(session.userId);
    }

    /** One page of a list: {data, pageInfo, collection?, meta?}. */
    private ObjectNode paginate(List<ObjectNode> all, Map<String, List<String>> q, ObjectNode user) {
        int page = Math.max(1, intParam(q, "page", 1));
        int size = Math.min(100, Math.max(1, intParam(q, "pageSize", settings.path("pageSize").asInt(20))));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode list = answer.putArray("data");
        all.subList(from, to).forEach(i -> list.add(present(i, user)));
        answer.putObject("pageInfo").put("page", page).put("pageSize", size).put("total", all.size()).put("hasMore", to < all.size());
        return answer;
    }

    private JsonNode catalog(HttpExchange ex, List<String> s, Map<String, List<String>> q) {
        int n = s.size();
        String kind = n > 1 ? s.get(1) : "";
        ObjectNode user = optionalUser(ex);
        if (kind.equals("item") && n == 3) {
            ObjectNode answer = JSON.createObjectNode();
            answer.set("data", present(item(s.get(2)), user));
            return answer;
        }
        if (kind.equals("collection") && n == 3) {
            ObjectNode collection = item(s.get(2));
            if (!collection.path("type").asText().equals("COLLECTION")) throw new HttpError(404, "Not a collection");
            ObjectNode answer = paginate(members(collection), q, user);
            answer.set("collection", present(collection, user));
            return answer;
        }
        if (kind.equals("collection") && n == 4 && s.get(3).equals("next")) return next(item(s.get(2)), q, user);
        if (kind.equals("channels") && n == 2) return paginate(channels(), q, user);
        if (kind.equals("channels") && n == 4 && s.get(3).equals("schedule")) {
            ObjectNode channel = item(s.get(2));
            if (!channels().contains(channel)) throw new HttpError(404, "Unknown channel");
            Instant now = Instant.now();
            Instant from = instantParam(q, "from", now.truncatedTo(ChronoUnit.DAYS).minus(1, ChronoUnit.DAYS));
            Instant until = instantParam(q, "until", now.truncatedTo(ChronoUnit.DAYS).plus(8, ChronoUnit.DAYS));
            return paginate(schedule(channel, from, until), q, user);
        }
        throw new HttpError(404, "Not found");
    }

    private List<ObjectNode> channels() {
        return items.stream().filter(i -> i.path("subtype").asText().equals("LIVE_CHANNEL")).toList();
    }

    /** Programmes of the channel's daily line-up (schedules.json, UTC) that overlap [from, until). */
    private List<ObjectNode> schedule(ObjectNode channel, Instant from, Instant until) {
        List<ObjectNode> list = new ArrayList<>();
        JsonNode lineup = read("schedules.json").path(channel.get("id").asText());
        for (LocalDate day = LocalDate.ofInstant(from, ZoneOffset.UTC).minusDays(1); !day.atStartOfDay(ZoneOffset.UTC).toInstant().isAfter(until); day = day.plusDays(1)) {
            for (JsonNode slot : lineup) {
                Instant start = day.atTime(LocalTime.parse(slot.get("at").asText())).toInstant(ZoneOffset.UTC);
                Instant end = start.plus(slot.get("minutes").asLong(), ChronoUnit.MINUTES);
                if (!end.isAfter(from) || !start.isBefore(until)) continue;
                ObjectNode program = JSON.createObjectNode()
                        .put("id", channel.get("id").asText() + "-" + slot.get("id").asText() + "-" + day.toString().replace("-", ""))
                        .put("type", "ITEM").put("subtype", "LIVE_PROGRAM")
                        .put("title", slot.get("title").asText()).put("description", slot.path("description").asText());
                program.putObject("schedule").put("startsAt", ISO.format(start)).put("endsAt", ISO.format(end))
                        .put("startsAtEpoch", start.getEpochSecond()).put("endsAtEpoch", end.getEpochSecond())
                        .put("playableBeforeBroadcast", false).put("playableAfterBroadcast", slot.path("catchUp").asBoolean());
                program.putObject("channel").put("id", channel.get("id").asText()).put("title", channel.path("title").asText());
                list.add(program);
            }
        }
        list.sort(Comparator.comparing(p -> p.get("schedule").get("startsAtEpoch").asLong()));
        return list;
    }

    /** What to play after an item: later episodes of its show (BINGE), else videos sharing a genre (UP_NEXT). */
    private JsonNode next(ObjectNode current, Map<String, List<String>> q, ObjectNode user) {
        List<ObjectNode> list = new ArrayList<>();
        String meta;
        if (current.path("subtype").asText().equals("TV_SHOW_EPISODE")) {
            meta = "BINGE";
            boolean after = false;
            for (ObjectNode season : members(item(current.path("tvShow").path("id").asText()))) {
                for (ObjectNode episode : members(season)) {
                    if (after) list.add(episode);
                    after |= episode == current;
                }
            }
        } else {
            meta = "UP_NEXT";
            for (ObjectNode other : items) {
                if (other == current || !other.path("subtype").asText().equals("VIDEO")) continue;
                for (JsonNode genre : other.path("genres")) {
                    if (contains(current.path("genres"), genre.asText())) {
                        list.add(other);
                        break;
                    }
                }
            }
        }
        ObjectNode answer = paginate(list, q, user);
        answer.putObject("meta").put("type", meta).put("autoplayFirst", meta.equals("BINGE")).put("countdownSeconds", 10);
        return answer;
    }

    private JsonNode search(HttpExchange ex, String query, Map<String, List<String>> q) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<ObjectNode> hits = new ArrayList<>();
        for (ObjectNode item : items) {
            String text = (item.path("title").asText() + " " + item.path("description").asText()).toLowerCase(Locale.ROOT);
            boolean all = !query.isBlank();
            for (String word : words) all &= text.contains(word);
            if (all) hits.add(item);
        }
        return paginate(hits, q, optionalUser(ex));
    }

    // User service

    private Object user(HttpExchange ex, String method, List<String> s, Map<String, List<String>> q, JsonNode body) {
        ObjectNode user = signedInUser(ex);
        String what = s.size() > 1 ? s.get(1) : "";
        boolean get = method.equals("GET"), post = method.equals("POST");
        synchronized (user) {
            if (method.equals("DELETE") && s.size() == 1) {
                if (!user.path("subscriptions").isEmpty()) throw new HttpError(412, "Cancel the active subscription before deleting the account.");
                users.remove(user);
                sessions.values().removeIf(session -> user.get("userId").asText().equals(session.userId));
                refreshTokens.values().removeIf(session -> user.get("userId").asText().equals(session.userId));
                return null;
            }
            if (what.equals("profile") && get) return profile(user);
            if (what.equals("favorites")) {
                ArrayNode favorites = (ArrayNode) user.get("favorites");
                if (s.size() == 2 && get) return compact(favorites, user);
                if (s.size() == 3 && get && s.get(2).equals("items")) return paginate(resolve(favorites), q, user);
                if (post) {
                    String id = body.path("id").asText();
                    item(id);
                    boolean remove = s.size() == 3 && s.get(2).equals("remove");
                    for (Iterator<JsonNode> it = favorites.iterator(); it.hasNext(); ) if (it.next().asText().equals(id)) it.remove();
                    if (!remove) favorites.insert(0, id);
                    return null;
                }
            }
            if (what.equals("progress") && get) {
                List<String> ids = new ArrayList<>();
                user.get("progress").fields().forEachRemaining(e -> ids.add(e.getKey()));
                ids.sort(Comparator.comparing((String id) -> user.get("progress").get(id).path("date").asText()).reversed());
                ArrayNode order = JSON.valueToTree(ids);
                return s.size() == 3 && s.get(2).equals("items") ? paginate(resolve(order), q, user) : compact(order, user);
            }
            if (what.equals("preferences") && get) return read("preferences.json");
            if (what.equals("preferences") && post) return savePreferences(user, body);
        }
        throw new HttpError(404, "Not found");
    }

    private JsonNode profile(ObjectNode user) {
        ObjectNode profile = JSON.createObjectNode().put("userId", user.get("userId").asText());
        ObjectNode inner = profile.putObject("profile");
        ObjectNode attributes = user.path("attributes").deepCopy();
        attributes.put("email", user.get("email").asText());
        inner.set("attributes", attributes);
        inner.set("preferences", user.get("preferences"));
        inner.putObject("device").putObject("location").put("countryCode", "US");
        profile.putObject("authentication").put("type", user.has("mvpd") ? "tve" : "standard");
        ObjectNode entitlements = profile.putObject("entitlements");
        entitlements.set("subscriptions", user.get("subscriptions"));
        entitlements.put("canDownloadVideos", !user.get("subscriptions").isEmpty());
        entitlements.set("grantedEntitlementTags", user.get("grantedEntitlementTags"));
        return profile;
    }

    private List<ObjectNode> resolve(JsonNode ids) {
        List<ObjectNode> list = new ArrayList<>();
        ids.forEach(id -> items.stream().filter(i -> i.path("id").asText().equals(id.asText())).findFirst().ifPresent(list::add));
        return list;
    }

    private JsonNode compact(JsonNode ids, ObjectNode user) {
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode list = answer.putArray("data");
        for (ObjectNode item : resolve(ids)) {
            ObjectNode entry = list.addObject().put("objectId", item.get("id").asText()).put("objectType", item.path("type").asText());
            if (user.get("progress").has(item.get("id").asText())) entry.set("watched", user.get("progress").get(item.get("id").asText()));
        }
        return answer;
    }

    private JsonNode savePreferences(ObjectNode user, JsonNode body) {
        if (!body.isObject()) throw new HttpError(400, "An object of preference lists is expected.");
        Map<String, JsonNode> allowed = new HashMap<>();
        for (JsonNode component : read("preferences.json").get("display")) allowed.put(component.path("key").asText(), component.get("values"));
        ObjectNode validation = JSON.createObjectNode();
        body.fields().forEachRemaining(e -> {
            JsonNode options = allowed.get(e.getKey());
            boolean ok = options != null && e.getValue().isArray();
            if (ok) for (JsonNode v : e.getValue()) ok &= options.findValuesAsText("key").contains(v.asText());
            if (!ok) validation.putArray(e.getKey()).add("Unknown preference value.");
        });
        if (!validation.isEmpty()) throw new HttpError(400, "Unknown preferences.", validation, null);
        ((ObjectNode) user.get("preferences")).setAll((ObjectNode) body);
        return null;
    }

    // Playback

    private Object playback(HttpExchange ex, String method, List<String> s, JsonNode body) {
        if (s.size() < 2) throw new HttpError(404, "Not found");
        ObjectNode item = item(s.get(1));
        if (!item.has("video")) throw new HttpError(404, "Not playable");
        Session session = session(ex);
        ObjectNode user = session.userId == null ? null : userById(session.userId);
        JsonNode tags = item.get("video").path("entitlementTags");
        boolean entitled = tags.isEmpty();
        for (JsonNode tag : tags) entitled |= user != null && contains(user.get("grantedEntitlementTags"), tag.asText());
        if (!entitled) throw new HttpError(403, "A subscription is needed to watch this.", null, "entitlement");
        String action = s.size() > 2 ? s.get(2) : "";
        int duration = item.get("video").path("duration").asInt();
        if (method.equals("POST") && (action.equals("interrupt") || action.equals("beacon"))) {
            if (user != null) recordProgress(user, item, body.path("progress").asInt());
            return null;
        }
        if (method.equals("POST") && action.equals("resume")) return null;
        if (!method.equals("GET")) throw new HttpError(404, "Not found");
        ObjectNode info = JSON.createObjectNode();
        boolean live = item.path("subtype").asText().equals("LIVE_CHANNEL");
        // Silence of the item's length as WAV, which the player's ExoPlayer reads as a progressive file (the app plays
        // progressive files of the MP4 kind); a live channel's runs on without length or duration, which ExoPlayer reads as
        // live. A download is typed HLS, the only kinds the download manager takes; the Brightcove stand-in downloads it as
        // one file and plays that file as it finds it.
        boolean download = action.equals("download");
        info.putArray("videoStreams").addObject().put("url", base + "/streams/" + item.get("id").asText() + (live ? "/live.mka" : "/silence.wav"))
                .put("streamType", download ? "HLS" : "HTTP").put("containerType", download ? "HLS_M3U8" : "MP4").put("resolution", "ADAPTIVE")
                .put("label", item.path("title").asText()).put("live", live);
        info.putArray("audioTracks");
        info.putArray("subtitles");
        info.putArray("advertisements");
        ObjectNode answer = JSON.createObjectNode();
        ObjectNode markers = JSON.createObjectNode().put("end", duration).put("fullyWatched", duration * 95 / 100);
        ObjectNode events = JSON.createObjectNode();
        events.putObject("content.playback.progress").put("objectId", item.get("id").asText()).put("objectType", item.path("type").asText())
                .put("progress", "{{player.position}}");
        if (action.equals("download")) {
            if (!item.get("video").path("downloadable").asBoolean() || user == null || user.get("subscriptions").isEmpty()) {
                throw new HttpError(403, "Downloads need a subscription.", null, "entitlement");
            }
            Instant expires = Instant.now().plus(settings.path("downloadValidityDays").asLong(30), ChronoUnit.DAYS);
            answer.putObject("validity").put("expiresAt", ISO.format(expires)).put("expiresAtEpoch", expires.getEpochSecond());
            answer.set("downloadInfo", info);
        } else if (action.isEmpty()) {
            String id = item.get("id").asText();
            answer.set("playbackInfo", info);
            answer.putObject("refs").put("self", base + "/playback/" + id).put("next", base + "/catalog/collection/" + id + "/next")
                    .put("beacon", base + "/playback/" + id + "/beacon").put("interrupt", base + "/playback/" + id + "/interrupt")
                    .put("resume", base + "/playback/" + id + "/resume");
            if (user != null && user.get("progress").has(id)) answer.set("watched", user.get("progress").get(id));
        } else {
            throw new HttpError(404, "Not found");
        }
        answer.set("markers", markers);
        answer.set("events", events);
        return answer;
    }

    private void recordProgress(ObjectNode user, ObjectNode item, int seconds) {
        if (item.path("subtype").asText().equals("LIVE_CHANNEL")) return; // a live channel has no position to come back to
        int duration = Math.max(1, item.get("video").path("duration").asInt(1));
        int position = Math.max(0, Math.min(seconds, duration));
        ObjectNode watched = JSON.createObjectNode().put("date", ISO.format(Instant.now()));
        watched.putObject("progress").put("seconds", position).put("percentage", position * 100 / duration)
                .put("finished", position >= duration * 95 / 100);
        synchronized (user) {
            ((ObjectNode) user.get("progress")).set(item.get("id").asText(), watched);
        }
    }

    /** Silence of the given seconds (at least one) as WAV: 8 kHz, mono, 8-bit PCM. */
    private static byte[] silence(int seconds) {
        int rate = 8000, size = Math.max(1, seconds) * rate;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        while (wav.hasRemaining()) wav.put((byte) 0x80);
        return wav.array();
    }

    /** A live channel's silence as silence() makes it, in Matroska without duration or end: a second a cluster, made as it is read. */
    private static InputStream liveSilence() {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.writeBytes(element(0x1A45DFA3, element(0x4282, "matroska".getBytes(StandardCharsets.US_ASCII))));
        head.writeBytes(ByteBuffer.allocate(12).putInt(0x18538067).putLong(0x01FFFFFFFFFFFFFFL).array()); // segment, size unknown
        head.writeBytes(element(0x1549A966)); // info, no duration
        head.writeBytes(element(0x1654AE6B, element(0xAE, element(0xD7, new byte[] {1}), element(0x83, new byte[] {2}),
                element(0x86, "A_PCM/INT/LIT".getBytes(StandardCharsets.US_ASCII)), element(0xE1,
                        element(0xB5, ByteBuffer.allocate(8).putDouble(8000).array()), element(0x9F, new byte[] {1}), element(0x6264, new byte[] {8})))));
        byte[] block = new byte[4 + 8000]; // track 1, at the cluster's time, a key frame; a second of samples
        Arrays.fill(block, (byte) 0x80);
        block[0] = (byte) 0x81;
        block[1] = block[2] = 0;
        return new SequenceInputStream(new ByteArrayInputStream(head.toByteArray()), new SequenceInputStream(new Enumeration<>() {
            long second;

            @Override
            public boolean hasMoreElements() {
                return true;
            }

            @Override
            public InputStream nextElement() {
                byte[] time = ByteBuffer.allocate(8).putLong(second++ * 1000).array(); // in ms, the default scale
                return new ByteArrayInputStream(element(0x1F43B675, element(0xE7, time), element(0xA3, block)));
            }
        }));
    }

    /** An EBML element: its id, its size in eight bytes, its content. */
    private static byte[] element(int id, byte[]... content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) if (id >>> shift != 0) out.write(id >>> shift);
        out.writeBytes(ByteBuffer.allocate(8).putLong(0x0100000000000000L | Arrays.stream(content).mapToInt(c -> c.length).sum()).array());
        for (byte[] c : content) out.writeBytes(c);
        return out.toByteArray();
    }

    /** A small solid placeholder image, its colour taken from the name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.55f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 18; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JsonNode beaconBatch(JsonNode body) {
        if (!body.isArray()) throw new HttpError(400, "A list of events is expected.");
        for (JsonNode event : body) {
            if (!event.hasNonNull("id") || !event.hasNonNull("timestamp")) throw new HttpError(400, "Each event needs an id and a timestamp.");
        }
        for (JsonNode event : body) {
            beacons.put(event.get("id").asText(), event);
            JsonNode payload = event.path("payload");
            Session session = sessions.get(event.path("accessToken").asText());
            ObjectNode user = session != null && session.userId != null ? userById(session.userId)
                    : users.stream().filter(u -> u.path("userId").asText().equals(event.path("accessToken").asText())).findFirst().orElse(null);
            if (user != null && payload.has("objectId") && payload.has("progress")) {
                items.stream().filter(i -> i.path("id").asText().equals(payload.get("objectId").asText()) && i.has("video"))
                        .findFirst().ifPresent(item -> recordProgress(user, item, payload.get("progress").asInt()));
            }
        }
        return null;
    }

    // Purchases

    private Object purchase(HttpExchange ex, String method, String provider, String what, Map<String, List<String>> q, JsonNode body) {
        if (!provider.equals("google") && !provider.equals("amazon")) throw new HttpError(404, "Unknown store");
        ObjectNode user = signedInUser(ex);
        JsonNode definition = read("products.json").get("packageDefinition");
        if (what.equals("products") && method.equals("GET")) {
            List<String> granting = q.getOrDefault("granting", List.of());
            ObjectNode answer = JSON.createObjectNode();
            ArrayNode products = answer.putArray("products");
            for (JsonNode plan : definition.findValues("plans").stream().flatMap(p -> iterable(p).stream()).toList()) {
                boolean wanted = granting.isEmpty() || granting.stream().anyMatch(tag -> contains(plan.get("grantedEntitlementTags"), tag));
                if (wanted && plan.path("purchasable").asBoolean(true)) {
                    products.addObject().put("sku", sku(plan, provider)).set("entitlements", plan.get("grantedEntitlementTags"));
                }
            }
            answer.set("packageDefinition", definition);
            return answer;
        }
        if (!method.equals("POST")) throw new HttpError(404, "Not found");
        List<JsonNode> purchases = what.equals("restore") ? iterable(body.path("purchases")) : List.of(body);
        if (!what.equals("restore") && !what.equals("validate")) throw new HttpError(404, "Not found");
        int granted = 0;
        HttpError last = new HttpError(400, "No purchase to validate.");
        for (JsonNode purchase : purchases) {
            try {
                grant(user, provider, purchase, definition);
                granted++;
            } catch (HttpError e) {
                last = e;
            }
        }
        if (granted == 0) throw last;
        return null;
    }

    private static String sku(JsonNode plan, String provider) {
        return provider.equals("google") ? plan.path("google").path("productIdentifier").asText() : plan.path("amazon").path("termSku").asText();
    }

    /** Grants the plan of a paid store receipt to the user, once per purchase token. */
    private void grant(ObjectNode user, String provider, JsonNode purchase, JsonNode definition) {
        String sku, token;
        if (provider.equals("google")) {
            JsonNode receipt = purchase.path("receipt");
            sku = receipt.has("productId") ? receipt.get("productId").asText() : receipt.path("productIds").path(0).asText();
            token = receipt.path("purchaseToken").asText();
            if (receipt.path("purchaseState").asInt(-1) != 0) throw new HttpError(400, "The purchase is not paid.");
        } else {
            token = purchase.path("receiptId").asText();
            sku = token.contains(":") ? token.substring(0, token.indexOf(':')) : "";
            if (purchase.path("amazonUserId").asText().isEmpty()) throw new HttpError(400, "The purchase has no store user.");
        }
        JsonNode plan = definition.findValues("plans").stream().flatMap(p -> iterable(p).stream())
                .filter(p -> !sku.isEmpty() && sku(p, provider).equals(sku)).findFirst()
                .orElseThrow(() -> new HttpError(400, "Unknown product."));
        String userId = user.get("userId").asText();
        if (token.isEmpty() || !claimedPurchases.getOrDefault(provider + ":" + token, userId).equals(userId)) {
            throw new HttpError(409, "The purchase belongs to another account.");
        }
        claimedPurchases.put(provider + ":" + token, userId);
        synchronized (user) {
            ArrayNode subscriptions = (ArrayNode) user.get("subscriptions");
            for (JsonNode sub : subscriptions) if (sub.path("id").asText().equals(plan.get("id").asText())) return;
            ObjectNode sub = subscriptions.addObject().put("id", plan.get("id").asText()).put("label", plan.path("name").asText())
                    .put("purchaseMethod", provider.equals("google") ? "IAP_GOOGLE" : "IAP_AMAZON");
            sub.putObject(provider.equals("google") ? "googleProductDetails" : "amazonProductDetails").put("productId", sku);
            ArrayNode tags = (ArrayNode) user.get("grantedEntitlementTags");
            for (JsonNode tag : plan.get("grantedEntitlementTags")) if (!contains(tags, tag.asText())) tags.add(tag);
        }
    }

    // Helpers

    private JsonNode read(String name) {
        try {
            return JSON.readTree(Files.readString(data.resolve(name)).replace("${base}", base));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + data.resolve(name), e);
        }
    }

    private static JsonNode body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                ObjectNode form = JSON.createObjectNode();
                parse(new String(bytes, StandardCharsets.UTF_8)).forEach((k, v) -> form.put(k, v.get(0)));
                return form;
            }
            if (bytes.length == 0) return JSON.createObjectNode();
            try {
                return JSON.readTree(bytes);
            } catch (IOException e) {
                throw new HttpError(400, "The body is not JSON.");
            }
        }
    }

    private static Map<String, List<String>> query(HttpExchange ex) {
        String raw = ex.getRequestURI().getRawQuery();
        return raw == null ? Map.of() : parse(raw);
    }

    private static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String param(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static int intParam(Map<String, List<String>> q, String key, int fallback) {
        try {
            return param(q, key).isEmpty() ? fallback : Integer.parseInt(param(q, key));
        } catch (NumberFormatException e) {
            throw new HttpError(400, key + " must be a number.");
        }
    }

    private static Instant instantParam(Map<String, List<String>> q, String key, Instant fallback) {
        try {
            return param(q, key).isEmpty() ? fallback : Instant.from(ISO.parse(param(q, key)));
        } catch (RuntimeException e) {
            throw new HttpError(400, key + " must be a UTC time like 2026-01-31T08:00:00Z.");
        }
    }

    private static List<JsonNode> iterable(JsonNode array) {
        List<JsonNode> list = new ArrayList<>();
        array.forEach(list::add);
        return list;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode v : array) if (v.asText().equals(value)) return true;
        return false;
    }

    private static String randomToken() {
        byte[] bytes = new byte[18];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String randomCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(letters.charAt(RANDOM.nextInt(letters.length())));
        return code.toString();
    }
}
