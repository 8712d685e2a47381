/*
 * Stand-in for the SDK's backend (the sign-in and billing service), for tests and the example.
 *
 * It serves POST https://sdk.example/sdk_service/process on 127.0.0.1:443 over TLS, with the
 * certificate in the PKCS12 file named by the system property sdk.stub.keystore (password
 * "changeit"). A request is JSON {appId, transType, clientIdent, transTime, body (JSON text),
 * sign}, where sign = md5hex(appId#appKey#clientIdent#transTime#body) with the key given to
 * addApp for that appId. The reply is JSON {code ("0000" = success), message, appid, transType
 * (echoed), transTime, body: {...}}; a refused request gets another code, a message and no body.
 * Accounts, SMS codes, tokens and orders live in memory (see Ledger); every answer is worked
 * out from that state and the request.
 */
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkBackendStub {

    /** The one path the service answers. */
    public static final String PATH = "/sdk_service/process";

    private static final int PORT = 443;
    private static final String KEYSTORE_PROPERTY = "sdk.stub.keystore";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    /**
     * The socket is bound once per JVM. Robolectric may load this class more than once (one
     * class loader per sandbox), so the bound server is kept in the JVM-wide MBean registry and
     * each loaded copy of this class hands it its own request handler when start() is called.
     */
    private static final String PORT_MBEAN = "backendstub:type=Port";

    private static SdkBackendStub instance;

    private final Ledger ledger = new Ledger();
    private final List<JSONObject> received = new ArrayList<JSONObject>();
    private final HttpHandler handler = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            serve(exchange);
        }
    };

    private SdkBackendStub() {
    }

    /**
     * Starts the service on 127.0.0.1:443, or returns the one already running; in either case
     * the returned instance's state answers the requests from now on.
     */
    public static synchronized SdkBackendStub start() {
        if (instance == null) {
            instance = new SdkBackendStub();
        }
        try {
            instance.attach();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
        return instance;
    }

    /** Closes the socket, so the service cannot be reached until the next start(). */
    public static synchronized void stop() throws Exception {
        MBeanServer jvm = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(PORT_MBEAN);
        if (jvm.isRegistered(name)) {
            jvm.invoke(name, "close", new Object[0], new String[0]);
            jvm.unregisterMBean(name);
        }
    }

    /** Lets an app sign its requests: requests from unknown appIds are refused. */
    public synchronized void addApp(String appId, String appKey) {
        ledger.apps.put(appId, appKey);
    }

    /**
     * Forgets everything: apps, accounts, SMS codes, tokens, orders, roles, the QQ group, the
     * service phone, channel icons and the received requests.
     */
    public synchronized void reset() {
        ledger.clear();
        received.clear();
    }

    /** The customer QQ group SDK_INIT returns ("" until set). */
    public synchronized void setUserQqGroup(String userQqGroup) {
        ledger.userQqGroup = userQqGroup == null ? "" : userQqGroup;
    }

    /** The customer service phone SDK_INIT returns ("" until set). */
    public synchronized void setServicePhone(String servicePhone) {
        ledger.servicePhone = servicePhone == null ? "" : servicePhone;
    }

    /** Gives a payment channel (101, 102 or 103) an iconUrl in SUBMIT_ORDER's channelList; null removes it. */
    public synchronized void setChannelIconUrl(int channelId, String iconUrl) {
        if (iconUrl == null) {
            ledger.iconUrls.remove(String.valueOf(channelId));
        } else {
            ledger.iconUrls.put(String.valueOf(channelId), iconUrl);
        }
    }

    /** The last SMS code made for this phone, or null if none was. */
    public synchronized String lastSmsCode(String phone) {
        return ledger.lastSmsCode(phone);
    }

    /**
     * Every request received since the last reset, oldest first, each as
     * {transType, appId, clientIdent, transTime, body (the parsed body object), code (the reply code)}.
     */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<JSONObject>(received);
    }

    /** The received requests of one transType (a TRANSTYPE name), in the form of requests(). */
    public synchronized List<JSONObject> requests(String transType) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject request : received) {
            if (transType.equals(request.optString("transType"))) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * The order last submitted under this cpOrderId, or null: {cpOrderId, orderId (this
     * service's), appId, uid, amount, goodsName, goodsDesc, extInfo, status ("UNPAID": this
     * service never marks an order paid), channelId, payParam, notifyResult, notifyDesc}.
     */
    public synchronized JSONObject order(String cpOrderId) {
        return ledger.orderSnapshot(cpOrderId);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP side

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String reply;
            synchronized (this) {
                reply = answer(text).toString();
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Checks the envelope and the sign, then lets the ledger answer the transType. */
    private JSONObject answer(String text) {
        JSONObject request;
        try {
            request = new JSONObject(text);
        } catch (JSONException e) {
            return reply(null, null, Ledger.BAD_REQUEST, "请求格式错误", null);
        }
        String appId = Ledger.str(request, "appId");
        String transType = Ledger.str(request, "transType");
        String clientIdent = Ledger.str(request, "clientIdent");
        String transTime = Ledger.str(request, "transTime");
        String bodyText = Ledger.str(request, "body");
        String sign = Ledger.str(request, "sign");

        JSONObject record = new JSONObject();
        JSONObject body = null;
        try {
            body = bodyText.length() == 0 ? new JSONObject() : new JSONObject(bodyText);
        } catch (JSONException e) {
            body = null;
        }
        try {
            record.put("transType", transType);
            record.put("appId", appId);
            record.put("clientIdent", clientIdent);
            record.put("transTime", transTime);
            record.put("body", body != null ? body : (Object) bodyText);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        received.add(record);

        JSONObject reply;
        String appKey = ledger.apps.get(appId);
        if (body == null || transType.length() == 0) {
            reply = reply(appId, transType, Ledger.BAD_REQUEST, "请求格式错误", null);
        } else if (appKey == null) {
            reply = reply(appId, transType, Ledger.UNKNOWN_APP, "应用不存在: " + appId, null);
        } else if (!md5hex(appId + "#" + appKey + "#" + clientIdent + "#" + transTime + "#" + bodyText)
                .equalsIgnoreCase(sign)) {
            reply = reply(appId, transType, Ledger.BAD_SIGN, "签名错误", null);
        } else {
            try {
                reply = reply(appId, transType, Ledger.OK, "成功",
                        ledger.handle(appId, appKey, clientIdent, transType, body));
            } catch (Ledger.Refusal refusal) {
                reply = reply(appId, transType, refusal.code, refusal.getMessage(), null);
            } catch (JSONException e) {
                reply = reply(appId, transType, Ledger.BAD_REQUEST, "请求格式错误", null);
            }
        }
        try {
            record.put("code", reply.getString("code"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private JSONObject reply(String appId, String transType, String code, String message, JSONObject body) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", code);
            reply.put("message", message);
            if (appId != null && appId.length() > 0) {
                reply.put("appid", appId);
            }
            if (transType != null && transType.length() > 0) {
                reply.put("transType", transType);
            }
            reply.put("transTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            if (body != null) {
                reply.put("body", body);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    static String md5hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // The JVM-wide socket

    /** What the JVM-wide registry entry offers: installing the handler that answers PATH. */
    public interface Port {
        void serve(HttpHandler handler);

        void close();
    }

    private static final class BoundPort implements Port {
        private final HttpServer server;
        private HttpHandler current;

        BoundPort(HttpServer server) {
            this.server = server;
        }

        @Override
        public synchronized void serve(HttpHandler handler) {
            if (handler == current) {
                return;
            }
            if (current != null) {
                server.removeContext(PATH);
            }
            server.createContext(PATH, handler);
            current = handler;
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    private void attach() throws Exception {
        MBeanServer jvm = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(PORT_MBEAN);
        if (!jvm.isRegistered(name)) {
            HttpsServer server = open();
            try {
                jvm.registerMBean(new StandardMBean(new BoundPort(server), Port.class), name);
            } catch (InstanceAlreadyExistsException raced) {
                server.stop(0);
            }
        }
        jvm.invoke(name, "serve", new Object[] {handler}, new String[] {HttpHandler.class.getName()});
    }

    private static HttpsServer open() throws Exception {
        String keystore = System.getProperty(KEYSTORE_PROPERTY);
        if (keystore == null || keystore.length() == 0) {
            throw new IllegalStateException("system property " + KEYSTORE_PROPERTY + " is not set");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            keys.load(in, KEYSTORE_PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD);
        // "TLS", not a named provider: under Robolectric Conscrypt comes first and must serve it.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpsServer server = HttpsServer.create(new InetSocketAddress(loopback, PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        }));
        server.start();
        return server;
    }
}
