/*
 * Static helpers for comparing values, intersecting, merging and diffing lists, converting between
 * int arrays and lists, parsing loosely typed ints, sorting copy-on-write lists and running shell
 * commands. The methods share no state and can be called in any order. Failures in URL encoding
 * and int parsing of unknown types are reported through Log.e and replaced by a fallback value
 * rather than thrown.
 */
package com.talsatra.common.utils;

import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.util.Predicate;

import com.google.android.gms.common.util.CollectionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class JavaUtils {

    private static final String TAG = "JavaUtils";

    /**
     * This class should not be instantiated as it is a util class.
     * */
    private JavaUtils() {}

    /**
     * Null-tolerant equality: two nulls are equal, one null is not, and otherwise the call goes to
     * o1.equals.
     */
    public static boolean equals(final Object o1, final Object o2) {
        if (o1 == o2) {
            return true;
        } else if (o1 == null || o2 == null) {
            return false;
        } else {
            return o1.equals(o2);
        }
    }

    /**
     * Intersect two sorted lists that might contain duplicates.
     * */
    public static List<Integer> intersectSortedLists(List<Integer> list1, List<Integer> list2) {
        // Two-pointer merge: the index on the smaller value advances, and equal values advance
        // both. For example, [1,2,2,3] and [2,2,3,4] give [2,3]: 1 is skipped, the first 2 is
        // added, the second 2 matches the last result and is skipped, then 3 is added. Both lists
        // must be sorted ascending, and a null element throws when it is unboxed.
        int size1 = list1.size();
        int size2 = list2.size();
        List<Integer> result = new ArrayList<>(Math.min(size1, size2));
        // nextIndex always equals result.size(), so result.get(nextIndex - 1) is the last added
        // value.
        for (int i1 = 0, i2 = 0, nextIndex = 0; i1 < size1 && i2 < size2; ) {
            final Integer v1 = list1.get(i1);
            final Integer v2 = list2.get(i2);
            if (v1 < v2) {
                i1++;
                continue;
            } else if (v1 > v2) {
                i2++;
                continue;
            }

            // if added, because the lists may contain duplicates
            if (nextIndex == 0 || !equals(v1, result.get(nextIndex - 1))) {
                result.add(nextIndex++, v1);
            }
            i1++;
            i2++;
        }
        return result;
    }

    /**
     * Intersect two sorted lists by comparator that might contain duplicates.
     * */
    public static <T> List<T> intersectSortedLists(List<T> list1, List<T> list2, Comparator<T> comparator) {
        // Same merge as the Integer version, but ordering and duplicate detection both use the
        // comparator, so elements it treats as equal collapse to the first one seen in list1. Both
        // lists must be sorted by that same comparator.
        int size1 = list1.size();
        int size2 = list2.size();
        List<T> result = new ArrayList<>(Math.min(size1, size2));
        for (int i1 = 0, i2 = 0, nextIndex = 0; i1 < size1 && i2 < size2; ) {
            final T v1 = list1.get(i1);
            final T v2 = list2.get(i2);
            if (comparator.compare(v1, v2) < 0) {
                i1++;
                continue;
            } else if (comparator.compare(v1, v2) > 0) {
                i2++;
                continue;
            }

            // if added, because the lists may contain duplicates
            if (nextIndex == 0 || comparator.compare(v1, result.get(nextIndex - 1)) != 0) {
                result.add(nextIndex++, v1);
            }
            i1++;
            i2++;
        }
        return result;
    }

    /**
     * The whole string is form-encoded, and if UTF-8 is reported unsupported the input is returned
     * unchanged.
     */
    public static String getUrlWithEncodedQuery(String uri) {
        String res = uri;
        try {
            res = URLEncoder.encode(uri, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getUrlWithEncodedQuery: url encoding failed!", e);
        }
        return res;
    }

    public static <T> ArrayList<T> wrapInArrayList(T obj) {
        ArrayList<T> list = new ArrayList<>(1);
        list.add(obj);
        return list;
    }

    /**
     * Duplicates across and within both lists are removed, and the result order follows HashSet
     * iteration, not the input order.
     */
    public static <T> List<T> union(List<T> list1, List<T> list2) {
        Set<T> set = new HashSet<>();
        set.addAll(list1);
        set.addAll(list2);
        return new ArrayList<>(set);
    }

    public static int[] toIntArray(List<Integer> list) {
        // Each element is unboxed, so a null entry throws.
        int[] ret = new int[list.size()];
        for (int i = 0; i < list.size(); i++)
            ret[i] = list.get(i);
        return ret;
    }

    public static List<Integer> toIntList(int[] array) {
        List<Integer> intList = new ArrayList<>();
        for (int a : array) {
            intList.add(a);
        }
        return intList;
    }

    /**
     * No copy is made when one side is null or empty: the other array itself is returned, and two
     * nulls return null. Only when both have elements is a new concatenated array built.
     */
    public static int[] joinArrays(int[] array1, int[] array2) {
        if ((array1 == null) || (array1.length == 0)) {
            return array2;
        }
        if ((array2 != null) && (array2.length != 0)) {
            return ArrayUtils.addAll(array1, array2);
        }
        return array1;
    }

    /**
     * True when every element is zero, and also for an empty array.
     */
    public static boolean isIntArrayEmpty(int[] array) {
        for (int a : array) {
            if (a != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNullOrEmpty(@Nullable Collection<?> collection) {
        return ((collection == null) || collection.isEmpty());
    }

    public static boolean isNullOrEmpty(@Nullable Map<?, ?> map) {
        return ((map == null) || map.isEmpty());
    }

    /**
     * Symmetric difference: elements of sup missing from sub, then elements of sub missing from
     * sup. For example, [a,b] and [b,c] give [a,c]. When one list is empty, the other list itself
     * is returned, not a copy.
     */
    public static List<String> difference(List<String> sup, List<String> sub) {
        if (CollectionUtils.isEmpty(sup) && CollectionUtils.isEmpty(sub)) {
            return Collections.emptyList();
        }

        if (CollectionUtils.isEmpty(sup)) {
            return sub;
        }

        if (CollectionUtils.isEmpty(sub)) {
            return sup;
        }

        List<String> diff = new ArrayList<>();
        for (String s : sup) {
            if (!sub.contains(s)) {
                diff.add(s);
            }
        }

        for (String s : sub) {
            if (!sup.contains(s)) {
                diff.add(s);
            }
        }

        return diff;
    }

    /**
     * Two empty or null lists count as equal. Otherwise sizes must match and every element of two
     * must be contained in one, so order is not compared.
     */
    public static boolean equalLists(@Nullable List<?> one, @Nullable List<?> two) {
        if (CollectionUtils.isEmpty(one) && CollectionUtils.isEmpty(two)) {
            return true;
        }

        if (CollectionUtils.isEmpty(one) || CollectionUtils.isEmpty(two)) {
            return false;
        }

        if (one.size() != two.size()) {
            return false;
        }

        return one.containsAll(two);
    }

    /**
     * Null and unsupported types map to 0. A non-numeric String makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    public static int parseIntSafely(Object intFromServer) {
        if (intFromServer == null) {
            return 0;
        }
        if (intFromServer instanceof Integer) {
            return (int) intFromServer;
        }
        if (intFromServer instanceof String) {
            return Integer.parseInt((String) intFromServer);
        }
        Log.e(TAG, "parseIntSafely, invalid value: " + intFromServer);
        return 0;
    }

    public static <T> void sortThreadSafeList(List<T> list, Comparator<? super T> c) {
        // CopyOnWriteArrayList, set and iterator operations are not supported by Collections.sort
        // method due to known issue in frameworks
        if (list instanceof CopyOnWriteArrayList) {
            // Only API levels up to N take the manual path; newer levels sort the list directly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                Object[] array = list.toArray();
                Arrays.sort((T[]) array, c);

                // copy the sorted array back into the list being sorted
                for (int i = 0; i < array.length; i++) {
                    // Each set copies the backing array, so writing back n elements costs n full
                    // copies.
                    list.set(i, (T) array[i]);
                }
            } else {
                Collections.sort(list, c);
            }
        } else {
            Collections.sort(list, c);
        }
    }

    public static <T> ArrayList<T> filterList(List<T> items, Predicate<T> predicate) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Runtime.exec splits the command on whitespace with no shell, and waitFor blocks the calling
     * thread until the process exits. Only exit code 0 counts as success; the output is never
     * read.
     */
    public static boolean executeCommand(String command) throws IOException, InterruptedException {
        Log.d(TAG, "executeCommand() called with: command = [" + command + "]");
        Process process = Runtime.getRuntime().exec(command);
        return (process.waitFor() == 0);
    }

}
