package com.valrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;

import com.valrinix.ui.NumberRangeInputFilter;
import com.valrinix.util.Sorter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The public utility rules that no screen reaches alone.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

    private static CharSequence typed(NumberRangeInputFilter filter, String existing, String typed) {
        return filter.filter(typed, 0, typed.length(), new SpannedString(existing), existing.length(), existing.length());
    }

    @Test
    public void concurrentSortMovesEveryListIntoTheKeysOrder() {
        List<String> key = Arrays.asList("d", "b", "e", "a", "c");
        List<Integer> numbers = new ArrayList<>(Arrays.asList(4, 2, 5, 1, 3));
        List<String> names = new ArrayList<>(Arrays.asList("D", "B", "E", "A", "C"));

        Sorter.concurrentSort(key, numbers, names);

        assertEquals(Arrays.asList(1, 2, 3, 4, 5), numbers);
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), names);
    }

    @Test(expected = IllegalArgumentException.class)
    public void concurrentSortRefusesListsOfAnotherSize() {
        Sorter.concurrentSort(Arrays.asList("b", "a"), new ArrayList<>(Arrays.asList(1, 2, 3)));
    }

    @Test
    public void numberRangeInputFilterKeepsTheWholeTextInRange() {
        NumberRangeInputFilter reversed = new NumberRangeInputFilter(10, 0, 2);
        assertNull(typed(reversed, "", "5"));
        assertEquals("", typed(reversed, "1", "1"));

        NumberRangeInputFilter hours = new NumberRangeInputFilter(0, 24, 2);
        assertNull(typed(hours, "2.5", "5"));
        assertEquals("", typed(hours, "2.55", "5"));
        assertEquals("0.", typed(hours, "", "."));
        assertEquals("", typed(new NumberRangeInputFilter(0, 24, 0), "", "."));
        assertEquals("", typed(hours, "", "x"));
        // An edit inside the text is judged by the text it gives.
        assertNull(hours.filter("1", 0, 1, new SpannedString("5"), 0, 0));
        assertEquals("", hours.filter("9", 0, 1, new SpannedString("2.5"), 1, 1));
        assertNull(hours.filter("", 0, 0, new SpannedString("2.5"), 0, 3));
    }
}
