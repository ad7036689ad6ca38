/*
 * Shows a list of input items as a fragment. Each factory builds or takes a ListAdapter and stores
 * it as a Parcelable in the arguments bundle, and onCreateView reads it back and attaches it to
 * the ListView in the skeleton layout. The default item modifier fills one row per item, with the
 * item's text as the title and its stored value in an editable field. It writes edited text back
 * into the adapter's item when the field loses focus.
 */
package com.valrinix.ui.fragment.inputlist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrinix.ceresdroid.R;
import com.valrinix.ui.InputItem;
import com.valrinix.ui.scaleview.ScaleEditText;
import com.valrinix.ui.scaleview.ScaleTextView;
import com.valrinix.util.ApplicationContextProvider;

import java.util.ArrayList;

/**
 * This class provides an item list that contains {@link InputItem}s. The {@link ListAdapter} backing
 * the list is passed to the fragment through its arguments bundle.
 */
public class InputList extends Fragment {
  /**
   * Bundle key that newInstance writes the adapter under and onCreateView reads it from.
   */
  public static final String KEY_LIST_ADAPTER = "list_adapter";

  /**
   * Set only in onCreateView, so it stays null until the view has been created with arguments
   * present.
   */
  private ListAdapter listAdapter;

  /**
   * Rows are rendered by the default InputListItemModifier.
   */
  public static InputList newInstance(ArrayList<InputItem> inputItems) {
    return newInstance(inputItems, new InputListItemModifier());
  }

  public static InputList newInstance(ArrayList<InputItem> inputItems, ListAdapter.ItemModifier itemModifier) {
    ListAdapter listAdapter = new ListAdapter(inputItems, itemModifier);
    return newInstance(listAdapter);
  }

  /**
   * The adapter travels through the arguments bundle rather than a field, so onCreateView can read
   * it back from there.
   */
  public static InputList newInstance(ListAdapter listAdapter) {
    InputList itemList = new InputList();
    Bundle parcelBundle = new Bundle();
    parcelBundle.putParcelable(KEY_LIST_ADAPTER, listAdapter);
    itemList.setArguments(parcelBundle);
    return itemList;
  }

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View listViewSkeletonLayout = inflater.inflate(R.layout.list_view_skeleton_layout, container, false);
    Bundle args = getArguments();
    if (args != null) {
      // This is reassigned on every view creation, so getListAdapter returns whatever instance the
      // bundle yields, which may not be the object passed to newInstance.
      listAdapter = args.getParcelable(KEY_LIST_ADAPTER);
      ListView listViewSkeleton = listViewSkeletonLayout.findViewById(R.id.list_view_skeleton);
      listViewSkeleton.setAdapter(listAdapter);
    }
    return listViewSkeletonLayout;
  }

  public ListAdapter getListAdapter() {
    return listAdapter;
  }

  /**
   * This class implements the {@link ListAdapter.ItemModifier} interface so that the
   * {@link InputList} will be able to inflate the item list skeleton layout and apply a
   * listener to the layout, along with a default value that is contained in the {@link InputItem}.
   */
  public static class InputListItemModifier implements ListAdapter.ItemModifier {

    @Override
    public View convertItem(final int position, @Nullable View convertView,
                            @Nullable ViewGroup parent, final ListAdapter listAdapter) {
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) ApplicationContextProvider.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reached only when the ListView supplies no recycled row, and the row is inflated without
        // a parent.
        convertView = inflater.inflate(R.layout.input_list_item_skeleton, null);
      }
      ScaleTextView itemTitle = convertView.findViewById(R.id.input_list_item_title);
      ScaleEditText itemValue = convertView.findViewById(R.id.input_list_item_value);
      // Each call replaces the previous listener, so a recycled row writes to the item at its
      // current position.
      itemValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
          if (!hasFocus) {
            ScaleEditText scaleEditText = (ScaleEditText) view;
            // The text is saved only when focus leaves the field, so a field that still has focus
            // has not yet updated its item.
            listAdapter.getItems().get(position).setValue(scaleEditText.getText());
          }
        }
      });
      Object item = listAdapter.getItem(position);
      itemTitle.setText(item.toString());
      CharSequence value = listAdapter.getItems().get(position).getValue();
      // Null or empty values clear the field explicitly, because otherwise a recycled row would
      // keep showing the previous item's text.
      if (value != null && value.toString().length() > 0) {
        itemValue.setText(value);
      } else {
        itemValue.setText("");
      }
      return convertView;
    }
  }
}
