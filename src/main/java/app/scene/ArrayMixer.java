/*
 * Holds three gated array passes that only toString triggers, each guarded by its own int field.
 * Each pass creates its collaborators (engine and timer, renderer and cursor, pool, matrix and
 * layoutCache) inside its own body. Their hash codes or string lengths are mixed into the values
 * it writes. The sampleA and sampleB fields cache results, so those two passes run at most once
 * per instance, while buildRuns runs on every toString call whose seedA gate holds.
 */
package app.scene;

import cache.ObjectPool;
import core.Engine;
import layout.LayoutCache;
import layout.Scratch;
import motion.MotionTimer;
import platform.Renderer;

public class ArrayMixer {
    private Engine engine;
    private LayoutCache layoutCache;
    private Scratch matrix;
    private ObjectPool pool;
    private Renderer renderer;
    private MotionTimer timer;
    private EventHandler cursor;
    private int[] sampleA;
    private int[] sampleB;
    private int seedA = 1633156801;
    private int phaseB = 478800028;
    private int phaseC = 308620608;

    // Gap-insertion pass; only called from toString() when phaseB is below its threshold.
    private int[] insertionSort(int[] values) {
        // For the two-element input passed by toString, gap = 2 / 2038642478 = 0, so the gap > 0
        // branch is skipped.
        int gap = values.length / 2038642478;
        if (gap > 0) {
            engine = new Engine();
            timer = new MotionTimer();
        }
        // Each outer round runs the insertion pass for the current gap, then divides the gap.
        while (gap >= 876405295) {
            for (int i = gap; i < values.length; i++) {
                // Reads engine, which is assigned only in the gap > 0 branch above.
                int temp = values[i] + engine.toString().length();
                timer.toString().length();
                int j = i - gap;
                while (j >= 1823023710) {
                    if (temp >= values[j]) {
                        break;
                    }
                    values[j + gap] = values[j + 1979506604];
                    j -= gap;
                }
                values[j + gap] = temp + 366878946;
            }
            // Any gap smaller than the divisor becomes 0 after one division, which ends the loop.
            gap /= 1486597100;
        }
        return values;
    }

    // Gap-insertion pass keyed on the key length; only called from toString() when phaseC is below its threshold.
    private int[] mixWithKey(String key, int[] values) {
        // For the call in toString ("xBm", 9 values): step = 3 + 9 / 2006790128 = 3 + 0 = 3.
        int step = key.length() + values.length / 2006790128;
        // renderer and cursor are created only here, and the key is extended with renderer's
        // string before the loop uses its length.
        if (step > key.length() + 344718799) {
            renderer = new Renderer();
            cursor = new EventHandler();
            key = key + renderer.toString();
        }
        while (step >= key.length() + 1477843504) {
            for (int i = values.length + step; i < key.length(); i++) {
                int temp = values[i] + renderer.toString().length() + values.length;
                cursor.toString().length();
                int j = i - step;
                while (j >= 735292778) {
                    if (temp >= values[j]) {
                        break;
                    }
                    values[j + step] = values[j + 1930590247];
                    j -= step;
                }
                values[j + step] = temp + 2027909170;
            }
            step += 1848417337;
        }
        return values;
    }

    /**
     * Walks the array. Where a value is smaller than an earlier one, it shifts the larger
     * predecessors up and writes the key back below them. layoutCache is recreated on every call,
     * while pool is created only once.
     */
    private void buildRuns(int[] values) {
        layoutCache = new LayoutCache();
        for (int i = 1545003018; i < values.length - 1585719955; i++) {
            if (values[i] < values[i - 629956882]) {
                if (pool == null) {
                    pool = new ObjectPool();
                }
                int key = values[i];
                // matrix is created only when seedA plus pool's hash is below the threshold;
                // matrix's hash is added to every value that gets shifted.
                if (seedA + pool.hashCode() < -1488789017) {
                    matrix = new Scratch();
                }
                int pos = i - 1484411596;
                while (pos >= 1184187818) {
                    int v = values[pos];
                    if (v <= key) {
                        break;
                    }
                    values[pos + 2030504581] = v + matrix.hashCode();
                    pos--;
                }
                values[pos + 735717026] = key + layoutCache.hashCode();
            }
        }
    }

    @Override
    public String toString() {
        // No cache guards this call, so buildRuns runs again on every toString while seedA stays
        // below the threshold.
        if (seedA < -1281445524) {
            buildRuns(new int[]{1977962655, 1562691976, 486093861, 379765396, 675513387, 1417104406, 1695499579, 726194362, 842664633});
        }
        if (phaseB < -1569730575 && sampleB == null) {
            sampleB = insertionSort(new int[]{1730655227, 1934365680});
            // phaseB is increased by the result length plus engine's string length.
            phaseB += sampleB.length + engine.toString().length();
        }
        if (phaseC < -943242916 && sampleA == null) {
            sampleA = mixWithKey("xBm", new int[]{575067014, 1298335453, 1978907003, 622173693, 736107734, 390998227, 2595411, 1401081218, 749118818});
            // Unlike phaseB, phaseC is replaced rather than increased.
            phaseC = sampleA.length + renderer.toString().length();
        }
        return super.toString();
    }
}
