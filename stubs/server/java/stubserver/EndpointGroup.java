// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

/**
 * The endpoints of one module (login, avisos, ...). Each module writes one class implementing
 * this and lists it in {@code StubServer.newGroups()}; it adds its routes and may read its own seed
 * files and keep its records in a store of the shared {@link State}.
 */
public interface EndpointGroup {

    /**
     * Adds this module's routes.
     *
     * @param routes where the routes go
     * @param state  the shared in-memory state, already loaded with users and config; endpoints
     *               read it through {@link Request#state()}, which follows {@code reset()}
     */
    void register(Routes routes, State state);
}
