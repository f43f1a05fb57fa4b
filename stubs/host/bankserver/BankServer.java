/*
 * STAND-IN for the bank's OTP server, which cannot be had.
 *
 * A small real HTTPS server on this machine (localhost, port 8443 by default) that answers the
 * three POST calls of app.network.ApiService under https://localhost:8443/api/ :
 *   Totp/getChannelsInfo, Totp/Verification, Totp/RemovePhone.
 * It presents the key and certificate of server.p12 (this folder); that certificate is the one
 * exported to src/main/res/raw/user, the only certificate the app trusts. Its channels, issued
 * tokens and reply texts come from bank-data.json (this folder), loaded at start and by reset();
 * phone bindings made by Verification / released by RemovePhone are kept in memory only.
 * The real bank's contract is unknown: field values ("CARD", "NUMERIC"), response codes and
 * texts here are guesses that fit what the app reads.
 * TLS is the JVM's default SSLContext: SunJSSE on a plain JVM, Conscrypt under Robolectric (which
 * puts Conscrypt first; the JDK's own TLS then fails to initialise, so it is not forced).
 *
 * Uses only the JDK (com.sun.net.httpserver) and Gson.
 *   BankServer.start()        start on 8443 (or return the server already running in this JVM)
 *   BankServer.start(port)    same on another port (0 = any free port; see port())
 *   BankServer.reset()        reload bank-data.json, drop bindings and the request log
 *   BankServer.stop()
 *   java bankserver.BankServer [port]   run it on its own until killed
 * Files are looked up in the folder named by the system property "bankserver.home", else in
 * stubs/host/bankserver under the working directory or one of its parents.
 */
package bankserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BankServer {

    /** Port of AppSettings.appSetting ("https://localhost:8443/api/"). */
    public static final int DEFAULT_PORT = 8443;
    /** Keystore (PKCS12) with the server's private key and self-signed certificate for localhost. */
    public static final String KEYSTORE_FILE = "server.p12";
    public static final String KEYSTORE_PASSWORD = "bankotp-standin";
    /** PKCS12 keeps one password: the key password is the store password. */
    public static final String KEY_PASSWORD = "bankotp-standin";
    public static final String KEY_ALIAS = "bankserver";
    public static final String DATA_FILE = "bank-data.json";
    /** Certificate that expired in 2020 (same subject), for the app's expiry check. */
    public static final String EXPIRED_CERT_FILE = "expired.pem";

    public static final String PATH_CHANNELS = "/api/Totp/getChannelsInfo";
    public static final String PATH_VERIFICATION = "/api/Totp/Verification";
    public static final String PATH_REMOVE_PHONE = "/api/Totp/RemovePhone";

    /** userNameType of card channels (the app compares it with "CARD"). */
    public static final String CARD = "CARD";
    /** userNameCharType of digit-only login ids (the app compares it with "NUMERIC"). */
    public static final String NUMERIC = "NUMERIC";

    // responseCode values (0 = ok, as app.network.ApiResponse reads it)
    public static final int RC_OK = 0;
    public static final int RC_BAD_REQUEST = 1;
    public static final int RC_APP_PASSWORD = 2;
    public static final int RC_UNKNOWN_CHANNEL = 3;
    public static final int RC_BAD_LOGIN_ID = 4;
    public static final int RC_WRONG_TOKEN = 5;
    public static final int RC_WRONG_CHANNEL = 6;
    public static final int RC_WRONG_LOGIN_ID = 7;
    public static final int RC_NO_PHONE_ID = 8;
    public static final int RC_BOUND_ELSEWHERE = 9;

    // ---- data file model -------------------------------------------------------------------

    /** A channel, with the field names of com.zalbetro.bankotp.api.extra.ChannelsInfoModel. */
    public static final class Channel {
        @SerializedName("channelId") public long channelId;
        @SerializedName("channelNameFA") public String channelNameFA;
        @SerializedName("channelNameEN") public String channelNameEN;
        @SerializedName("userNameType") public String userNameType;
        @SerializedName("userNameCharType") public String userNameCharType;
        @SerializedName("userNameMinLength") public long userNameMinLength;
        @SerializedName("userNameMaxLength") public long userNameMaxLength;
        @SerializedName("otpDigitCount") public int otpDigitCount;
        @SerializedName("otpTimeStep") public int otpTimeStep;
    }

    /** A token the bank issued: serial (10 chars), activation code (20, upper case), the channel
     *  and login id (card number or user name) it was issued for, the phone it is bound to. */
    public static final class Token {
        @SerializedName("tokenSerialNo") public String tokenSerialNo;
        @SerializedName("activationCode") public String activationCode;
        @SerializedName("channelId") public long channelId;
        @SerializedName("loginId") public String loginId;
        @SerializedName("phoneId") public String phoneId;
    }

    static final class Text {
        @SerializedName("fa") String fa;
        @SerializedName("en") String en;
    }

    static final class Data {
        @SerializedName("channels") List<Channel> channels = new ArrayList<>();
        @SerializedName("tokens") List<Token> tokens = new ArrayList<>();
        @SerializedName("messages") Map<String, Text> messages = new LinkedHashMap<>();
    }

    /** One request received: its path and JSON body (null when the body was not JSON). */
    public static final class Request {
        public final String path;
        public final JsonObject body;

        Request(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    // ---- the running server of this JVM ----------------------------------------------------

    private static BankServer running;

    /** JVM-wide slot for the running server. Each Robolectric sandbox loads its own copy of this
     *  class, so the static field alone would let a second sandbox bind the port again. The slot is
     *  a java.util.logging Handler on a logger of this name (the JDK's LogManager is shared by all
     *  class loaders); closing the handler stops its server. Nothing is ever logged there. */
    private static final String SLOT_LOGGER = "bankserver.BankServer.running";

    private static final class Slot extends java.util.logging.Handler {
        private final BankServer server;

        Slot(BankServer server) {
            this.server = server;
        }

        @Override
        public void publish(java.util.logging.LogRecord record) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
            server.close();
            synchronized (BankServer.class) {
                if (running == server) {
                    running = null;
                }
            }
        }
    }

    /** Starts the server on {@link #DEFAULT_PORT}, or returns the one already running. */
    public static synchronized BankServer start() {
        return start(DEFAULT_PORT);
    }

    /** Starts the server on {@code port} (0: any free port), or returns the one already running
     *  when it listens on that port (any port when {@code port} is 0). A server started by another
     *  copy of this class (another class loader) is stopped first. */
    public static synchronized BankServer start(int port) {
        if (running != null) {
            if (port == 0 || running.port() == port) {
                return running;
            }
            throw new IllegalStateException("BankServer already runs on port " + running.port()
                    + ", not " + port + "; stop() it first");
        }
        stopOtherCopy();
        BankServer server = new BankServer(port);
        server.open();
        running = server;
        server.slotLogger = java.util.logging.Logger.getLogger(SLOT_LOGGER);  // held: loggers are weak
        server.slotLogger.addHandler(new Slot(server));
        return server;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            for (java.util.logging.Handler h : java.util.logging.Logger.getLogger(SLOT_LOGGER).getHandlers()) {
                if (h instanceof Slot && ((Slot) h).server == running) {
                    java.util.logging.Logger.getLogger(SLOT_LOGGER).removeHandler(h);
                }
            }
            running = null;
        }
        stopOtherCopy();
    }

    /** Stops a server started by another copy of this class (another class loader), if any. */
    private static void stopOtherCopy() {
        java.util.logging.Logger slot = java.util.logging.Logger.getLogger(SLOT_LOGGER);
        for (java.util.logging.Handler h : slot.getHandlers()) {
            if (!(h instanceof Slot && ((Slot) h).server == running)) {
                slot.removeHandler(h);
                h.close();
            }
        }
    }

    /** The running server, or null. */
    public static synchronized BankServer current() {
        return running;
    }

    /** Reloads the data file into the running server (drops phone bindings and the request log). */
    public static synchronized void reset() {
        if (running != null) {
            running.reload();
        }
    }

    /** The folder holding server.p12, bank-data.json and expired.pem. */
    public static File home() {
        String prop = System.getProperty("bankserver.home");
        if (prop != null && !prop.isEmpty()) {
            return new File(prop);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs" + File.separator + "host" + File.separator + "bankserver");
            if (new File(candidate, DATA_FILE).isFile()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/host/bankserver not found from " + dir
                + "; set -Dbankserver.home=<folder>");
    }

    // ---- instance ----------------------------------------------------------------------------

    private final int requestedPort;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Request> requestLog = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer httpsServer;
    private ExecutorService executor;
    private Data data;
    private java.util.logging.Logger slotLogger;

    public BankServer(int port) {
        this.requestedPort = port;
    }

    /** Binds to localhost and starts serving. */
    public synchronized void open() {
        if (httpsServer != null) {
            return;
        }
        reload();
        try {
            SSLContext ssl = sslContext(new File(home(), KEYSTORE_FILE));
            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 16);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this::handle);
            executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "BankServer");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
            httpsServer = server;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("BankServer could not start on port " + requestedPort + ": " + e, e);
        }
    }

    /** Stops serving at once. */
    public synchronized void close() {
        if (httpsServer != null) {
            httpsServer.stop(0);
            httpsServer = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The port it listens on. */
    public synchronized int port() {
        return httpsServer != null ? httpsServer.getAddress().getPort() : requestedPort;
    }

    /** "https://localhost:PORT/api/", the base URL the app uses. */
    public String baseUrl() {
        return "https://localhost:" + port() + "/api/";
    }

    /** Reloads the data file: channels, tokens (with their initial bindings), texts. */
    public synchronized void reload() {
        File file = new File(home(), DATA_FILE);
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Data loaded = gson.fromJson(reader, Data.class);
            if (loaded == null || loaded.channels == null || loaded.tokens == null) {
                throw new IllegalStateException(file + " has no channels/tokens");
            }
            if (loaded.messages == null) {
                loaded.messages = new LinkedHashMap<>();
            }
            data = loaded;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file + ": " + e, e);
        }
        requestLog.clear();
    }

    /** A copy of the channels. */
    public synchronized List<Channel> channels() {
        return gson.fromJson(gson.toJson(data.channels), new com.google.gson.reflect.TypeToken<List<Channel>>() { }.getType());
    }

    /** A copy of the issued tokens with their current bindings. */
    public synchronized List<Token> tokens() {
        return gson.fromJson(gson.toJson(data.tokens), new com.google.gson.reflect.TypeToken<List<Token>>() { }.getType());
    }

    /** The phone id the token with this serial is bound to now (null: not bound or unknown). */
    public synchronized String phoneIdOf(String serial) {
        for (Token t : data.tokens) {
            if (t.tokenSerialNo.equals(serial)) {
                return t.phoneId;
            }
        }
        return null;
    }

    /** The requests received since start / the last reset, oldest first. */
    public List<Request> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /** The last request received on this path (e.g. PATH_VERIFICATION), or null. */
    public Request lastRequest(String path) {
        synchronized (requestLog) {
            for (int i = requestLog.size() - 1; i >= 0; i--) {
                if (requestLog.get(i).path.equals(path)) {
                    return requestLog.get(i);
                }
            }
        }
        return null;
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean known = PATH_CHANNELS.equals(path) || PATH_VERIFICATION.equals(path)
                    || PATH_REMOVE_PHONE.equals(path);
            if (!known) {
                send(exchange, 404, reply(RC_BAD_REQUEST, "BAD_REQUEST"));
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("Allow", "POST");
                send(exchange, 405, reply(RC_BAD_REQUEST, "BAD_REQUEST"));
                return;
            }
            JsonObject body = null;
            try {
                JsonElement parsed = JsonParser.parseString(
                        new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            } catch (RuntimeException notJson) {
                body = null;
            }
            requestLog.add(new Request(path, body));
            if (body == null) {
                send(exchange, 400, reply(RC_BAD_REQUEST, "BAD_REQUEST"));
                return;
            }
            JsonObject answer;
            synchronized (this) {
                if (PATH_CHANNELS.equals(path)) {
                    answer = channelsInfo(body);
                } else if (PATH_VERIFICATION.equals(path)) {
                    answer = verification(body);
                } else {
                    answer = removePhone(body);
                }
            }
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, reply(RC_BAD_REQUEST, "BAD_REQUEST"));
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the three calls -----------------------------------------------------------------------

    /** ReqGetChannelsInfo {appPassword} → ResGetChannelsInfo {responseCode, ..., channelPojoList}. */
    private JsonObject channelsInfo(JsonObject req) {
        if (!hasAppPassword(req)) {
            return reply(RC_APP_PASSWORD, "APP_PASSWORD");
        }
        JsonObject answer = reply(RC_OK, "OK");
        answer.add("channelPojoList", gson.toJsonTree(data.channels));
        return answer;
    }

    /** ReqVerification {appPassword, loginId, tokenSerialNo, activationCode, phoneId, channelId,
     *  dateAndTime} → ResVerification; binds the token to phoneId. */
    private JsonObject verification(JsonObject req) {
        if (!hasAppPassword(req)) {
            return reply(RC_APP_PASSWORD, "APP_PASSWORD");
        }
        Channel channel = null;
        Long channelId = longField(req, "channelId");
        if (channelId != null) {
            for (Channel c : data.channels) {
                if (c.channelId == channelId) {
                    channel = c;
                }
            }
        }
        if (channel == null) {
            return reply(RC_UNKNOWN_CHANNEL, "UNKNOWN_CHANNEL");
        }
        String loginId = asciiDigits(stringField(req, "loginId"));
        if (!validLoginId(channel, loginId)) {
            return reply(RC_BAD_LOGIN_ID, CARD.equals(channel.userNameType) ? "BAD_CARD_NUMBER" : "BAD_USER_NAME");
        }
        String phoneId = stringField(req, "phoneId");
        if (phoneId.isEmpty()) {
            return reply(RC_NO_PHONE_ID, "NO_PHONE_ID");
        }
        Token token = findToken(stringField(req, "tokenSerialNo"), stringField(req, "activationCode"));
        if (token == null) {
            return reply(RC_WRONG_TOKEN, "WRONG_TOKEN");
        }
        if (token.channelId != channel.channelId) {
            return reply(RC_WRONG_CHANNEL, "WRONG_CHANNEL");
        }
        if (!token.loginId.equals(loginId)) {
            return reply(RC_WRONG_LOGIN_ID, "WRONG_LOGIN_ID");
        }
        if (token.phoneId != null && !token.phoneId.isEmpty() && !token.phoneId.equals(phoneId)) {
            return reply(RC_BOUND_ELSEWHERE, "BOUND_ELSEWHERE");
        }
        token.phoneId = phoneId;  // same phone again: stays bound, answered as ok
        return reply(RC_OK, "OK");
    }

    /** ReqRemovePhone {appPassword, tokenSerialNo, activationCode} → ResRemovePhone; releases the
     *  token from its phone. A token bound to no phone is answered ok as well (nothing to do). */
    private JsonObject removePhone(JsonObject req) {
        if (!hasAppPassword(req)) {
            return reply(RC_APP_PASSWORD, "APP_PASSWORD");
        }
        Token token = findToken(stringField(req, "tokenSerialNo"), stringField(req, "activationCode"));
        if (token == null) {
            return reply(RC_WRONG_TOKEN, "WRONG_TOKEN");
        }
        if (token.phoneId == null) {
            return reply(RC_OK, "ALREADY_RELEASED");
        }
        token.phoneId = null;
        return reply(RC_OK, "OK");
    }

    // ---- rules ---------------------------------------------------------------------------------

    private static boolean hasAppPassword(JsonObject req) {
        return !stringField(req, "appPassword").isEmpty();
    }

    private Token findToken(String serial, String activationCode) {
        if (serial.isEmpty() || activationCode.isEmpty()) {
            return null;
        }
        for (Token t : data.tokens) {
            if (t.tokenSerialNo.equals(serial) && t.activationCode.equalsIgnoreCase(activationCode)) {
                return t;
            }
        }
        return null;
    }

    private static boolean validLoginId(Channel channel, String loginId) {
        if (loginId.isEmpty() || loginId.length() < channel.userNameMinLength
                || loginId.length() > channel.userNameMaxLength) {
            return false;
        }
        boolean digitsOnly = CARD.equals(channel.userNameType) || NUMERIC.equals(channel.userNameCharType);
        for (int i = 0; i < loginId.length(); i++) {
            char c = loginId.charAt(i);
            boolean ok = digitsOnly ? (c >= '0' && c <= '9')
                    : (Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-' || c == '@');
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Persian (U+06F0..) and Arabic (U+0660..) digits to ASCII; trims. */
    private static String asciiDigits(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.trim().toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') {
                out.append((char) ('0' + (c - '\u06F0')));
            } else if (c >= '\u0660' && c <= '\u0669') {
                out.append((char) ('0' + (c - '\u0660')));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String stringField(JsonObject req, String name) {
        JsonElement e = req.get(name);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return "";
        }
        return e.getAsString().trim();
    }

    private static Long longField(JsonObject req, String name) {
        JsonElement e = req.get(name);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        try {
            return Long.parseLong(e.getAsString().trim());
        } catch (NumberFormatException notNumber) {
            return null;
        }
    }

    /** {responseCode, responseDescFA, responseDescEN} with the texts of bank-data.json. */
    private JsonObject reply(int code, String messageKey) {
        Text text = data != null ? data.messages.get(messageKey) : null;
        JsonObject json = new JsonObject();
        json.addProperty("responseCode", code);
        json.addProperty("responseDescFA", text != null && text.fa != null ? text.fa : messageKey);
        json.addProperty("responseDescEN", text != null && text.en != null ? text.en : messageKey);
        return json;
    }

    private static SSLContext sslContext(File keystoreFile) throws IOException, java.security.GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystoreFile)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Runs the server on its own: java bankserver.BankServer [port]. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BankServer server = start(port);
        System.out.println("Stand-in bank OTP server at " + server.baseUrl()
                + " (data: " + new File(home(), DATA_FILE) + ")");
        Thread.currentThread().join();
    }
}
