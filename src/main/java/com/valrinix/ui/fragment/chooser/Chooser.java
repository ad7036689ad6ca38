/*
 * Shows a flat list of SelectableItem objects in a ListView and reports which ones the user
 * picked. A factory builds or accepts a ListAdapter and stores it in the fragment arguments.
 * onCreateView takes it back out, attaches it to the list with the adapter's own item click
 * listener, and keeps it in the listAdapter field. ChooserItemModifier draws each row from the
 * item's selection state and sends checkbox clicks back to the adapter. getSelected reads that
 * field, so it only sees items once the view has been created.
 */
package com.valrinix.ui.fragment.chooser;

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
import android.widget.ListView;

import com.valrinix.ceresdroid.R;
import com.valrinix.ui.SelectableItem;
import com.valrinix.ui.scaleview.ScaleTextView;
import com.valrinix.util.ApplicationContextProvider;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The class <code>Chooser</code> provides a user with the ability to select values from a list.
 */
public class Chooser extends Fragment {


    public static final String KEY_LIST_ADAPTER = "list_adapter";

    protected ListAdapter listAdapter;

    /**
     * Wraps the data in a ListAdapter that uses ChooserItemModifier to draw rows; checkBoxes and
     * multiSelect are passed straight to the adapter's constructor.
     */
    public static Chooser newInstance(ArrayList<SelectableItem> data, boolean checkBoxes, boolean multiSelect) {
        return Chooser.newInstance(new ListAdapter(data, new ChooserItemModifier(), checkBoxes, multiSelect));
    }

    /**
     * The adapter is passed through the arguments bundle rather than a constructor, because the
     * framework recreates fragments through the public no-argument constructor.
     */
    public static Chooser newInstance(ListAdapter listAdapter) {

        Chooser chooser = new Chooser();

        Bundle args = new Bundle();
        args.putParcelable(KEY_LIST_ADAPTER, listAdapter);
        chooser.setArguments(args);

        return chooser;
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
        View view = inflater.inflate(R.layout.list_view_skeleton_layout, container, false);

        Bundle args = getArguments();

        if (args != null) {

            // Sets the field that getSelected and getListAdapter read; before this runs,
            // getSelected returns an empty list.
            listAdapter = args.getParcelable(KEY_LIST_ADAPTER);

            ListView listView = view.findViewById(R.id.list_view_skeleton);

            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(listAdapter.getOnItemClickListener());
        }

        return view;
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Walks the adapter's items in order and collects the SelectableItem objects themselves whose
     * isSelected is true, not their values. Returns an empty list when there is no adapter or no
     * item list.
     */
    public ArrayList getSelected() {

        ArrayList selected = new ArrayList();

        if (listAdapter != null && listAdapter.getItems() != null) {

            Iterator<SelectableItem> iterator = listAdapter.getItems().iterator();

            while (iterator.hasNext()) {

                SelectableItem item = iterator.next();

                if (item.isSelected()) {
                    selected.add(item);
                }
            }
        }

        return selected;
    }

    public static class ChooserItemModifier implements ListAdapter.ItemModifier {
        @Override
        public View convertItem(final int position, View view, ViewGroup parent, final ListAdapter listAdapter) {

            // Inflates a row only when the list has no recycled view to reuse; the highlight,
            // title, colour, checked state and click listener below are set again on each bind.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) ApplicationContextProvider.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_view_item_skeleton, null);
            }

            final SelectableItem item = (SelectableItem) listAdapter.getItem(position);

            // A null background clears a highlight left over from a recycled row.
            Drawable background = null;
            if (item.isSelected()) {
                background = ContextCompat.getDrawable(view.getContext(), R.drawable.selected_highlight);
            }

            // setBackground exists only from API 16, so API 15 and older use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                view.setBackgroundDrawable(background);
            } else {
                view.setBackground(background);
            }

            ScaleTextView title = view.findViewById(R.id.list_item_title);
            final CheckBox checkBox = view.findViewById(R.id.list_item_checkbox);

            if (!listAdapter.hasCheckBoxes()) {

                // Zero width and height keep the hidden checkbox from taking row space, which
                // INVISIBLE alone would still reserve.
                checkBox.setWidth(0);
                checkBox.setHeight(0);
                checkBox.setVisibility(View.INVISIBLE);
            }

            if (item.toString() != null && !item.toString().equals("")) {
                title.setText(item.toString());
            } else {
                title.setText("<No Name>");
            }

            title.setTextColor(ContextCompat.getColor(view.getContext(), R.color.accent));

            checkBox.setChecked(item.isSelected());

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs after the click has toggled the box, so isChecked is the new state.
                    // position is captured on each bind, so a reused row reports the item it now
                    // shows.
                    listAdapter.setSelected(position, checkBox.isChecked());
                }
            });

            return view;
        }
    }



}
