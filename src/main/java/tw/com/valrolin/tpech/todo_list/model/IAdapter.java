/*
 * Click callbacks for to-do rows, each given the clicked row's adapter position.
 */
package tw.com.valrolin.tpech.todo_list.model;

public interface IAdapter {

    void onItemClick(int position);

    void onPayClick(int position);

    void onDetailClick(int position);

    void onMapClick(int position);
}
