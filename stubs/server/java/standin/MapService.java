// Stand-in server: the endpoints of the indoor map page (J42, notes B).
package standin;

final class MapService implements Area {
    @Override
    public void register(Routes routes, State state) {
    }
}
