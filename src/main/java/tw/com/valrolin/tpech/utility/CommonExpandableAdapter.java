/*
 * Backs an ExpandableListView with a list of groups and a map from each group to its own child
 * list. Counts, items and views are all looked up through the group object at a position, so the
 * map is keyed by group identity as G defines equals and hashCode. Each row view is inflated from
 * the group or child layout only when the list offers none to reuse, and is then passed to the
 * subclass's bind method. The constructor stores the caller's list and map without copying them.
 */
package tw.com.valrolin.tpech.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * An ExpandableListView adapter over groups and each group's children, with one layout for
 * groups and one for children; the binding is left to the subclass.
 */
public abstract class CommonExpandableAdapter<G, C> extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<G> mGroups;
    /**
     * Children are found by group object, so two equal groups share one child list. A group with
     * no entry here shows no children.
     */
    private final Map<G, List<C>> mChildren;
    private final int mGroupLayout;
    private final int mChildLayout;

    public CommonExpandableAdapter(Context context, List<G> groups, Map<G, List<C>> children,
                                   int groupLayout, int childLayout) {
        mContext = context;
        mGroups = groups;
        mChildren = children;
        mGroupLayout = groupLayout;
        mChildLayout = childLayout;
    }

    public abstract void bindGroupView(View view, G group, boolean isExpanded, int groupPosition);

    public abstract void bindChildView(View view, C child, boolean isLastChild, int groupPosition, int childPosition);

    @Override
    public int getGroupCount() {
        // A null group list counts as zero groups, so the list draws nothing instead of asking for
        // a group.
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing map entry gives zero children for that group. The map itself must be non-null.
        List<C> children = mChildren.get(getGroup(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        // This has no null check, unlike getChildrenCount. The list asks only for child positions
        // below that count, which is zero for a group without an entry.
        return mChildren.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: child 2 of group 0 and child 2 of group 7 both get id 2.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view still shows the previous row, so bindGroupView must set every field it
        // uses on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mGroupLayout, parent, false);
        }
        bindGroupView(convertView, getGroup(groupPosition), isExpanded, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The same recycling rule applies to child rows: bindChildView overwrites whatever the
        // reused view last showed.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mChildLayout, parent, false);
        }
        bindChildView(convertView, getChild(groupPosition, childPosition), isLastChild, groupPosition, childPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Each child reports itself selectable, so taps on child rows reach the list's child click
        // handling.
        return true;
    }
}
