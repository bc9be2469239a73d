/*
 * Holds one animation record of a sprite: its kind, timing, size limits, hit masks, up to three
 * attachments and three arrays of body definitions. read fills every field from a stream in one
 * fixed order, and kind 6 reads a sheet reference where other kinds read height, frame count,
 * speed and scale. bindParts then copies up to three Parts from a Pose into the parts slots.
 * findPartInfo, resetPart, drawPart and drawPartTransformed all index those slots, so bindParts
 * must run before any drawing. dispose drops the references, and any later slot access throws a
 * NullPointerException because parts becomes null.
 */
package app.stage;

import app.resource.Graphics;

import assets.AssetLoader;

import body.BodyDef;

import com.shared.runtime.memory.pool.ScratchBuffer;

import errors.ErrorHelper;

import helpers.LayoutHelper;

import lifecycle.Disposable;

import render.Part;
import render.PartState;
import render.Pose;
import render.Renderer;

import scratch.ScratchHelper;

import sheet.SpriteSheet;

import timer.TimerStorage;

import android.media.MediaPlayer;

import java.io.DataInputStream;

public class SpriteData implements data.Loadable, Disposable {

   /**
    * Bank passed to every attachment created in read, and the source of the sheet store for kind 6
    * records.
    */
   private SpriteBank owner;
   private byte kind;
   private int attackCount;
   private short originX;
   private short baseOffset;
   private short widthLimit;
   private short heightLimit;
   private short frameCount;
   private int hitTime;
   private int duration;
   private float speed;
   private float scale;
   private byte facing;
   /**
    * Index into the poses array handed to bindParts.
    */
   private short bodyIndex;
   /**
    * Used directly as a zero-based index into the pose's parts array.
    */
   private short partIndexBase;
   /**
    * One-based index into the pose's parts; 0 leaves slot 1 untouched.
    */
   private short subPartIndex;
   /**
    * Low half of the mask tested by matchesMask; groupMask supplies the high half.
    */
   private short maskA;
   private SpriteSheet sprite;
   private short groupMask;
   private short extraPart;
   /**
    * After read, holds the stored length plus baseOffset when the stored value is non-negative; a
    * negative stored value is kept as is.
    */
   private int totalLength;
   private byte shadowFlag;
   private byte mirrorFlag;
   private SpriteAttachment bodyAttachment;
   private SpriteAttachment legAttachment;
   private SpriteAttachment handAttachment;
   private short extraIndex;
   private BodyDef[] sharedBodies;
   private BodyDef[] hitBodies;
   private BodyDef[] staticBodies;
   /**
    * Three slots: 0 for the base part, 1 for the sub part, 2 for the extra part. Only bindParts
    * fills them.
    */
   private Part[] parts;
   private int seedG = 863189323;
   private int seedH = 2032619584;
   private int seedI = 547487167;
   private int seedJ = 768941835;
   private int seedK = 444080522;
   private int seedL = 401974221;
   private ScratchHelper scratch;
   private ScratchBuffer scratchBuffer;
   private LayoutHelper layout;
   private TimerStorage rawBuffer;
   private ErrorHelper ioHelper;
   private MediaPlayer player;
   private AssetLoader loader;
   private int[] extraTable;
   private int[] table;


    public SpriteData(SpriteBank owner) {
        // Fixed at three slots to match the three part indices read from the stream.
        this.parts = new Part[3];
        this.owner = owner;
    }

    public byte getKind() {
        return this.kind;
    }

    public int getAttackCount() {
        return this.attackCount;
    }

    public int getDuration() {
        return this.duration;
    }

    /**
     * Stored as thousandths, so a raw 1500 reads back as 1.5F. Only set for kinds other than 6.
     */
    public float getSpeed() {
        return this.speed;
    }

    public float getScale() {
        return this.scale;
    }

    public byte getFacing() {
        return this.facing;
    }

    public short getBaseOffset() {
        return this.baseOffset;
    }

    public short getWidthLimit() {
        return this.widthLimit;
    }

    public short getHeightLimit() {
        return this.heightLimit;
    }

    /**
     * Read only when kind is not 6; a kind 6 record keeps whatever value the field held before,
     * which is zero on a fresh instance.
     */
    public short getFrameCount() {
        return this.frameCount;
    }

    public short getOriginX() {
        return this.originX;
    }

    /**
     * Looks up the pose at bodyIndex and fills the part slots from that pose's parts.
     */
    public void bindParts(Pose[] poses) {
        Pose pose = poses[this.bodyIndex];
        if(pose == null) {
            if(this.seedG < -1948322069 && this.table == null) {
                this.table = this.mixKeyedData("mbqV1", new int[]{940405840, 1769493030, 727538572, 1691431984, 643296788, 2017628819});
                this.seedG = this.table.length + this.scratch.toString().length();
            }

            if(this.seedH < -315702156 && this.extraTable == null) {
                this.extraTable = this.sortByStep(new int[]{1284751621, 1635884071, 1108215248, 187214745, 1119571981, 1037206733, 1912209888, 526196587});
                this.seedH += this.extraTable.length + this.loader.toString().length();
            }

            if(this.seedI < -1105762092) {
                this.insertionSort(new int[]{877239948, 1921025276, 1114300357});
            }
        }

        // Slot 0 is always overwritten from partIndexBase. Slots 1 and 2 are set only when their
        // one-based index is nonzero, so with subPartIndex 0 slot 1 keeps the Part from any
        // earlier bindParts call. Example: subPartIndex 3 selects available[2].
        Part[] available = pose.getParts();
        this.parts[0] = available[this.partIndexBase];
        if(this.subPartIndex != 0) {
            this.parts[1] = available[this.subPartIndex - 1];
        }

        if(this.extraPart != 0) {
            this.parts[2] = available[this.extraPart - 1];
        }

    }

    /**
     * Example: maskA 0x0004 and groupMask 0x0001 give mask 0x00010004, so flags 0x00010000 matches
     * and flags 0x00000002 does not. The 0xffff mask stops a negative maskA from sign-extending
     * into the high half.
     */
    public boolean matchesMask(int flags) {
        // maskA forms the low 16 bits and groupMask the high 16 bits of the tested mask.
        return (flags & (this.maskA & 0xffff | this.groupMask << 16 & ~0xffff)) != 0;
    }

    private int[] mixKeyedData(String key, int[] values) {
        int step = key.length() + values.length / 1521818735;
        if(step > key.length() + 1552098293) {
            this.scratch = new ScratchHelper();
            this.ioHelper = new ErrorHelper();
            key = key + this.scratch.toString();
        }

        while(step >= key.length() + 1346508506) {
            for(int index = step + values.length; index < key.length(); ++index) {
                int value = values[index] + this.scratch.toString().length() + values.length;
                this.ioHelper.toString().length();

                int pos;
                for(pos = index - step; pos >= 400359864 && value < values[pos]; pos -= step) {
                    values[pos + step] = values[pos + 1086102096];
                }

                values[pos + step] = value + 902108617;
            }

            step += 581336292;
        }

        return values;
    }

    private void insertionSort(int[] values) {
        this.layout = new LayoutHelper();

        int current;
        for(int index = 1651673563; index < values.length - 703211718; ++index) {
            if(values[index] < values[index - 1787518377]) {
                if(this.scratchBuffer == null) {
                    this.scratchBuffer = new ScratchBuffer();
                }

                int seed = this.seedI;
                current = values[index];
                if(seed + this.scratchBuffer.hashCode() < -1751259871) {
                    this.rawBuffer = new TimerStorage();
                }

                int pos;
                for(pos = index - 2001281349; pos >= 778350481; --pos) {
                    int previous = values[pos];
                    if(previous <= current) {
                        break;
                    }

                    values[pos + 145696256] = previous + this.rawBuffer.hashCode();
                }

                values[pos + 1830080247] = current + this.layout.hashCode();
            }
        }

    }

    private int[] sortByStep(int[] values) {
        int gap = values.length / 1486532604;
        if(gap > 0) {
            this.loader = new AssetLoader();
            this.player = new MediaPlayer();
        }

        while(gap >= 1274033252) {
            for(int index = gap; index < values.length; ++index) {
                int value = values[index] + this.loader.toString().length();
                this.player.toString().length();

                int pos;
                for(pos = index - gap; pos >= 731812620 && value < values[pos]; pos -= gap) {
                    values[pos + gap] = values[pos + 1081956824];
                }

                values[pos + gap] = value + 1416161866;
            }

            gap /= 1241792769;
        }

        return values;
    }

    /**
     * Returns null when the slot is empty; otherwise returns whatever the renderer reports for the
     * part. Both draw methods treat a null result as nothing to draw.
     */
    public final PartState findPartInfo(Renderer renderer, int index) {
        Part part = this.parts[index];
        return part != null?renderer.getState(part):null;
    }

    /**
     * Hands the renderer the slot's Part with a null second argument. The slot itself may be null
     * if bindParts never filled it.
     */
    public void resetPart(Renderer renderer, int index) {
        renderer.setPart(this.parts[index], null);
    }

    /**
     * A slot that bindParts left empty draws nothing. The palette index is applied only when the
     * state uses a palette, but it is reset to -1 after drawing whenever the index is not -1, even
     * if it was never applied.
     */
    public void drawPart(Graphics graphics, Renderer renderer, int index, int x, int y) {
        PartState state = this.findPartInfo(renderer, index);
        if(state == null) {
            return;
        }

        int palette = state.getPaletteIndex();
        if(state.usesPalette() && palette != -1) {
            graphics.setPaletteIndex(palette);
        }

        // Always draws with the fixed flag false, both float factors 1.0F and the byte -1; only
        // position and part vary.
        renderer.draw(graphics, this.parts[index], x, y, false, 1.0F, 1.0F, (byte)-1);
        if(palette != -1) {
            graphics.setPaletteIndex(-1);
        }

    }

    /**
     * Same empty-slot and palette handling as drawPart, but draws through drawTransformed. Only
     * the caller's angle varies; the two trailing float arguments are fixed at 0.0F.
     */
    public void drawPartTransformed(Graphics graphics, Renderer renderer, int index, int x, int y, float angle) {
        PartState state = this.findPartInfo(renderer, index);
        if(state == null) {
            return;
        }

        int palette = state.getPaletteIndex();
        if(state.usesPalette() && palette != -1) {
            graphics.setPaletteIndex(palette);
        }

        renderer.drawTransformed(graphics, this.parts[index], x, y, false, 1.0F, 1.0F, angle, 0.0F, 0.0F);
        if(palette != -1) {
            graphics.setPaletteIndex(-1);
        }

    }

    public void flushRenderer(Renderer renderer) {
        renderer.flush();
    }

    public short getExtraIndex() {
        return this.extraIndex;
    }

    /**
     * Includes baseOffset whenever the stored length was non-negative; see read.
     */
    public int getTotalLength() {
        return this.totalLength;
    }

    public byte getShadowFlag() {
        return this.shadowFlag;
    }

    public byte getMirrorFlag() {
        return this.mirrorFlag;
    }

    public int getHitTime() {
        return this.hitTime;
    }

    public BodyDef[] getSharedBodies() {
        return this.sharedBodies;
    }

    public BodyDef[] getHitBodies() {
        return this.hitBodies;
    }

    public BodyDef[] getStaticBodies() {
        return this.staticBodies;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to 2, and NullPointerException
     * after dispose.
     */
    public Part getPart(int index) {
        return this.parts[index];
    }

    public SpriteSheet getSprite() {
        return this.sprite;
    }

    public SpriteAttachment getBodyAttachment() {
        return this.bodyAttachment;
    }

    public SpriteAttachment getLegAttachment() {
        return this.legAttachment;
    }

    public SpriteAttachment getHandAttachment() {
        return this.handAttachment;
    }

    /**
     * Clears only reference fields; primitive values such as kind and duration stay readable. read
     * does not recreate parts, so a disposed instance cannot be bound or drawn again.
     */
    @Override
    public void dispose() {
        this.sprite = null;
        this.parts = null;
        this.bodyAttachment = null;
        this.legAttachment = null;
        this.handAttachment = null;
        this.sharedBodies = null;
        this.hitBodies = null;
        this.staticBodies = null;
    }

    /**
     * Field order here defines the record layout; every field after a changed read shifts.
     * Attachments and body arrays are read inline, so their own reads consume bytes from this same
     * stream.
     */
    @Override
    public void read(DataInputStream stream) throws Exception {
        this.bodyIndex = stream.readShort();
        this.partIndexBase = stream.readShort();
        this.subPartIndex = stream.readShort();
        this.facing = stream.readByte();
        this.kind = stream.readByte();
        this.duration = stream.readInt();
        this.widthLimit = stream.readShort();
        this.originX = stream.readShort();
        // Kind 6 reads a sheet reference in place of the four size and speed shorts, and those
        // four fields keep their previous values.
        if(this.kind == 6) {
            short sheetGroup = stream.readShort();
            short sheetIndex = stream.readShort();
            // Either id being -1 means no sheet; otherwise the sheet is taken from the owner's
            // store by group, then by index within the group.
            if(sheetGroup != -1 && sheetIndex != -1) {
                this.sprite = this.owner.getSheetStore().getSheets(sheetGroup)[sheetIndex];
            } else {
                this.sprite = null;
            }
        } else {
            this.heightLimit = stream.readShort();
            this.frameCount = stream.readShort();
            // Speed and scale are stored as thousandths; example: raw 250 gives 0.25F.
            this.speed = stream.readShort() / 1000.0F;
            this.scale = stream.readShort() / 1000.0F;
        }

        this.baseOffset = stream.readShort();
        this.maskA = stream.readShort();
        this.groupMask = stream.readShort();
        this.extraPart = stream.readShort();
        this.mirrorFlag = stream.readByte();
        this.hitTime = stream.readInt();
        this.totalLength = stream.readInt();
        // baseOffset was read a few lines earlier, so it is already available here. Example:
        // stored 100 with baseOffset 20 gives 120, while stored -1 stays -1.
        if(this.totalLength >= 0) {
            this.totalLength += this.baseOffset;
        }

        this.shadowFlag = stream.readByte();
        // Each attachment is preceded by a presence flag. When the flag is false, the field keeps
        // its previous value, which is null on a fresh instance.
        if(stream.readBoolean()) {
            this.bodyAttachment = new SpriteAttachment(this.owner);
            this.bodyAttachment.read(stream);
        }

        if(stream.readBoolean()) {
            this.legAttachment = new SpriteAttachment(this.owner);
            this.legAttachment.read(stream);
        }

        if(stream.readBoolean()) {
            this.handAttachment = new SpriteAttachment(this.owner);
            this.handAttachment.read(stream);
            // extraIndex and attackCount exist in the stream only after a hand attachment. Without
            // one, these two fields keep their previous values.
            this.extraIndex = stream.readShort();
            this.attackCount = stream.readInt();
        }

        // Three body arrays follow in a fixed order: shared, hit, then static.
        this.sharedBodies = BodyDef.readArray(stream);
        this.hitBodies = BodyDef.readArray(stream);
        this.staticBodies = BodyDef.readArray(stream);
    }

    @Override
    public String toString() {
        if(this.seedG < -1963555865 && this.table == null) {
            this.table = this.mixKeyedData("aI45e8U4LevebgGSt", new int[]{1018576542, 500543314, 1438983119, 1257623023, 1283820472, 1706037204, 1210924181});
            this.seedG = this.table.length + this.scratch.toString().length();
        }

        if(this.seedH < -1193661983 && this.extraTable == null) {
            this.extraTable = this.sortByStep(new int[]{1050192418, 1495402622, 1887297628, 232797445});
            this.seedH += this.extraTable.length + this.loader.toString().length();
        }

        if(this.seedI < -1382909155) {
            this.insertionSort(new int[]{280153989, 1662016086, 1156082877, 1917431036});
        }

        return super.toString();
    }
}
