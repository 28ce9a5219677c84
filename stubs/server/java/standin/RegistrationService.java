// Stand-in server: the endpoints of registration (J06-J14, notes C).
package standin;

final class RegistrationService implements Area {
    @Override
    public void register(Routes routes, State state) {
    }
}
