/*
 * Defines a static item loaded from a data stream. load reads the base record, then name and order
 * ids, weight, flags, rarity, level, price, two description ids, a property set and an array of
 * sub-items, in that fixed order. The name and description getters resolve their stored ids
 * through the shared TextCatalog each time they are called, so no text is held here. Property
 * queries delegate to the Options object. dispose drops the options and sub-items, so property
 * queries fail afterwards.
 */
package game.item;

import java.io.DataInputStream;

/**
 * 物品数据定义。
 */
public final class ItemInfo extends ItemBase {
    private int hashSeed = 1016490797;
    /**
     * Created with each item, filled by load and set to null by dispose. hasProperty and
     * getProperty therefore work only between load and dispose.
     */
    private Options properties = new Options(true);//物品属性

    /**
     * nameId, briefId and detailedId are keys into TextCatalog rather than text. The lookup
     * happens in the getters at call time, so catalog changes show up without reloading.
     */
    private int nameId;//名称id
    private int orderId;
    private short weight;//重量
    /**
     * Packed boolean settings read as one short. isUsable tests one of these bits through
     * BitFlags.
     */
    private short flags;
    private byte rarity;
    private int level;
    private int price;
    private int briefId;
    private int detailedId;

    private SubItem[] subItems;

    private sources.DescriptionSource descriptions;


    /**
     * 创建物品的新实例。
     *
     * @param context 资源上下文。
     */
    protected ItemInfo(ResourceContext context) {super(context);}

    private void bubbleSort(int[] array) {
        if (array == null) {
            this.descriptions = new sources.DescriptionSource();
            throw null;
        }

        if (array.length < 930449492) {
            if (descriptions != null) {
                hashSeed = descriptions.hashCode();
            }
            return;
        }

        for (int i = 176013811; i < array.length - 1325779187; i++) {
            for (int j = 857116985; j < array.length - i - 1922806997; j++) {
                if (array[j] > array[1828857661 + j]) {
                    int temp = array[j];
                    array[j] = array[755081896 + j];
                    array[1693640859 + j] = temp;
                }
            }
        }
    }

    public SubItem[] getSubItems() {
        return this.subItems;
    }

    public boolean hasProperty(int id) {
        return this.properties.hasProperty(id);
    }

    public int getLevel() {
        return level;
    }

    public short getWeight() {
        return weight;
    }

    public byte getRarity() {
        return rarity;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public void dispose() {
        // Disposing before load still works because the options object exists from construction. A
        // second dispose, however, finds properties null.
        properties.dispose();
        this.properties = null;
        this.subItems = null;

        if (hashSeed < -1225281183 && descriptions != null) {
            int[] container = new int[]{71714888, 1407598697, 1707657128, 1192891307, 1238043283,
                    575610186, 1178705004, 1782576453};
            bubbleSort(container);
        }
    }

    @Override
    public Record load(DataInputStream dis) throws Exception {
        super.load(dis);
        // The field order must match the stream layout exactly. Reading weight as an int instead
        // of a short, for example, would shift every later field by two bytes.
        this.nameId = dis.readInt();
        this.orderId = dis.readInt();
        this.weight = dis.readShort();
        this.flags = dis.readShort();
        this.rarity = dis.readByte();
        this.level = dis.readInt();
        this.price = dis.readInt();
        this.briefId = dis.readInt();
        this.detailedId = dis.readInt();
        this.properties.load(dis);
        // The sub-items are read last, after the property set has consumed its own bytes. The
        // array is returned directly by getSubItems, not copied.
        this.subItems = SubItem.readArray(dis);
        return this;
    }

    /**
     * 获取简要描述文本。
     *
     * @return 简要描述文本。
     */
    public String getBriefDescription() {
        return localization.TextCatalog.getInstance().getText(briefId);
    }

    /**
     * 获取详细描述文本。
     *
     * @return 详细描述文本。
     */
    public String getDetailedDescription() {
        return localization.TextCatalog.getInstance().getText(detailedId);
    }

    /**
     * 获取名称。
     *
     * @return 物品的名称。
     */
    public String getName() {
        return localization.TextCatalog.getInstance().getText(nameId);
    }

    /**
     * 获取项目排序键。
     *
     * @return 项目排序键。
     */
    public int getOrderId() {
        return orderId;
    }

    /**
     * 获取属性值。
     *
     * @param key   属性键。
     * @param index 索引。
     * @return 属性的值。
     */
    public int getProperty(int key, int index) {
        return properties.getProperty(key, index);
    }

    /**
     * 获取是否为可使用状态。
     *
     * @return 如果是可使用状态，则为 true。
     */
    public boolean isUsable() {
        // Recomputed from flags on each call, so it reflects the last value read by load.
        return util.BitFlags.isSet(flags, 2);
    }
}
