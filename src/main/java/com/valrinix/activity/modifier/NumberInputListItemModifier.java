package com.valrinix.activity.modifier;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.valrinix.ceresdroid.R;
import com.valrinix.ui.InputItem;
import com.valrinix.ui.NumberRangeInputFilter;
import com.valrinix.ui.fragment.inputlist.InputList;
import com.valrinix.ui.fragment.inputlist.ListAdapter;
import com.valrinix.ui.scaleview.ScaleEditText;

/**
 * An input list row whose field takes a number within the bounds that the row's object implies.
 * Each change is written into the row's InputItem at once, so a value still being typed when
 * the fab is tapped is kept.
 */
public abstract class NumberInputListItemModifier extends InputList.InputListItemModifier {

    @Override
    public View convertItem(final int position, @Nullable View convertView,
                            @Nullable ViewGroup parent, final ListAdapter listAdapter) {
        // A recycled row drops its old filter and watcher first, so the new row's text is
        // neither filtered against the old text nor written into the old item.
        if (convertView != null) {
            ScaleEditText recycledValue = convertView.findViewById(R.id.input_list_item_value);
            recycledValue.setFilters(new InputFilter[0]);
            recycledValue.removeTextChangedListener((TextWatcher) recycledValue.getTag());
        }
        View view = super.convertItem(position, convertView, parent, listAdapter);

        final InputItem inputItem = listAdapter.getItems().get(position);
        ScaleEditText itemValue = view.findViewById(R.id.input_list_item_value);
        itemValue.setHint(getHint(inputItem.getObject()));
        itemValue.setFilters(new InputFilter[]{getFilter(inputItem.getObject())});
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputItem.setValue(s.toString());
            }
        };
        itemValue.addTextChangedListener(textWatcher);
        itemValue.setTag(textWatcher);
        return view;
    }

    protected abstract String getHint(Object object);

    protected abstract NumberRangeInputFilter getFilter(Object object);
}
