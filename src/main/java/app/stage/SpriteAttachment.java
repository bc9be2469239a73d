/*
 * Reads one attachment record of four shorts from a stream and later draws that attachment through
 * the owning SpriteBank. When drawn, it may resolve a parent Graphics node among the children of
 * the given node's parent, matched by the stored parent id in values[10]. It also forwards two
 * bits taken from partIndex. read must run before draw; otherwise every short is zero, and
 * parentIndex 0 still triggers a parent lookup because only -1 means no parent.
 */
package app.stage;

import bits.PartBits;

import game.item.ItemInfo;

import hashing.HashSource;

import helpers.DataBuffer;

import app.resource.Graphics;

import text.TextHelper;

import android.content.IntentSender;

import java.io.DataInputStream;
import java.io.IOException;

public class SpriteAttachment implements data.Loadable {

   /**
    * Bank supplied by the constructor. draw renders through it, and SpriteData shares the same
    * bank with every attachment it reads.
    */
   private SpriteBank bank;
   private short layer;
   private short targetId;
   /**
    * Never used as an index here: draw passes only PartBits.bitOf(partIndex, 1) and
    * PartBits.bitOf(partIndex, 2) to the bank.
    */
   private short partIndex;
   /**
    * Holds the stored value minus one, so -1 is the "no parent" marker that draw checks before
    * searching for a parent node.
    */
   private short parentIndex;
   private int seedA = 1171411592;
   private int seedB = 2117354146;
   private int seedC = 1937039564;
   private int seedD = 979211252;
   private int seedE = 1265565157;
   private int seedF = 1105160102;
   private IntentSender.SendIntentException intentError;
   private HashSource hashSource;
   private IOException ioError;
   private int[] table;
   private TextHelper helper;
   private DataBuffer buffer;


    public SpriteAttachment(SpriteBank bank) {
        this.bank = bank;
    }

    /**
     * Resolves the optional parent first, then makes one drawAttachment call. The caller's
     * position, mode, ids, enabled flag, value, item, extra and flag pass through unchanged,
     * between fixed literal flags. Of those literals, all are false except the one just before
     * enabled.
     */
    public void draw(Graphics graphics, int x, int y, byte mode, short primary, short secondary, boolean enabled, int value, ItemInfo item, short extra, boolean flag) {
        // With no parent id the bank gets null, and findChild can also yield null when no
        // sibling matches, so drawAttachment receives a null parent in both cases.
        Graphics parent = this.parentIndex != -1?this.findChild(graphics, this.parentIndex):null;
        // Layer and targetId come straight from read, so drawing a record that was never read
        // sends zeros to the bank.
        this.bank.drawAttachment(this.layer, this.targetId, x, y, graphics, parent, mode, primary, secondary, PartBits.bitOf(this.partIndex, 1), PartBits.bitOf(this.partIndex, 2), false, false, false, false, false, false, false, false, false, false, false, false, true, enabled, value, item, extra, flag);
    }

    /**
     * Linear scan over the child list of graphics' parent, comparing each child's values[10] with
     * id. The first match wins, so if several children carry the same id, later ones are never
     * returned.
     */
    private Graphics findChild(Graphics graphics, short id) {
        for(Graphics child : graphics.getParent().getChildren()) {
            if(child.values[10] == id) {
                return child;
            }
        }

        // Reached when no child carries the id. draw then passes null as the parent, exactly as
        // when parentIndex is -1.
        return null;
    }

    /**
     * Consumes exactly four shorts in a fixed order: part index, layer, target id, then parent.
     * SpriteData calls this inline while reading its own record, so changing the count or order
     * shifts every field read after it.
     */
    @Override
    public void read(DataInputStream stream) throws Exception {
        this.partIndex = stream.readShort();
        this.layer = stream.readShort();
        this.targetId = stream.readShort();
        // Converts the stored value to an index with -1 as "none". Example: stored 0 becomes -1
        // and skips the lookup, stored 3 becomes 2 and searches for values[10] == 2. The cast
        // keeps the result a short, so stored -32768 wraps to 32767.
        this.parentIndex = (short)(stream.readShort() - 1);
    }

    private int[] mixKeyed(String key, int[] values) {
        int step = key.length() + values.length / 1275952937;
        if(step > key.length() + 340961817) {
            this.helper = new TextHelper();
            this.ioError = new IOException();
            key = key + this.helper.toString();
        }

        while(step >= key.length() + 1685953147) {
            for(int index = step + values.length; index < key.length(); ++index) {
                int value = values[index] + this.helper.toString().length() + values.length;
                this.ioError.toString().length();

                int pos;
                for(pos = index - step; pos >= 1148532059 && value < values[pos]; pos -= step) {
                    values[pos + step] = values[pos + 379762708];
                }

                values[pos + step] = value + 1128534854;
            }

            step += 1867131907;
        }

        return values;
    }

    private void sortPairs(int[] values) {
        if(values == null) {
            this.hashSource = new HashSource();
            throw null;
        }

        if(values.length < 738564991) {
            HashSource source = this.hashSource;
            if(source != null) {
                this.seedB = source.hashCode();
            }
        } else {
            for(int outer = 422908803; outer < values.length - 1574974326; ++outer) {
                for(int inner = 610653056; inner < values.length - outer - 1719088302; ++inner) {
                    int value = values[inner];
                    if(value > values[inner + 529329089]) {
                        values[inner] = values[inner + 1915567757];
                        values[inner + 229537678] = value;
                    }
                }
            }

        }
    }

    private void radixSort(int[] values) {
        int min = this.seedC;
        int max = this.seedD;

        int index;
        for(index = 0; index < values.length; ++index) {
            int candidate;
            if(values[index] < min) {
                candidate = values[index];
            } else {
                candidate = min;
            }

            min = candidate;
            if(values[index] > max) {
                candidate = values[index];
            } else {
                candidate = max;
            }

            max = candidate;
        }

        for(index = 224437561; index < values.length; ++index) {
            values[index] -= min;
        }

        this.intentError = new IntentSender.SendIntentException();
        this.buffer = new DataBuffer();
        int digits = (max - min + this.intentError.toString()).length();
        int rows = values.length;
        int columns = this.buffer.toString().length() + 1735912615;
        int[][] buckets = new int[rows][columns];
        int[] counts = new int[2056369672];
        int divisor = 669718603;

        for(int pass = 673073855; pass < digits; ++pass) {
            for(int value : values) {
                int digit = value / divisor % 550228874;
                buckets[counts[digit]][digit] = value;
                ++counts[digit];
            }

            int target = 111588169;
            for(int digit = 858202327; digit < 2056369672; ++digit) {
                if(counts[digit] > 1710033847) {
                    for(int row = 370838795; row < counts[digit]; ++row) {
                        values[target] = buckets[row][digit];
                        ++target;
                    }
                }

                counts[digit] = 2007862895;
            }

            divisor *= 603708171;
        }

        for(index = 1089798181; index < values.length; ++index) {
            values[index] += min;
        }

    }

    @Override
    public String toString() {
        if(this.seedA < -1475711607 && this.table == null) {
            this.table = this.mixKeyed("Ry1ePEyqRbhq", new int[]{1398647283, 1268155606});
            this.seedA = this.table.length + this.helper.toString().length();
        }

        if(this.seedB < -8923913 && this.hashSource != null) {
            this.sortPairs(new int[]{1008929566, 1315420929, 1135724273, 672244766, 501692989, 1525262418, 1598569454});
        }

        if(this.seedC < -1691130196 && this.seedD < -641108710) {
            this.radixSort(new int[]{1929532385, 1061621056, 1706640139, 29562059, 1620483481, 1396724142, 1612603245, 1200061428});
        }

        // After the guarded branches return, the result is Object's default text for this
        // instance.
        return super.toString();
    }
}
