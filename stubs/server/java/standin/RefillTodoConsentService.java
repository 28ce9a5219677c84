// Stand-in server: the endpoints of refill, to-do, e-prescription and consent (J36-J41, notes G).
package standin;

final class RefillTodoConsentService implements Area {
    @Override
    public void register(Routes routes, State state) {
    }
}
