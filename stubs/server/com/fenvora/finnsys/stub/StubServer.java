package com.fenvora.finnsys.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers (the advisor portal, its wrapper, the KYC, NSE, BSE, MFU and ICICI
 * platforms), which can't be had here: one small HTTP server on localhost, routed by path, that
 * computes every answer from the request and the data in stubs/data/*.json (their top-level keys
 * merged and kept in memory, so what a request records shows in later answers). Each area registers its routes in a class of its own.
 * The app reaches it through the setting finnsys.server (see RetrofitUtil).
 */
public class StubServer {

    /** One route: the answer for a request, a JsonElement or a String. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** What a route reads of a request. */
    public static class Request {
        public final String method;
        public final String path;
        public final String origin;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.origin = "http://" + exchange.getRequestHeaders().getFirst("Host");
            this.body = body;
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            parse(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parse(text());
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IOException e) {
                return s;
            }
        }

        public String param(String name) {
            return params.getOrDefault(name, "");
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            return JsonParser.parseString(text()).getAsJsonObject();
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Route> services = new LinkedHashMap<>();
    public final JsonObject data;

    public StubServer(int port, String dataDir) throws IOException {
        data = new JsonObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(dataDir), "*.json")) {
            for (Path file : files) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> data.add(entry.getKey(), entry.getValue()));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        route("/finnsys/app/master.service.asp", request -> {
            Route service = services.get(request.param("svc"));
            if (service == null) {
                return error(404, "unknown svc " + request.param("svc"));
            }
            return service.answer(request);
        });
        AppRoutes.register(this);
        LoginRoutes.register(this);
        PortfolioRoutes.register(this);
        NewClientRoutes.register(this);
        MfuRoutes.register(this);
        NseRoutes.register(this);
        HomeRoutes.register(this);
        KycRoutes.register(this);
        IciciRoutes.register(this);
        CartRoutes.register(this);
        BseRoutes.register(this);
    }

    /** Starts a server on a free port with the data in stubs/data and points the app at it. */
    public static StubServer startForApp() throws IOException {
        StubServer stub = new StubServer(0, "stubs/data");
        stub.server.start();
        System.setProperty("finnsys.server", stub.origin());
        // Retrofit calls back on the main thread only where it sees Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        return stub;
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A svc of master.service.asp. */
    public void service(String svc, Route route) {
        services.put(svc, route);
    }

    /** The route that answers a svc now, so that a test can put it back after its own. */
    public Route service(String svc) {
        return services.get(svc);
    }

    /** The route given for this very path, if any, so that a test can put it back after its own. */
    public Route route(String path) {
        return routes.get(path);
    }

    /** An error reply: the routes return it to answer with that HTTP status. */
    public static Status error(int code, String message) {
        return new Status(code, message);
    }

    public static class Status {
        final int code;
        final String message;

        Status(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Request request = new Request(exchange, body.toByteArray());
            Route route = routes.get(request.path);
            if (route == null) {
                route = prefixRoute(request.path);
            }
            Object answer = route == null ? error(404, "no route " + request.path) : route.answer(request);
            if (answer instanceof Status) {
                status = ((Status) answer).code;
                reply = ((Status) answer).message;
            } else {
                reply = answer instanceof JsonElement ? new Gson().toJson((JsonElement) answer) : String.valueOf(answer);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Routes registered with a trailing "*" take every path that starts with what comes before it. */
    private Route prefixRoute(String path) {
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Runs the server on the port given (8080 by default) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/data");
        stub.server.start();
        System.out.println("Stand-in server at " + stub.origin());
    }
}
