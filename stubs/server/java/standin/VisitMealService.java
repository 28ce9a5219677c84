// Stand-in server: the endpoints of visitor passes and meals (J31-J35, notes F).
package standin;

final class VisitMealService implements Area {
    @Override
    public void register(Routes routes, State state) {
    }
}
