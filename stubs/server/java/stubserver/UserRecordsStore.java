// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A service's records of every user, loaded from its seed file keyed by user id, and whether the
 * service is out of order (e.g. set by a test).
 */
public class UserRecordsStore<T> {
    protected final Map<String, List<T>> byUser;
    private volatile String unavailableMessage;

    /** Loads the seed file; {@code listType} is the type of one user's list of records. */
    protected UserRecordsStore(State state, String seed, Type listType) {
        this.byUser = state.readSeedByUser(seed, listType);
    }

    /** A copy of the user's records (empty when none). */
    public synchronized List<T> recordsOf(String userId) {
        List<T> list = byUser.get(userId);
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    /**
     * Puts the service out of order, answering this message, or back in order with null.
     */
    public void setUnavailable(String message) {
        unavailableMessage = message;
    }

    public String unavailableMessage() {
        return unavailableMessage;
    }
}
