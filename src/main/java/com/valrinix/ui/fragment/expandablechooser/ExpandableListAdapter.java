/*
 * Adapts a list of SelectableItemGroup objects to an ExpandableListView, with groups as headers
 * and each group's SelectableItem list as children. Drawing is handed to a ComponentModifier,
 * which receives the adapter so it can read the data and the checkbox flag. Selection lives in the
 * SelectableItem objects: each setSelected changes them in place and calls notifyDataSetChanged so
 * the list redraws. The child click listener is built in the constructor and toggles the clicked
 * child. The class is Parcelable so it can be placed in fragment arguments.
 */
package com.valrinix.ui.fragment.expandablechooser;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.valrinix.ui.SelectableItem;
import com.valrinix.ui.SelectableItemGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class ExpandableListAdapter extends BaseExpandableListAdapter implements Parcelable {

    /**
     * Stored as given, not copied, so selection changes are seen by anything else holding this
     * list, and getData hands back the same list.
     */
    private final ArrayList<SelectableItemGroup> data;
    private final ComponentModifier componentModifier;
    private final ExpandableListView.OnChildClickListener onChildClickListener;
    private final boolean checkBoxes;

    /**
     * Builds group and child views; view may be a recycled row or null, and the result must not be
     * null.
     */
    public interface ComponentModifier {
        @NonNull
        View convertGroup(int groupPosition, boolean isExpanded, @Nullable View view, @Nullable ViewGroup parent, ExpandableListAdapter adapter);

        @NonNull
        View convertChild(int groupPosition, int childPosition, @Nullable View view, @Nullable ViewGroup parent, ExpandableListAdapter adapter);
    }

    public ExpandableListAdapter(ArrayList<SelectableItemGroup> data, final ComponentModifier componentModifier, boolean checkBoxes) {

        this.data = data;
        this.componentModifier = componentModifier;
        this.checkBoxes = checkBoxes;

        // Inside the anonymous listener, this refers to the listener, so the adapter is captured
        // here to pass to convertChild.
        final ExpandableListAdapter adapter = this;

        onChildClickListener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Flips the child's selection, then redraws the clicked row at once by handing its
                // view back to convertChild as the recycled view. Returning false reports the
                // click as not handled.
                setSelected(groupPosition, childPosition, !isSelected(groupPosition, childPosition));
                componentModifier.convertChild(groupPosition, childPosition, v, null, adapter);
                return false;
            }
        };
    }

    /**
     * Listener notified when a child item is clicked.
     */
    public interface OnChildClickListener {

        /**
         * Click event for a child item in the list.
         *
         * @param context       The context passed to the adapter.
         * @param listAdapter   The list adapter that the click is for.
         * @param parent        The list view that was clicked.
         * @param v             The view of the clicked child.
         * @param groupPosition The position of the group of the clicked child.
         * @param childPosition The position of the clicked child within its group.
         * @param id            The id of the clicked child.
         */
        void onItemClick(Context context, ExpandableListAdapter listAdapter, ExpandableListView parent, View v, int groupPosition, int childPosition, long id);
    }

    /**
     * Same as the other constructor, but each child click is also forwarded to the given listener;
     * context is kept only to pass along with that call.
     */
    public ExpandableListAdapter(Context context, ArrayList<SelectableItemGroup> data, final ComponentModifier componentModifier, final OnChildClickListener onChildClickListener, boolean checkBoxes) {

        this.data = data;
        this.componentModifier = componentModifier;
        this.checkBoxes = checkBoxes;

        final ExpandableListAdapter adapter = this;

        this.onChildClickListener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                setSelected(groupPosition, childPosition, !isSelected(groupPosition, childPosition));
                componentModifier.convertChild(groupPosition, childPosition, v, null, adapter);
                // Called after the toggle and redraw, so the listener sees the new selection
                // state.
                onChildClickListener.onItemClick(context, adapter, parent, v, groupPosition, childPosition, id);
                return false;
            }
        };
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).getSelectableItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getSelectableItems().get(childPosition);
    }

    /**
     * Ids come from the object's hashCode; hasStableIds returns false, so the list does not treat
     * them as stable across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        return componentModifier.convertGroup(groupPosition, isExpanded, view, parent, this);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        return componentModifier.convertChild(groupPosition, childPosition, view, parent, this);
    }

    /**
     * Children must be selectable for the list to deliver child clicks to the child click
     * listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public ExpandableListView.OnChildClickListener getOnChildClickListener() {
        return onChildClickListener;
    }

    public boolean isSelected(int groupPosition, int childPosition) {
        return data.get(groupPosition).getSelectableItems().get(childPosition).isSelected();
    }

    /**
     * Changes the item in place and refreshes the whole list, so every visible row is redrawn,
     * including the group header's checkbox.
     */
    public void setSelected(int groupPosition, int childPosition, boolean selected) {
        data.get(groupPosition).getSelectableItems().get(childPosition).setSelected(selected);
        notifyDataSetChanged();
    }

    /**
     * An empty group counts as not all selected; otherwise the loop stops at the first unselected
     * child. A group with three children and one of them unselected gives false.
     */
    public boolean allSelected(int groupPosition) {

        ArrayList<SelectableItem> items = data.get(groupPosition).getSelectableItems();
        boolean allSelected = !items.isEmpty();

        Iterator<SelectableItem> it = items.iterator();

        while (it.hasNext()) {

            SelectableItem item = it.next();

            if (!item.isSelected()) {
                allSelected = false;
                break;
            }
        }

        return allSelected;
    }

    /**
     * Sets every child of the group, then passes the same list back to the group. A single
     * notifyDataSetChanged covers all the changes.
     */
    public void setSelected(int groupPosition, boolean selected) {

        ArrayList<SelectableItem> items = data.get(groupPosition).getSelectableItems();

        Iterator<SelectableItem> it = items.iterator();

        while (it.hasNext()) {

            SelectableItem item = it.next();
            item.setSelected(selected);
        }

        data.get(groupPosition).setSelectableItems(items);
        notifyDataSetChanged();
    }

    public boolean hasCheckBoxes() {
        return checkBoxes;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is written; the adapter is not restored from a parcel.
    }

    /**
     * Parcelable requires a CREATOR; newArray returns an array of the given size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ExpandableListAdapter createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public ExpandableListAdapter[] newArray(int size) {
            return new ExpandableListAdapter[size];
        }
    };

    /**
     * Returns the live list, through which ExpandableChooser reads selection.
     */
    public ArrayList<SelectableItemGroup> getData() {
        return data;
    }
}
