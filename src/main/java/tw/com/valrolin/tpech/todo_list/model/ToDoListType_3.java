package tw.com.valrolin.tpech.todo_list.model;

import tw.com.valrolin.tpech.R;

public class ToDoListType_3 implements IDisplayableItem {

    private Type3Result type;

    public ToDoListType_3(Type3Result type) {
        this.type = type;
    }

    public void setType(Type3Result type) {
        this.type = type;
    }

    public Type3Result getType() {
        return type;
    }

    @Override
    public int getViewType() {
        return R.layout.layout_todo_list_item_type_3;
    }
}
