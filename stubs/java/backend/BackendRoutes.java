/*
 * Stand-in for the maker's app config service: the paths of the SDK's HTTP layer and app config (issue 4).
 */
package backend;

public class BackendRoutes {
    static void register(BackendServer s) {
    }
}
