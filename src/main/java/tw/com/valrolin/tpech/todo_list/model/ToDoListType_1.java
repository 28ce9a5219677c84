package tw.com.valrolin.tpech.todo_list.model;

import tw.com.valrolin.tpech.R;

public class ToDoListType_1 implements IDisplayableItem {

    private Type1Result type;

    public ToDoListType_1(Type1Result type) {
        this.type = type;
    }

    public void setType(Type1Result type) {
        this.type = type;
    }

    public Type1Result getType() {
        return type;
    }

    @Override
    public int getViewType() {
        return R.layout.layout_todo_list_item_type_1;
    }
}
