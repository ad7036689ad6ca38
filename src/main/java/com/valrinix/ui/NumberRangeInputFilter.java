package com.valrinix.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * The class <code>NumberRangeInputFilter</code> applies a numerical restriction to the <code>EditText</code>
 * that it is attached to. One of the problems with an upper/lower bound is putting a hard cut off at
 * the end. So, I only apply the upper/lower bounds constraints to the entire text. This allows users
 * to type values that are out of bounds but they cannot have the entire text be out of bounds.
 */
public class NumberRangeInputFilter implements InputFilter {

    /**
     * Lower bound of the accepted value. It may be larger than maxima, because inRange accepts the
     * two bounds in either order.
     */
    private final double minima;

    private final double maxima;

    /**
     * Number of decimal places to retain after inputting text.
     */
    private final int decimalPlaces;

    public NumberRangeInputFilter(double minima, double maxima, int decimalPlaces) {
        this.minima = minima;
        this.maxima = maxima;
        // A negative count is treated as its magnitude, so -2 allows two decimal places.
        this.decimalPlaces = Math.abs(decimalPlaces);

    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning "" rejects the edit. It stays "" unless a later branch changes it, so a
        // NumberFormatException also rejects the edit.
        String result = "";
        try {
            String input = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());

            /*
                Allow the user to type the decimal point at the beginning. A 0 is put in front
                of it, making it 0.
            */
            if (input.equals(".") && decimalPlaces > 0) {
                // A lone "." is replaced by "0.". This only happens when decimals are allowed.
                result = "0.";
            } else if (input.isEmpty()) {
                // Clearing the whole field is allowed.
                result = null;
            } else {

                if (input.contains(".")) {
                    String subStr = input.substring(input.indexOf(".") + 1);
                     /*
                        Do not allow more digits after the decimal point than what is allowed.
                     */
                    if (subStr.length() > decimalPlaces) {
                        return result;
                    }
                }

                // Take the full result and convert it to a number to see if it is within range.
                double number = Double.parseDouble(input);

                if(inRange(number)) {
                    // Returning null keeps the typed characters unchanged.
                    result = null;
                }
            }
        } catch (NumberFormatException ignored) {
            // Catching just in case input is not in number format.
        }

        return result;
    }

    /**
     * @param input - Input to be tested if it is in range.
     * @return boolean value if the input is within the max & min ranges of the <code>NumberRangeInputFilter</code>
     *  class.
     */
    private boolean inRange(double input) {

        boolean result = true;

        // Bounds may be given in either order, so (10, 0) accepts 5. When the bounds are equal,
        // only that exact value passes.
        if (maxima > minima) {
            result = (input >= minima) && (input <= maxima);
        } else {
            result = (input >= maxima) && (input <= minima);
        }

        return result;
    }



}
