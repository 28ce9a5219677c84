// Stand-in server: the endpoints of medicine, surgery and escort (J25-J30, notes E).
package standin;

final class MedicineService implements Area {
    @Override
    public void register(Routes routes, State state) {
    }
}
