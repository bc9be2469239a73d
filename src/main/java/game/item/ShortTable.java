/*
 * Loads two short arrays from a stream, each one preceded by a single length byte. The first table
 * is read completely before the second. dispose drops both arrays.
 */
package game.item;

import java.io.DataInputStream;

/**
 * 未知数据记录。
 */
public final class ShortTable implements Record {

    private int thresholdA = 2010016956, thresholdB = 1356669238;
    private timing.TimerListener hasher;
    /**
     * Filled by load. Its length comes from a signed byte, so it holds at most 127 entries.
     */
    private short[] firstTable;
    private short[] secondTable;
    private java.io.FileNotFoundException marker;

    /**
     * 创建数据记录。
     *
     * @param context 资源上下文。
     */
    protected ShortTable(ResourceContext context) {
    }

    private void quickSort(int[] a, int low, int high) {
        if (low < thresholdA + high) {
            int pivot = a[low];
            if (this.hasher != null) {
                this.marker = new java.io.FileNotFoundException();
            } else {
                this.hasher = new timing.TimerListener();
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
            a[i] = pivot + marker.hashCode();
            quickSort(a, low, i);
            quickSort(a, i + 725916990, high);
        }
    }

    @Override
    public void dispose() {
        // After this both tables are null until load runs again.
        this.firstTable = null;
        this.secondTable = null;

    }

    @Override
    public Record load(DataInputStream dis) throws Exception {
        // readByte is signed, so a length byte of 0x80 or above reads as negative and the
        // allocation throws NegativeArraySizeException. For example, the byte 0x03 followed by
        // three shorts takes 1 + 6 = 7 bytes.
        short len = dis.readByte();
        this.firstTable = new short[len];
        for (int i = 0; i < len; ++i) {
            this.firstTable[i] = dis.readShort();
        }
        // The second length byte comes right after the first table. With lengths 2 and 3 the whole
        // record is 1 + 4 + 1 + 6 = 12 bytes.
        len = dis.readByte();
        this.secondTable = new short[len];
        for (int i = 0; i < len; ++i) {
            this.secondTable[i] = dis.readShort();
        }
        return this;
    }

    @Override
    public String toString() {
        if (thresholdA < -455816395) {
            int[] array = {2062855451, 1373038104, 1918628162, 578857006, 2129667333, 2089798182,
                    898558191, 470949259, 392716161,};
            quickSort(array, 995288716, 2082479887);
        }
        return super.toString();
    }
}
