package tw.com.valrolin.tpech.todo_list.model;

import tw.com.valrolin.tpech.R;

public class ToDoListType_2 implements IDisplayableItem {

    private Type2Result type;

    public ToDoListType_2(Type2Result type) {
        this.type = type;
    }

    public void setType(Type2Result type) {
        this.type = type;
    }

    public Type2Result getType() {
        return type;
    }

    @Override
    public int getViewType() {
        return R.layout.layout_todo_list_item_type_2;
    }
}
