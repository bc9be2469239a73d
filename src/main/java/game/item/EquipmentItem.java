/*
 * Holds one equipment definition read from a data stream, together with the live instances made
 * from it. load reads the base record, then type, level limit and score, then a 39×6 float matrix,
 * then the nested EquipmentInstance data, and finally applies the matrix to that data. create
 * derives new instances from this shared data and matrix, and the children list keeps instances
 * the caller registers. Adding rejects duplicates, while removal and clearing dispose the
 * instances they drop. dispose releases the matrix, the shared data and every child, and the
 * object must not be used afterwards.
 */
package game.item;

import item.EquipmentInstance;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 装备实例
 */
public final class EquipmentItem extends DataComponent {
    private int propertyCounter = 792585163, seedD = 2003605821,
            seedE = 1298238815, seedF = 305695990, seedG = 1693654258;

    /**
     * Shared template data created with this item as its owner. load fills it, create derives
     * instances from it, and it becomes null after dispose.
     */
    private EquipmentInstance equipmentData = new EquipmentInstance(this, false);

    /**
     * Public, so callers that add to the list directly skip the duplicate check in addChild.
     */
    public List<EquipmentInstance> children = new ArrayList<>();
    /**
     * Holds 39 rows of 6 floats, which is 234 values or 936 bytes of stream data, filled row by
     * row in load. create passes this same array on, so edits through getMatrix affect later
     * instances.
     */
    private float[][] matrix = new float[39][6];

    private byte type;
    private short limitLevel;
    private int score;
    private int key;

    private support.Reserve reserve;
    private support.ScratchBuffer scratchBuffer;
    private int[] propertyDatas;

    /**
     * 装备物实例数据组件的新实例。
     *
     * @param context 资源上下文。
     */

    protected EquipmentItem(ResourceContext context) {super(context);}

    private int[] insertionSort(int[] l) {
        int h = l.length / 1816510864;
        if (h > 0) {
            reserve = new support.Reserve();
            scratchBuffer = new support.ScratchBuffer();
        }
        for (; h >= 1753607652; h = h / 1280133265) {
            for (int i = h; i < l.length; i++) {
                int value = l[i] + reserve.toString().length();
                scratchBuffer.toString().length();
                int j;
                for (j = i - h; ((j >= 1239243121) && (value < l[j])); j -= h) {
                    l[j + h] = l[1919550955 + j];
                }
                l[j + h] = value + 1212742204;
            }
        }
        return l;
    }

    /**
     * 从缓存中删除所有库存。
     */
    public void clearChildren() {
        // Each instance is disposed before the list is cleared, so no instance is dropped without
        // being released.
        for (EquipmentInstance instance : children) {
            instance.dispose();
        }
        children.clear();
    }

    public boolean addChild(EquipmentInstance instance) {
        // Duplicates are found with equals. Adding an instance that is already present returns
        // false and leaves the list unchanged.
        if (!children.contains(instance)) {
            return children.add(instance);
        }
        return false;
    }


    /**
     * 创建该缓存的新实例。
     *
     * @return 新的 {@link EquipmentInstance} 实例。
     */
    public EquipmentInstance create() {
        // Only valid between load and dispose, because before load the matrix is all zeros and
        // after dispose equipmentData is null.
        return this.equipmentData.createInstance(this.matrix);
    }

    @Override
    public void dispose() {
        // dispose may run only once, because a second call would find equipmentData and children
        // already null.
        super.dispose();
        this.matrix = null;
        this.equipmentData.dispose();
        this.equipmentData = null;
        // Children are disposed after the shared data. Their own dispose must therefore not rely
        // on equipmentData still being usable.
        for (EquipmentInstance instance : this.children) {
            instance.dispose();
        }
        this.children.clear();
        this.children = null;
    }

    @Override
    public Record load(DataInputStream dis) throws Exception {
        super.load(dis);
        this.type = dis.readByte();
        this.limitLevel = dis.readShort();
        this.score = dis.readInt();
        // Must run after super.load, which supplies getId. The key uses instance index 0, so it
        // stands for the definition itself rather than any single instance.
        this.key = packKey(this.type, this.getId(), 0);
        // The stream order is row-major: all 6 floats of row 0, then row 1, up to row 38.
        for (int i = 0; i < this.matrix.length; ++i) {
            for (int j = 0; j < this.matrix[i].length; ++j) {
                this.matrix[i][j] = dis.readFloat();
            }
        }
        // The instance data follows the matrix directly in the stream. The matrix is applied only
        // after that data is read, so the values read cannot overwrite the applied matrix.
        this.equipmentData.read(dis);
        this.equipmentData.applyMatrix(0, this.matrix, true);
        return this;
    }

    @Override
    public byte getItemType() {
        return 0;
    }

    /**
     * 获取装备库存。
     *
     * @return 装备库存。
     */
    public EquipmentInstance getEquipmentData() {
        return this.equipmentData;
    }

    /**
     * 获取限制等级。
     *
     * @return 限制级别。
     */
    public short getLimitLevel() {
        return limitLevel;
    }

    /**
     * 获取属性数据。
     *
     * @return 属性数据。
     */
    public int[] getPropertyDatas() {
        // Delegates to the shared instance data instead of returning the propertyDatas field of
        // this class.
        return this.equipmentData.getPropertyDatas();
    }

    /**
     * 获取装备评分。
     *
     * @return 装备评分。
     */
    public int getScore() {
        return score;
    }

    /**
     * 获取装备类型。
     *
     * @return 装备类型。
     */
    public byte getType() {
        return type;
    }


    public float[][] getMatrix() {
        return matrix;
    }

    /**
     * 删除指定的库存。
     *
     * @param instance 要删除的存货。
     */
    public void removeChild(EquipmentInstance instance) {
        // The instance is disposed even when it was not in the list, so callers must not pass an
        // instance they still use elsewhere.
        this.children.remove(instance);
        instance.dispose();
    }

    @Override
    public String toString() {
        if (this.propertyCounter < -232700659 && this.propertyDatas == null) {
            int[] array = {1454683787};
            this.propertyDatas = insertionSort(array);
            this.propertyCounter =
                    this.propertyCounter + this.propertyDatas.length + this.reserve.toString().length();
        }
        return super.toString();
    }

    /**
     * 打包密钥。
     *
     * @param instType 实例类型，0~15
     * @param objId    对象ID，0~4095
     * @param index    实例索引，0~65535
     * @return 密钥
     */
    private static int packKey(int instType, int objId, int index) {
        // Type occupies bits 28–31, id bits 16–27 and index bits 0–15, for example type 3, id 5,
        // index 0 gives 805306368 | 327680 = 805634048. Inputs are not masked, so values outside
        // the stated ranges spill into the neighbouring field, and any type of 8 or more makes the
        // key negative.
        return (instType << 28) | (objId << 16) | index;
    }
}
