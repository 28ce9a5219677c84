// Stand-in server: one service area (a group of endpoints of the outside servers), registered in
// StandInServer.areas(). It adds its routes and keeps its data in its own top-level seed keys.
package standin;

public interface Area {
    void register(Routes routes, State state);
}
