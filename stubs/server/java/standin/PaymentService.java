// Stand-in server: the endpoints of payment and settings (J15-J24, notes D).
package standin;

final class PaymentService implements Area {
    @Override
    public void register(Routes routes, State state) {
    }
}
