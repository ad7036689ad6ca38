/*
 * Shows SelectableItemGroup groups and their SelectableItem children in an ExpandableListView, and
 * returns the values of the children the user picked. A factory builds or accepts an
 * ExpandableListAdapter and puts it in the fragment arguments. onCreateView takes it back and
 * attaches it with the adapter's child click listener. It then opens each group that already holds
 * a selected child and takes over group clicks so the arrow icon flips as the group opens or
 * closes. ExpandableChooserComponentModifier draws headers and child rows, and its checkboxes
 * write selection back through the adapter, which refreshes the list.
 */
package com.valrinix.ui.fragment.expandablechooser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.valrinix.ceresdroid.R;
import com.valrinix.ui.SelectableItem;
import com.valrinix.ui.SelectableItemGroup;
import com.valrinix.ui.scaleview.ScaleTextView;
import com.valrinix.util.ApplicationContextProvider;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The class <code>ExpandableChooser</code> provides a user with the ability to select values at a two level distance.
 */
public class ExpandableChooser extends Fragment {


    public static final String KEY_EXPANDABLE_LIST_ADAPTER = "expandable_list_adapter";

    protected ExpandableListAdapter expandableListAdapter;

    /**
     * Builds the adapter with ExpandableChooserComponentModifier as the view builder; checkBoxes
     * decides whether group and child checkboxes are shown.
     */
    public static ExpandableChooser newInstance(ArrayList<SelectableItemGroup> data, boolean checkBoxes) {
        ExpandableChooser expandableChooser = new ExpandableChooser();

        Bundle args = new Bundle();
        ExpandableListAdapter adapter = new ExpandableListAdapter(data, new ExpandableChooserComponentModifier(), checkBoxes);
        args.putParcelable(KEY_EXPANDABLE_LIST_ADAPTER, adapter);
        expandableChooser.setArguments(args);

        return expandableChooser;
    }

    /**
     * Takes an adapter built by the caller. It travels in the arguments because the framework
     * recreates fragments through the no-argument constructor.
     */
    public static ExpandableChooser newInstance(ExpandableListAdapter expandableListAdapter) {
        ExpandableChooser expandableChooser = new ExpandableChooser();

        Bundle args = new Bundle();
        args.putParcelable(KEY_EXPANDABLE_LIST_ADAPTER, expandableListAdapter);
        expandableChooser.setArguments(args);

        return expandableChooser;
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.expandable_list_view_skeleton_layout, container, false);

        Bundle args = getArguments();

        if (args != null) {

            // Kept in the field so getSelected can later read the same group list that the views
            // edit.
            expandableListAdapter = args.getParcelable(KEY_EXPANDABLE_LIST_ADAPTER);

            ExpandableListView listView = view.findViewById(R.id.expandable_list_view_skeleton);

            listView.setAdapter(expandableListAdapter);

            listView.setOnChildClickListener(expandableListAdapter.getOnChildClickListener());

            // Expands every group with at least one selected child so earlier picks are visible,
            // and the break stops at the first hit. With group 0 holding one unselected and one
            // selected item, and group 1 holding only an unselected one, only group 0 opens.
            for (int i = 0; i < expandableListAdapter.getData().size(); i ++) {

                ArrayList<SelectableItem> selectableItems = expandableListAdapter.getData().get(i).getSelectableItems();

                for (SelectableItem item: selectableItems) {

                    if (item.isSelected()) {
                        listView.expandGroup(i);
                        break;
                    }
                }
            }

            // Returning true consumes the click, so the list does not expand or collapse the group
            // a second time. Binding a group also sets its arrow from the expanded state.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    // The clicked group view is the one convertGroup inflated, so it holds the
                    // arrow indicator.
                    ImageView imageView = v.findViewById(R.id.expandable_group_indicator);

                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                        imageView.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_arrow_right));
                    } else {
                        parent.expandGroup(groupPosition);
                        imageView.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_arrow_down));
                    }

                    return true;
                }
            });

        }

        return view;
    }

    /**
     * Collects getValue() of every selected child, group by group in list order; groups themselves
     * are never added. It reads the adapter set in onCreateView, so it is called after the view
     * has been created with arguments.
     */
    public ArrayList<Object> getSelected() {

        ArrayList<Object> selected = new ArrayList<>();

        Iterator<SelectableItemGroup> groupIter = expandableListAdapter.getData().iterator();

        while (groupIter.hasNext()) {

            ArrayList<SelectableItem> children = groupIter.next().getSelectableItems();

            Iterator<SelectableItem> childrenIter = children.iterator();

            while (childrenIter.hasNext()) {

                SelectableItem child = childrenIter.next();

                if (child.isSelected()) {
                    selected.add(child.getValue());
                }
            }
        }

        return selected;
    }

    /**
     * Draws group headers and child rows, reading all state from the adapter's data so a recycled
     * view is repainted for its new position.
     */
    public static class ExpandableChooserComponentModifier implements ExpandableListAdapter.ComponentModifier {
        @Override
        public View convertGroup(final int groupPosition, boolean isExpanded, View view, ViewGroup parent, final ExpandableListAdapter adapter) {

            // Inflates only when there is no recycled view; the colour, arrow, title and checkbox
            // state below are set again on each bind.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) ApplicationContextProvider.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.expandable_list_view_group_skeleton, null);
            }

            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.light_gray));

            ImageView indicator = view.findViewById(R.id.expandable_group_indicator);
            // The arrow follows the isExpanded flag the list passes in: down when open, right when
            // closed.
            indicator.setImageDrawable(ContextCompat.getDrawable(view.getContext(), isExpanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right));

            ScaleTextView title = view.findViewById(R.id.expandable_list_group_header);
            CheckBox checkBox = view.findViewById(R.id.expandable_list_group_header_checkbox);

            if (!adapter.hasCheckBoxes()) {

                // Zero size stops the hidden checkbox from reserving header space, which INVISIBLE
                // alone would not.
                checkBox.setWidth(0);
                checkBox.setHeight(0);
                checkBox.setVisibility(View.INVISIBLE);
            }

            ArrayList<SelectableItem> items = adapter.getData().get(groupPosition).getSelectableItems();

            // The header shows the group's toString and its child count, so a group printing as
            // Fruits with three items reads Fruits (3).
            title.setText(adapter.getData().get(groupPosition).toString() + " (" + items.size() + ")");

            // A group with no children is drawn in the warning colour.
            if (!items.isEmpty()) {
                title.setTextColor(ContextCompat.getColor(view.getContext(), R.color.primaryDark));
            } else {
                title.setTextColor(ContextCompat.getColor(view.getContext(), R.color.warning));
            }

            // Checked only when the group is non-empty and every child is selected; with two of
            // three children selected, the box stays unchecked.
            checkBox.setChecked(adapter.allSelected(groupPosition));

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the checkbox itself and is already toggled. The adapter selects or
                    // clears every child of the group and refreshes the list, which redraws the
                    // header and its children.
                    adapter.setSelected(groupPosition, ((CheckBox) v).isChecked());
                }
            });

            return view;
        }

        @Override
        public View convertChild(final int groupPosition, final int childPosition, View view, ViewGroup parent, final ExpandableListAdapter adapter) {

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) ApplicationContextProvider.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.expandable_list_view_child_skeleton, null);
            }

            SelectableItem item = adapter.getData().get(groupPosition).getSelectableItems().get(childPosition);

            ScaleTextView title = view.findViewById(R.id.expandable_list_item_title);

            if (item.toString() != null && !item.toString().equals("")) {
                title.setText(item.toString());
            } else {
                title.setText("<No Name>");
            }

            // A null background removes any highlight left on a recycled row.
            Drawable background = null;

            if (item.isSelected()) {
                background = ContextCompat.getDrawable(view.getContext(), R.drawable.selected_highlight);
            }

            // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                view.setBackgroundDrawable(background);
            } else {
                view.setBackground(background);
            }

            final CheckBox checkBox = view.findViewById(R.id.expandable_list_item_checkbox);

            if (!adapter.hasCheckBoxes()) {

                checkBox.setWidth(0);
                checkBox.setHeight(0);
                checkBox.setVisibility(View.INVISIBLE);
            }

            checkBox.setChecked(item.isSelected());

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled, so its state becomes the child's
                    // selection. The adapter then refreshes the list, which also updates the group
                    // header's all-selected box.
                    adapter.setSelected(groupPosition, childPosition, checkBox.isChecked());
                }
            });

            return view;
        }
    }



}
