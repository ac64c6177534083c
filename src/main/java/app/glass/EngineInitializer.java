/*
 * Runs before the OMID loader builds its platform HttpEngine (HttpEngineConnector). The platform
 * engine needs no set-up of its own, so there is nothing to do.
 */
package app.glass;

public final class EngineInitializer {
    private EngineInitializer() {
    }

    public static void initialize() {
    }
}
