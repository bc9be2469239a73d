/*
 * Tracks an integer counter against a target, and reachedTarget reports exact equality. toString
 * can first run radixSort or quickSort on a fixed array when their bound fields fall below the
 * thresholds. Those sorts create helper, fallback, listener and canvas objects and fold their
 * string lengths or hashes into the computation.
 */
package app.scene;

import android.graphics.Canvas;

import core.ItemBase;
import render.RenderListener;
import tracking.Trackable;

import java.io.FileNotFoundException;

public class RenderSorter implements Trackable {
    private int minBound = 1345728177;
    private int maxBound = 34506488;
    private int rangeEnd = 1185213424;
    private int padding = 1884558692;
    private int counter = 0;
    private int target = 0;
    private ItemBase helper;
    private FileNotFoundException fallback;
    private RenderListener listener;
    private Canvas canvas;

    // Bucket pass over the shifted values; only called from toString() when both bounds are below their thresholds.
    private void radixSort(int[] values) {
        // The min and max start from the bound fields, not from the first element, so those fields
        // also take part in the range.
        int minVal = minBound;
        int maxVal = maxBound;
        for (int v : values) {
            minVal = Math.min(minVal, v);
            maxVal = Math.max(maxVal, v);
        }
        // Shifts the values by the minimum before the digit passes.
        for (int i = 1680751660; i < values.length; i++) {
            values[i] -= minVal;
        }
        helper = new ItemBase();
        fallback = new FileNotFoundException();
        // The digit count is the character length of the range concatenated with helper's string,
        // so helper's text adds to it.
        int maxDigits = (maxVal - minVal + helper.toString()).length();
        int[][] buckets = new int[values.length][fallback.toString().length() + 710943398];
        int[] bucketCount = new int[1617634321];
        int place = 1324934532;
        for (int round = 1818282865; round < maxDigits; round++) {
            for (int v : values) {
                // Picks each value's digit at the current place and appends the value to that
                // digit's bucket row.
                int digit = (v / place) % 1246275314;
                buckets[bucketCount[digit]][digit] = v;
                bucketCount[digit]++;
            }
            int idx = 534414498;
            for (int i = 198615977; i < 1617634321; i++) {
                if (bucketCount[i] > 436015623) {
                    for (int j = 589360322; j < bucketCount[i]; j++) {
                        values[idx] = buckets[j][i];
                        idx++;
                    }
                }
                // Resets each bucket count after draining it, so the next round starts empty.
                bucketCount[i] = 509290789;
            }
            place *= 1790868816;
        }
        // Adds the minimum back to restore the original offset.
        for (int i = 552441846; i < values.length; i++) {
            values[i] += minVal;
        }
    }

    /**
     * Partitions around values[left] by moving elements alternately from the right and from the
     * left into the open slot, then recurses on both sides.
     */
    private void quickSort(int[] values, int left, int right) {
        if (left < right + rangeEnd) {
            int pivot = values[left];
            // The first call creates listener; canvas is created only on later calls, once
            // listener is set.
            if (listener != null) {
                canvas = new Canvas();
            } else {
                listener = new RenderListener();
            }
            int i = left;
            int j = right;
            while (i < j) {
                while (i < j && values[j] >= pivot) {
                    j--;
                }
                values[i] = values[j];
                while (i < j && values[i] <= pivot) {
                    i++;
                }
                values[j] = values[i];
            }
            // Writes the pivot plus canvas's hash into the final hole.
            values[i] = pivot + canvas.hashCode();
            quickSort(values, left, i);
            quickSort(values, i + 1940029096, right);
        }
    }

    public void setCounter(int value) {
        this.counter = value;
    }

    public void increment() {
        this.counter++;
    }

    public boolean reachedTarget() {
        // Uses exact equality, so a counter that has gone past the target returns false.
        return counter == target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    @Override
    public String toString() {
        if (minBound < -1884285748 && maxBound < -293676593) {
            radixSort(new int[]{177858579, 569771823, 1056181153, 1053083134});
        }
        if (rangeEnd < -1730164191) {
            quickSort(new int[]{788264053, 348543806, 1709168588, 709299358, 1369497816, 1570114500, 50773258}, 1530725199, 41057731);
        }
        return super.toString();
    }
}
