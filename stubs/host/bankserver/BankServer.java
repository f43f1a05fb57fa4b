/*
 * STAND-IN for the bank's OTP server, which cannot be had.
 *
 * A small real HTTPS server on this machine (localhost:8443, the address of AppSettings.baseUrl)
 * answering the three POST calls of app.network.ApiService under /api/: Totp/getChannelsInfo,
 * Totp/Verification and Totp/RemovePhone. It presents the key of server.p12, whose certificate is
 * src/main/res/raw/user, the only one the app trusts. Channels, issued tokens and reply texts come
 * from bank-data.json (loaded at start and by reset()); phone bindings are kept in memory.
 * The real bank's contract is unknown: codes and texts here are guesses that fit what the app reads.
 * TLS is the JVM's default (Conscrypt under Robolectric, which then breaks the JDK's own).
 * Each Robolectric sandbox loads its own copy of this class: the running server is also kept in a
 * JVM-wide slot (a logging Handler, the JDK's LogManager being shared) so a second copy replaces it.
 */
package bankserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BankServer {
    public static final String PATH_CHANNELS = "/api/Totp/getChannelsInfo";
    public static final String PATH_VERIFICATION = "/api/Totp/Verification";
    public static final String PATH_REMOVE_PHONE = "/api/Totp/RemovePhone";
    private static final File HOME = new File("stubs/host/bankserver");
    private static final char[] PASSWORD = "bankotp-standin".toCharArray();
    private static final Logger SLOT = Logger.getLogger("bankserver.BankServer.running");
    private static BankServer running;

    /** One request received: its path and JSON body. */
    public static final class Request {
        public final String path;
        public final JsonObject body;

        Request(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }
    }

    static final class Channel {
        long channelId, userNameMinLength, userNameMaxLength;
        String channelNameFA, channelNameEN, userNameType, userNameCharType;
        int otpDigitCount, otpTimeStep;
    }

    static final class Token {
        String tokenSerialNo, activationCode, loginId, phoneId;
        long channelId;
    }

    static final class Data {
        List<Channel> channels;
        List<Token> tokens;
        Map<String, Map<String, String>> messages;
    }

    private final Gson gson = new Gson();
    private final List<Request> requests = new ArrayList<>();
    private final HttpsServer server;
    private Data data;

    private BankServer() throws Exception {
        reload();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "server.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8443), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server, or returns the one this copy of the class already runs. */
    public static synchronized BankServer start() {
        if (running == null) {
            stop();
            try {
                running = new BankServer();
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in bank server could not start", e);
            }
            final BankServer server = running;
            SLOT.addHandler(new Handler() {
                @Override public void publish(LogRecord record) { }
                @Override public void flush() { }
                @Override public void close() {
                    server.server.stop(0);
                    synchronized (BankServer.class) {
                        if (running == server) {
                            running = null;
                        }
                    }
                }
            });
        }
        return running;
    }

    /** Stops the running server, whichever copy of the class started it. */
    public static synchronized void stop() {
        for (Handler slot : SLOT.getHandlers()) {
            SLOT.removeHandler(slot);
            slot.close();
        }
    }

    public static synchronized BankServer current() {
        return running;
    }

    /** Reloads bank-data.json: drops the phone bindings and the requests received. */
    public static synchronized void reset() {
        if (running != null) {
            running.reload();
        }
    }

    private synchronized void reload() {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(HOME, "bank-data.json")), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        requests.clear();
    }

    /** The requests received since the start or the last reset. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request received on this path, or null. */
    public synchronized Request lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** The phone the token with this serial is bound to now, or null. */
    public synchronized String phoneIdOf(String serial) {
        Token token = findToken(serial, null);
        return token == null ? null : token.phoneId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            synchronized (this) {
                requests.add(new Request(path, body.getAsJsonObject()));
                answer = answer(path, body.getAsJsonObject());
            }
            if (answer == null) {
                status = 404;
                answer = reply(1, "BAD_REQUEST");
            }
        } catch (RuntimeException notJson) {
            status = 400;
            answer = reply(1, "BAD_REQUEST");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, JsonObject req) {
        if (text(req, "appPassword").isEmpty()) {
            return reply(2, "APP_PASSWORD");
        }
        if (PATH_CHANNELS.equals(path)) {
            JsonObject answer = reply(0, "OK");
            answer.add("channelPojoList", gson.toJsonTree(data.channels));
            return answer;
        }
        Token token = findToken(text(req, "tokenSerialNo"), text(req, "activationCode"));
        if (PATH_REMOVE_PHONE.equals(path)) {
            if (token == null) {
                return reply(5, "WRONG_TOKEN");
            }
            token.phoneId = null;
            return reply(0, "OK");
        }
        if (!PATH_VERIFICATION.equals(path)) {
            return null;
        }
        Channel channel = null;
        for (Channel c : data.channels) {
            if (String.valueOf(c.channelId).equals(text(req, "channelId"))) {
                channel = c;
            }
        }
        String loginId = text(req, "loginId");
        String phoneId = text(req, "phoneId");
        if (channel == null) {
            return reply(3, "UNKNOWN_CHANNEL");
        } else if (loginId.length() < channel.userNameMinLength || loginId.length() > channel.userNameMaxLength
                || ("NUMERIC".equals(channel.userNameCharType) && !loginId.matches("[0-9]*"))) {
            return reply(4, "CARD".equals(channel.userNameType) ? "BAD_CARD_NUMBER" : "BAD_USER_NAME");
        } else if (phoneId.isEmpty()) {
            return reply(8, "NO_PHONE_ID");
        } else if (token == null) {
            return reply(5, "WRONG_TOKEN");
        } else if (token.channelId != channel.channelId) {
            return reply(6, "WRONG_CHANNEL");
        } else if (!token.loginId.equals(loginId)) {
            return reply(7, "WRONG_LOGIN_ID");
        } else if (token.phoneId != null && !token.phoneId.equals(phoneId)) {
            return reply(9, "BOUND_ELSEWHERE");
        }
        token.phoneId = phoneId;
        return reply(0, "OK");
    }

    /** The issued token with this serial and (unless null) this activation code, any case. */
    private Token findToken(String serial, String activationCode) {
        for (Token t : data.tokens) {
            if (t.tokenSerialNo.equals(serial) && (activationCode == null || t.activationCode.equalsIgnoreCase(activationCode))) {
                return t;
            }
        }
        return null;
    }

    private static String text(JsonObject req, String name) {
        JsonElement e = req.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private JsonObject reply(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("responseCode", code);
        json.addProperty("responseDescFA", data.messages.get(message).get("fa"));
        json.addProperty("responseDescEN", data.messages.get(message).get("en"));
        return json;
    }
}
