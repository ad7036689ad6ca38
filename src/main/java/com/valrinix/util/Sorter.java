package com.valrinix.util;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Assorted methods for sorting lists.
 */
public class Sorter {
  /**
   * This method performs a sort of a {@link List} of arbitrary objects that has internal ties to a
   * key {@link List} that has {@link Comparable} objects that will be sorted. This method uses
   * a {@link Map} of Indexes such that multiple {@link List}s can
   * be sorted in tandem to the same sorted order of the key {@link List}.
   * @param key The {@link List} that is to be sorted.
   * @param lists The {@link List}s that will follow sorted sequence of the key List.
   * @param <T> The type of the {@link Comparable} {@link List} that will be sorted.
   */
  @Nullable
  public static <T extends Comparable<T>> List<?>[] concurrentSort(final List<T> key,
                                                                   List<?> ... lists) {
    // Both a null key and a null lists array are rejected.
    if (key == null || lists == null) {
      throw new NullPointerException("key cannot be null");
    }
    // Every list must match the key's size; the key itself is never reordered.
    for (List<?> list : lists) {
      if (list.size() != key.size()) {
        throw new IllegalArgumentException("all lists must be the same size");
      }
    }
    // Fewer than two keys leaves nothing to reorder, and null is returned.
    if (key.size() < 2) {
      lists = null;
    } else {
      // indexes of the key list, sorted by the key values
      List<Integer> indexes = new ArrayList<>();
      for (int i = 0; i < key.size(); ++i) {
        indexes.add(i);
      }
      // Stable sort, so equal keys keep their original relative order. For key [c, a, b] this
      // gives [1, 2, 0].
      Collections.sort(indexes, new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
          return key.get(o1).compareTo(key.get(o2));
        }
      });
      // map input index to unsorted input index
      Map<Integer, Integer> indexMap = new HashMap<>(indexes.size());
      for (int i = 0; i < indexes.size(); i++) {
        int sortedIndex = indexes.get(i);
        // Follows earlier swaps to where that element now sits. For [1, 2, 0] the map becomes 0→1,
        // 1→2, 2→2.
        while (indexMap.containsKey(sortedIndex)) {
          sortedIndex = indexMap.get(sortedIndex);
        }
        indexMap.put(i, sortedIndex);
      }
      // replace old values with new
      for (Map.Entry<Integer, Integer> indexEntry : indexMap.entrySet()) {
        // The same swap is applied to every list, so all of them end in the key's sorted order.
        for (List<?> input : lists) {
          Collections.swap(input, indexEntry.getKey(), indexEntry.getValue());
        }
      }
    }
    // The lists are reordered in place and the same objects are returned.
    return lists;
  }
}
