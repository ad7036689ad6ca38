package com.valrinix.activity.modifier;

import com.valrinix.server.model.Inventory;
import com.valrinix.ui.NumberRangeInputFilter;

/**
 * A materials row: an inventory material and the amount used, in its unit, up to the quantity on
 * hand with two decimal places.
 */
public class InventoryInputListItemModifier extends NumberInputListItemModifier {

    @Override
    protected String getHint(Object inventory) {
        return ((Inventory) inventory).getUnit();
    }

    @Override
    protected NumberRangeInputFilter getFilter(Object inventory) {
        return new NumberRangeInputFilter(0, ((Inventory) inventory).getQuantity(), 2);
    }
}
