// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * The server's in-memory state, shared by all endpoint groups: users and config from the seed
 * files, issued tokens, registered devices, a record of the calls received, and one store per
 * module ({@link #store(Class, Function)}). Thread-safe; lost when the server stops.
 */
public final class State {

    /** System property naming the seed data directory. */
    public static final String DATA_DIR_PROPERTY = "stubserver.data";
    /** Seed data directory used when the property is not set (relative to the working dir). */
    public static final String DEFAULT_DATA_DIR = "stubs/server/data";

    private final Path dataDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, User> usersByUsuario = new LinkedHashMap<>();
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final JsonObject config;
    private volatile String infoLoginMessage;
    private volatile String serverVersion;

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> callCounts = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> stores = new ConcurrentHashMap<>();

    private State(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        UsersFile usersFile = readSeed("users.json", UsersFile.class);
        for (User user : usersFile.users) {
            usersByUsuario.put(user.getUsuario(), user);
            usersById.put(user.getUserId(), user);
        }
        JsonObject cfg = readSeed("config.json", JsonObject.class);
        config = cfg == null ? new JsonObject() : cfg;
        JsonObject info = config.has("infoLogin") ? config.getAsJsonObject("infoLogin") : new JsonObject();
        infoLoginMessage = info.has("mensaje") ? info.get("mensaje").getAsString() : "";
        serverVersion = info.has("serverVersion") ? info.get("serverVersion").getAsString() : "";
    }

    /** Loads the seed files of the given directory. */
    public static State load(Path dataDir) throws IOException {
        return new State(dataDir);
    }

    /** The directory of system property {@value #DATA_DIR_PROPERTY}, else {@value #DEFAULT_DATA_DIR}. */
    public static Path defaultDataDir() {
        return Paths.get(System.getProperty(DATA_DIR_PROPERTY, DEFAULT_DATA_DIR));
    }

    /** The seed data directory. */
    public Path dataDir() {
        return dataDir;
    }

    /** The Gson used for seeds and answers. */
    public Gson gson() {
        return gson;
    }

    /** Reads a JSON seed file of the data directory into the given type. */
    public <T> T readSeed(String fileName, Type type) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve(fileName), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    /** Reads a JSON seed file of the data directory into the given class. */
    public <T> T readSeed(String fileName, Class<T> type) throws IOException {
        return readSeed(fileName, (Type) type);
    }

    /**
     * Reads a module's seed file keyed by user id, each value into the given type; keys starting
     * with '_' are comments. A file that can't be read is an unchecked error.
     */
    public <T> Map<String, T> readSeedByUser(String fileName, Type type) {
        try {
            JsonObject seed = readSeed(fileName, JsonObject.class);
            Map<String, T> byUser = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    byUser.put(entry.getKey(), gson.<T>fromJson(entry.getValue(), type));
                }
            }
            return byUser;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The contents of {@code config.json} (treat as read-only). */
    public JsonObject config() {
        return config;
    }

    // ---- Users and tokens ----

    /** All seed users, in file order. */
    public Collection<User> users() {
        return Collections.unmodifiableCollection(usersByUsuario.values());
    }

    /** The user with this login name, or null. */
    public User userByUsuario(String usuario) {
        return usuario == null ? null : usersByUsuario.get(usuario);
    }

    /** The user with this id, or null. */
    public User userById(String userId) {
        return userId == null ? null : usersById.get(userId);
    }

    /** The user whose login name and password match, or null. */
    public User authenticate(String usuario, String password) {
        User user = userByUsuario(usuario);
        return user != null && user.getPassword().equals(password) ? user : null;
    }

    /** Issues a new random token for the user. A user may hold several tokens at once. */
    public String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getUserId());
        return token;
    }

    /** The user owning an issued token, or null when the token is null, unknown or revoked. */
    public User userForToken(String token) {
        if (token == null) {
            return null;
        }
        String userId = tokens.get(token);
        return userId == null ? null : usersById.get(userId);
    }

    /** Whether the token was issued and not revoked. */
    public boolean isValidToken(String token) {
        return userForToken(token) != null;
    }

    /** Revokes a token (e.g. to make a test's session expire). */
    public void revokeToken(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    /** The valid tokens of a user. */
    public List<String> tokensOf(String userId) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(userId)) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    // ---- Push devices ----

    /** Stores a push registration id for the user; true if it was new. */
    public boolean addDevice(String userId, String registrationId) {
        Set<String> set = devices.computeIfAbsent(userId,
                k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
        return set.add(registrationId);
    }

    /** Removes a push registration id of the user; true if it was there. */
    public boolean removeDevice(String userId, String registrationId) {
        Set<String> set = devices.get(userId);
        return set != null && set.remove(registrationId);
    }

    /** A copy of the push registration ids stored for the user. */
    public Set<String> devicesOf(String userId) {
        Set<String> set = devices.get(userId);
        if (set == null) {
            return Collections.emptySet();
        }
        synchronized (set) {
            return new LinkedHashSet<>(set);
        }
    }

    // ---- Login screen notice ----

    /** The login-screen notice ({@code mensaje}); empty = none. */
    public String infoLoginMessage() {
        return infoLoginMessage;
    }

    public String serverVersion() {
        return serverVersion;
    }

    /** Changes the login-screen notice and server version (e.g. from a test). */
    public void setInfoLogin(String mensaje, String serverVersion) {
        this.infoLoginMessage = mensaje;
        this.serverVersion = serverVersion;
    }

    // ---- Record of calls ----

    void recordCall(String method, Map<String, String> params) {
        lastParams.put(method, Collections.unmodifiableMap(new HashMap<>(params)));
        callCounts.computeIfAbsent(method, k -> new AtomicInteger()).incrementAndGet();
    }

    /** The parameters of the last call to the method (known or not), or null if never called. */
    public Map<String, String> lastParams(String method) {
        return lastParams.get(method);
    }

    /** How many calls the method received. */
    public int callCount(String method) {
        AtomicInteger count = callCounts.get(method);
        return count == null ? 0 : count.get();
    }

    // ---- Module stores ----

    /**
     * The store of a module, created on first use by {@code factory} (which may read the
     * module's seed files through this state).
     */
    @SuppressWarnings("unchecked")
    public <T> T store(Class<T> type, Function<State, T> factory) {
        return (T) stores.computeIfAbsent(type, k -> factory.apply(this));
    }

    /** The store of a module, or null if not created yet. */
    public <T> T store(Class<T> type) {
        return type.cast(stores.get(type));
    }

    /** Shape of {@code users.json}. */
    private static final class UsersFile {
        List<User> users = new ArrayList<>();
    }
}
