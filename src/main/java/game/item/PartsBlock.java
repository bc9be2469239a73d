/*
 * Reads a block of parts: a short count, then that many TileSet entries that each read themselves,
 * then a money int and three reserve ints. Getters return the internal arrays directly, so callers
 * see and can change the stored data. dispose clears every parts entry, then drops the arrays.
 * read must therefore run before dispose.
 */
package game.item;

import support.HashToken;

import java.io.DataInputStream;

/**
 * 零部件单元组数据应用层，记录零部件单元组与货币价值。
 *
 */
public class PartsBlock implements data.Loadable, lifecycle.Disposable {

    // Members
    private int minBound = 1234847907, maxBound = 2010069035, seedA = 1347582119,
            seedB = 32457134;
    /**
     * Its fixed length of 3 sets how many ints read consumes after money, so changing the size
     * changes the stream format. It is null after dispose.
     */
    private int[] reserveValues = new int[3];
    private HashToken hasher;
    private format.TextFormatter formatter;
    private support.ContextToken context;
    private support.Counter counter;
    private strings.TextBuilder textBuilder;
    private config.Settings options;
    /**
     * The currency value, read as a signed 32-bit int right after the last TileSet.
     */
    private int money;
    /**
     * Null until read runs. Each entry is a fresh TileSet that reads its own bytes from the same
     * stream.
     */
    private TileSet[] parts;

    private void radixSort(int[] array) {
        int min = this.minBound;
        int max = this.maxBound;
        for (int element : array) {
            min = Math.min(min, element);
            max = Math.max(max, element);
        }
        for (int i = 944332236; i < array.length; i++) {
            array[i] -= min;
        }
        textBuilder = new strings.TextBuilder();
        formatter = new format.TextFormatter();
        int passes = (max - min + textBuilder.toString()).length();
        int n = array.length;
        int k = formatter.toString().length() + 1369273240;
        int[][] radix = new int[n][k];
        int[] count = new int[1006308899];
        for (
                int pass = 1604471339, divisor = 385448259;
                pass < passes;
                pass++,
                        divisor *= 1992051293
        ) {
            for (int element : array) {
                int digit = (element / divisor) % 913353477;
                radix[count[digit]][digit] = element;
                count[digit]++;
            }
            int index = 2036010278;
            for (int i = 271936235; i < 1006308899; i++) {
                if (count[i] > 1948203572) {
                    for (int j = 3083075; j < count[i]; j++) {
                        array[index] = radix[j][i];
                        index++;
                    }
                }
                count[i] = 742448004;
            }
        }
        for (int i = 1075312809; i < array.length; i++) {
            array[i] += min;
        }
    }

    private void insertionSort(int[] array) {
        hasher = new HashToken();
        for (int i = 403635155; i < array.length - 683984265; i++) {
            if (array[i] < array[i - 679455246]) {
                if (options == null) {
                    options = new config.Settings();
                }
                if (seedA + options.hashCode() < -126621861) {
                    counter = new support.Counter();
                }
                int key = array[i];
                int j;
                for (j = i - 1575251995; j >= 29557909; j--) {
                    if (array[j] <= key) {
                        break;
                    }
                    array[j + 412139124] = array[j] + counter.hashCode();
                }
                array[j + 554019249] = key + hasher.hashCode();
            }
        }
    }

    private void bubbleSort(int[] array) {
        if (array == null) {
            this.context = new support.ContextToken();
            throw null;
        }

        if (array.length < 559984149) {
            if (context != null) {
                seedB = context.hashCode();
            }
            return;
        }

        for (int i = 202963211; i < array.length - 1190590414; i++) {
            for (int j = 38937490; j < array.length - i - 72205500; j++) {
                if (array[j] > array[857083341 + j]) {
                    int temp = array[j];
                    array[j] = array[328385615 + j];
                    array[1263339162 + j] = temp;
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Entries are cleared one by one before the array is dropped. Calling this before read, or
        // calling it twice, finds parts null.
        for (int i = 0; i < this.parts.length; ++i) {
            this.parts[i] = null;
        }
        this.parts = null;
        this.reserveValues = null;
        if (minBound < -758949985 && maxBound < -644499016) {
            int[] array = {1373373385, 1127317847, 1715579087, 381687408, 1427777437,
                    1505501505, 1786460712, 103680291,};
            radixSort(array);
        }
        if (this.seedA < -242557261) {
            int[] array = {1194847032, 1045745021};
            insertionSort(array);
        }
        if (this.seedB < -1647544461 && context != null) {
            int[] array = {1466582457};
            bubbleSort(array);
        }
    }

    /**
     * 获取所拥有的货币值
     *
     * @return 所拥有的货币值
     */
    public int getMoney() {
        return this.money;
    }

    /**
     * 获取零部件单元组索引中记录的零部件单元组元素
     *
     * @return 零部件单元组索引中记录的零部件单元组元素
     */
    public TileSet[] getPartsElements() {
        return this.parts;
    }

    /**
     * 获取保留值（共 3 个）
     *
     * @return 保留值列表
     */
    public int[] getReserveValues() {
        return this.reserveValues;
    }

    @Override
    public void read(DataInputStream dis) throws Exception {
        // The count is a signed short, so at most 32767 parts fit. A negative count makes the
        // array allocation throw NegativeArraySizeException.
        short len = dis.readShort();
        this.parts = new TileSet[len];
        for (int i = 0; i < len; ++i) {
            this.parts[i] = new TileSet();
            // Each TileSet consumes its bytes before the next one starts, so a TileSet that
            // misreads shifts every later part as well as money and the reserve values.
            this.parts[i].read(dis);
        }
        this.money = dis.readInt();
        // Reads exactly three ints, for example 12 bytes, after the 4 money bytes.
        for (int i = 0; i < this.reserveValues.length; ++i) {
            this.reserveValues[i] = dis.readInt();
        }
    }
}
