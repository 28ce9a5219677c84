/*
 * Lets mixed result items report which layout or view type the adapter should use.
 */
package tw.com.valrolin.tpech.todo_list.model;

/**
 * 通用介面，提供列表顯示所用的 ViewType
 */
public interface IDisplayableItem {

    int getViewType();

}
