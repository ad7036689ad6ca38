package com.valrinix.activity.modifier;

import com.valrinix.ui.NumberRangeInputFilter;

/**
 * A labor row: a farm user and the hours they worked, up to a day's 24 with two decimal places.
 */
public class UserInputListItemModifier extends NumberInputListItemModifier {

    @Override
    protected String getHint(Object user) {
        return "hours";
    }

    @Override
    protected NumberRangeInputFilter getFilter(Object user) {
        return new NumberRangeInputFilter(0, 24, 2);
    }
}
