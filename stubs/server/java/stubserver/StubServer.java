// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the university's server. Answers the app's form-encoded POSTs to
 * {@code /apr/<method>} and {@code /sigdroid/<method>} (a trailing {@code /} and a path prefix
 * before the segment are accepted) from an in-memory {@link State} loaded from the seed files;
 * byte answers (files, photos) also to a GET with the token in the query string. Listens on
 * 127.0.0.1 only.
 */
public final class StubServer {

    /** Port used by {@link #main(String[])} when none is given. */
    public static final int DEFAULT_PORT = 8089;

    /**
     * The one place where every module's endpoints are registered: a new instance of each
     * group per server, so groups may keep per-server fields.
     */
    static List<EndpointGroup> newGroups() {
        return Arrays.<EndpointGroup>asList(
                new LoginEndpoints(),
                new AvisosEndpoints(),
                new PerfilEndpoints(),
                new PizarraEndpoints(),
                new SamovEndpoints(),
                new CitacionesEndpoints(),
                new TitulosEndpoints(),
                new EncuestasEndpoints(),
                new CalendarEndpoints(),
                new MoodleEndpoints(),
                new RssEndpoints(),
                new HomeEndpoints()
        );
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private volatile State state;
    private final Routes routes = new Routes();
    private volatile boolean verbose;

    private StubServer(int port, State state) throws IOException {
        this.state = state;
        for (EndpointGroup group : newGroups()) {
            group.register(routes, state);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server on 127.0.0.1 with the seed data of {@link State#defaultDataDir()}.
     *
     * @param port the port, or 0 for any free one (see {@link #port()})
     */
    public static StubServer start(int port) throws IOException {
        return start(port, State.defaultDataDir());
    }

    /** Starts a server on 127.0.0.1 with the seed data of the given directory. */
    public static StubServer start(int port, Path dataDir) throws IOException {
        return new StubServer(port, State.load(dataDir));
    }

    /** Stops the server at once; its state is dropped. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The port listened on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The base url to give the app, with a trailing slash: {@code http://127.0.0.1:<port>/}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * Lays the state anew from the seed files, as at start. Endpoints read the state through
     * {@link Request#state()}, so they see the new one.
     */
    public void reset() throws IOException {
        state = State.load(state.dataDir());
    }

    /** The server's state, for tests to prepare and check. */
    public State state() {
        return state;
    }

    /** Whether each call is logged to standard output. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Starts a server on port {@code args[0]} (default {@value #DEFAULT_PORT}) until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final StubServer server = start(port);
        server.setVerbose(true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stub server listening on " + server.baseUrl()
                + " (data: " + server.state.dataDir().toAbsolutePath().normalize() + ")");
    }

    // ---- Dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            int status = dispatch(exchange);
            if (verbose) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                        + " -> " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(exchange, 500, Answers.error(Answers.ERROR_INTERNAL, String.valueOf(e)));
            } catch (IOException | RuntimeException ignored) {
                // headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    private int dispatch(HttpExchange exchange) throws Exception {
        List<String> parts = new ArrayList<>();
        for (String p : exchange.getRequestURI().getRawPath().split("/")) {
            if (!p.isEmpty()) {
                parts.add(p);
            }
        }
        if (parts.size() < 2) {
            return sendStatus(exchange, 404);
        }
        String segment = parts.get(parts.size() - 2);
        String method = parts.get(parts.size() - 1);
        Routes.Route route = routes.find(segment, method);
        if (route == null) {
            return sendStatus(exchange, 404);
        }
        if (!"POST".equals(exchange.getRequestMethod())
                && !("GET".equals(exchange.getRequestMethod()) && route.access == Routes.Access.TOKEN_HTTP)) {
            return sendStatus(exchange, 405);
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        state.recordCall(method, params);

        User user = null;
        if (route.access != Routes.Access.OPEN) {
            user = state.userForToken(params.get("token"));
            if (user == null) {
                if (route.access == Routes.Access.TOKEN_HTTP) {
                    return sendStatus(exchange, 401);
                }
                return sendJson(exchange, 200, Answers.invalidToken());
            }
        }
        Object answer = route.endpoint.handle(new Request(segment, method, params, user, state,
                exchange.getRequestHeaders().getFirst("Host")));
        if (answer instanceof RawAnswer) {
            RawAnswer raw = (RawAnswer) answer;
            if (raw.writer != null) {
                exchange.getResponseHeaders().set("Content-Type", raw.contentType);
                exchange.sendResponseHeaders(raw.status, raw.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    raw.writer.write(out);
                }
                return raw.status;
            }
            if (raw.body == null) {
                return sendStatus(exchange, raw.status);
            }
            exchange.getResponseHeaders().set("Content-Type", raw.contentType);
            return send(exchange, raw.status, raw.body);
        }
        return sendJson(exchange, 200, answer);
    }

    /** Adds the pairs of an x-www-form-urlencoded string (UTF-8) to the map; later keys win. */
    static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private int sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        return send(exchange, status, state.gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static int sendStatus(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        return status;
    }

    private static int send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        return status;
    }
}
