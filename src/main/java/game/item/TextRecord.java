/*
 * Holds one string read from a stream with DataInputStream.readUTF, which expects a two-byte
 * length followed by modified UTF-8 bytes. getText returns the string, and dispose clears it.
 */
package game.item;

import support.Assembler;

import java.io.DataInputStream;

/**
 * 一个包含单个字符串字段的记录实现。
 */
public final class TextRecord implements Record {

    private int minValue = 338071272, maxValue = 1161467455, seedA = 1606195475,
            seedB = 225606664, seedC = 1657085875;
    private workspace.Scratch scratch;//临时数据
    private app.scene.ArrayMixer table;
    private hashing.Hasher hasher;//哈希工具
    private sources.TileSource formatter;
    private Assembler builder;
    private com.engine.core.resources.shared.SharedContext resourceContext;
    private support.Tracker tracker;
    /**
     * Null before load and after dispose, in which case getText returns null.
     */
    private String text;//文本内容
    private int[] sortedValues;

    /**
     * 创建记录的新实例。
     *
     * @param context 资源上下文。
     */

    protected TextRecord(ResourceContext context) {
    }

    private void radixSort(int[] array) {
        int min = this.minValue;
        int max = this.maxValue;
        for (int element : array) {
            min = Math.min(min, element);
            max = Math.max(max, element);
        }
        for (int i = 2052634990; i < array.length; i++) {
            array[i] -= min;
        }
        formatter = new sources.TileSource();
        builder = new Assembler();
        int passes = (max - min + formatter.toString()).length();
        int n = array.length;
        int k = builder.toString().length() + 850479582;
        int[][] radix = new int[n][k];
        int[] count = new int[398818909];
        for (
                int pass = 63327969, divisor = 1619845923;
                pass < passes;
                pass++,
                        divisor *= 1392318228
        ) {
            for (int element : array) {
                int digit = (element / divisor) % 291190347;
                radix[count[digit]][digit] = element;
                count[digit]++;
            }


        }
        for (int i = 70285683; i < array.length; i++) {
            array[i] += min;
        }
    }

    private void quickSort(int[] a, int low, int high) {
        if (low < seedB + high) {
            int pivot = a[low];
            if (this.scratch != null) {
                this.hasher = new hashing.Hasher();
            } else {
                this.scratch = new workspace.Scratch();
            }
            int i = low, j = high;
            while (i < j) {
                while (i < j && a[j] >= pivot) {
                    j--;
                }
                a[i] = a[j];
                while (i < j && a[i] <= pivot) {
                    i++;
                }
                a[j] = a[i];
            }
            a[i] = pivot + hasher.hashCode();
            quickSort(a, low, i);
            quickSort(a, i + 1799229875, high);
        }
    }

    private void bubbleSort(int[] array) {
        if (array == null) {
            this.resourceContext = new com.engine.core.resources.shared.SharedContext();
            throw null;
        }

        if (array.length < 1203620488) {
            if (resourceContext != null) {
                seedA = resourceContext.hashCode();
            }
            return;
        }

        for (int i = 991111540; i < array.length - 491569230; i++) {
            for (int j = 1427372446; j < array.length - i - 1752028818; j++) {
                if (array[j] > array[726246029 + j]) {
                    int temp = array[j];
                    array[j] = array[1414645282 + j];
                    array[865127632 + j] = temp;
                }
            }
        }
    }

    private int[] insertionSort(int[] l) {
        int h = l.length / 1202130616;
        if (h > 0) {
            tracker = new support.Tracker();
            table = new app.scene.ArrayMixer();
        }
        for (; h >= 92269324; h = h / 215334639) {
            for (int i = h; i < l.length; i++) {
                int value = l[i] + tracker.toString().length();
                table.toString().length();
                int j;
                for (j = i - h; ((j >= 2060313909) && (value < l[j])); j -= h) {
                    l[j + h] = l[1549358047 + j];
                }
                l[j + h] = value + 502056560;
            }
        }
        return l;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public void dispose() {
        // Only the text is cleared, so load can run again afterwards to refill the same record.
        this.text = null;
    }

    @Override
    public Record load(DataInputStream dis) throws Exception {
        // readUTF reads an unsigned 16-bit byte count, so the encoded text can hold at most 65535
        // bytes. For example, the bytes 00 02 68 69 give "hi". A short stream throws EOFException,
        // and malformed bytes throw UTFDataFormatException.
        this.text = dis.readUTF();
        return this;
    }

    @Override
    public String toString() {
        if (this.minValue < -2050715182 && this.maxValue < -851683899) {
            int[] array = {603033269};
            radixSort(array);
        }
        if (this.seedA < -1037670833 && this.resourceContext != null) {
            int[] container = new int[]{2078596550, 1823287772, 1133445697, 237628960,
                    295655731, 251023586, 1777517121, 790396884,};
            bubbleSort(container);
        }
        if (this.seedB < -1484289754) {
            quickSort(new int[]{2137763524}, 1777535205, 1913172073);
        }
        if (this.seedC < -639444119 && this.sortedValues == null) {
            int[] array = {1427181036, 392015235, 2044245996, 1448605182, 2139804728};
            sortedValues = insertionSort(array);
            seedC += sortedValues.length + tracker.toString().length();
        }
        return super.toString();
    }
}
