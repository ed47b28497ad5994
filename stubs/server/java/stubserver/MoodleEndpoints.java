// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Moodle services ({@code sigdroid}): the signed-in user's courses with their grade trees
 * (MOODLEGRADES), their sections, modules and resources (MOODLERESOURCES), and the bytes of each
 * file resource at its url, from {@code moodle.json}.
 */
public final class MoodleEndpoints implements EndpointGroup {

    public static final String GRADES = "obtenerGradesLMS";
    public static final String RESOURCES = "obtenerResourcesLMS";
    /** Where the files are served: {@code <url>?id=<file id>}, the app adding {@code &token=}. */
    public static final String FILE = "descargarRecursoLMS";
    /** Seed file: userId → the user's courses. */
    public static final String SEED = "moodle.json";
    /** Error code answered while the services are out of order. */
    public static final int ERROR_UNAVAILABLE = 503;

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, GRADES, this::grades)
                .add(Routes.SIGDROID, RESOURCES, this::resources)
                .add(Routes.SIGDROID, FILE, Routes.Access.TOKEN_HTTP, this::file);
    }

    /** The store of the given state, loaded from the seed on first use. */
    public static Store store(State state) {
        return state.store(Store.class, Store::new);
    }

    /**
     * {@code courses}: each of the user's courses with {@code idCourse}, {@code fullName},
     * {@code shortName} and {@code grade}, its grade tree as seeded.
     */
    private Object grades(Request req) throws IOException {
        return courses(req, "sections", course -> { });
    }

    /**
     * {@code courses}: each of the user's courses with its {@code sections}, their
     * {@code modules} and their {@code resources}: a file with its {@code url} on this server,
     * {@code size} (bytes) and {@code date} (epoch seconds); a link with its own {@code url}.
     */
    private Object resources(Request req) throws IOException {
        return courses(req, "grade", course -> {
            for (JsonObject resource : resourcesOf(course)) {
                if (resource.has("content")) {
                    resource.addProperty("url", req.baseUrl() + Routes.SIGDROID + "/" + FILE + "?id="
                            + URLEncoder.encode(resource.get("id").getAsString(), "UTF-8"));
                    resource.addProperty("size", content(resource).length);
                    resource.remove("content");
                    resource.remove("id");
                }
            }
        });
    }

    /** Changes a copy of a seeded course into its answer. */
    private interface CourseAnswer {
        void complete(JsonObject course) throws IOException;
    }

    /**
     * The answer of both services: a copy of each of the user's courses without the field the
     * service leaves out, completed, and no course list for a user without courses; the
     * out-of-order error while the services are out of order.
     */
    private static Object courses(Request req, String leftOut, CourseAnswer answer) throws IOException {
        Store store = store(req.state());
        if (store.unavailableMessage() != null) {
            return Answers.error(ERROR_UNAVAILABLE, store.unavailableMessage());
        }
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject course : store.recordsOf(req.user().getUserId())) {
            JsonObject answered = course.deepCopy();
            answered.remove(leftOut);
            answer.complete(answered);
            courses.add(answered);
        }
        Map<String, Object> ok = Answers.ok();
        if (!courses.isEmpty()) {
            ok.put("courses", courses);
        }
        return ok;
    }

    /**
     * The bytes of the user's file {@code id}, written in two halves: the second waits while a
     * test holds the downloads ({@link Store#holdDownloads()}). HTTP 404 for a file not in the
     * user's courses.
     */
    private Object file(Request req) {
        Store store = store(req.state());
        for (JsonObject course : store.recordsOf(req.user().getUserId())) {
            for (JsonObject resource : resourcesOf(course)) {
                if (resource.has("content") && resource.get("id").getAsString().equals(req.param("id"))) {
                    final byte[] bytes = content(resource);
                    final int half = bytes.length / 2;
                    return RawAnswer.streamed("application/octet-stream", bytes.length, out -> {
                        out.write(bytes, 0, half);
                        out.flush();
                        store.awaitDownloads();
                        out.write(bytes, half, bytes.length - half);
                    });
                }
            }
        }
        return RawAnswer.status(404);
    }

    private static byte[] content(JsonObject resource) {
        return resource.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
    }

    /** The resources of a course, through its sections and modules. */
    static List<JsonObject> resourcesOf(JsonObject course) {
        List<JsonObject> resources = new ArrayList<>();
        for (JsonElement section : array(course, "sections")) {
            for (JsonElement module : array(section.getAsJsonObject(), "modules")) {
                for (JsonElement resource : array(module.getAsJsonObject(), "resources")) {
                    resources.add(resource.getAsJsonObject());
                }
            }
        }
        return resources;
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? new JsonArray() : element.getAsJsonArray();
    }

    /**
     * The courses of every user (read-only), whether the services are out of order, and whether
     * downloads are held halfway (both set by tests).
     */
    public static final class Store extends UserRecordsStore<JsonObject> {
        private volatile CountDownLatch held;

        private Store(State state) {
            super(state, SEED, new TypeToken<List<JsonObject>>() {
            }.getType());
        }

        /** Holds every file download after its first half until {@link #releaseDownloads()}. */
        public void holdDownloads() {
            held = new CountDownLatch(1);
        }

        /** Lets held downloads go on. */
        public void releaseDownloads() {
            CountDownLatch latch = held;
            held = null;
            if (latch != null) {
                latch.countDown();
            }
        }

        /** Waits while downloads are held, at most 10 seconds. */
        void awaitDownloads() {
            CountDownLatch latch = held;
            if (latch != null) {
                try {
                    latch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
