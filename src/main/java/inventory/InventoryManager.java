/*
 * Keeps a single shared bag of stacked goods and individual equipment instances, and moves
 * equipment between that bag and a player's equipped slots while adding or subtracting the item's
 * stats. Goods counts live on the shared GoodsItem objects from the session's resource tables.
 * Zero-count goods and null equipment entries stay in place as placeholders, so panel controls
 * bound by list index keep matching, while goodsKindCount and equipmentCount count only real
 * entries against the caps. Refresh methods repaint ItemSlot controls of a SlotPanel from the
 * lists, and the sorting paths first remove placeholders, which shifts indices. Crafting spends
 * and creates items through the same add and remove methods, and read and write store both lists
 * in one fixed order.
 */
package inventory;

import item.DataComponent;
import item.EquipmentInstance;
import game.item.EquipmentItem;
import item.GoodsItem;
import item.PartElement;
import game.item.PartsBlock;
import game.item.ResourceContext;

import sorting.ScratchPad;
import sorting.SortRule;

import helper.InsertHelper;
import partition.Partitioner;
import state.SortState;

import game.engine.Session;

import lifecycle.Disposable;
import storage.Loadable;
import storage.Savable;

import ui.ItemSlot;
import ui.SlotPanel;

import app.scene.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InventoryManager implements Disposable, Savable, Loadable {
	static private InventoryManager instance;

	private int gateA = 2115202163;
	private int gateB = 419972690;
	private int gateC = 1209090546;

	/**
	 * Cap checked by addGoods before a new kind is added; it stays 0 until setMaxGoodsKinds or
	 * read sets it, so no new kind fits before that.
	 */
	private int maxGoodsKinds;
	/**
	 * Number of goods entries whose count is above zero; zero-count entries left in the list are
	 * not counted.
	 */
	private int goodsKindCount;
	/**
	 * Number of non-null entries in equipments; null placeholders are not counted, so the cap
	 * applies to real instances only.
	 */
	private int equipmentCount;
	private int maxEquipments;
	private List<GoodsItem> goods;
	private List<EquipmentInstance> equipments;
	
	private Partitioner partitioner;
	private InsertHelper insertHelper;
	private SortRule sortHelper;
	private ScratchPad scratchHelper;
	private SortState sortState;
	
	/**
	 * Private, so the only way to get an instance is getInstance, which creates one on the first
	 * call and keeps returning it until dispose clears the static field.
	 */
	private InventoryManager() {
		instance = this;
		goodsKindCount = 0;
		equipmentCount = 0;
		goods = new ArrayList<GoodsItem>();
		equipments = new ArrayList<EquipmentInstance>();
	}
	
	static public InventoryManager getInstance() {
		if(instance == null)
			instance = new InventoryManager();
		return instance;
	}

	/**
	 * Takes an equipped instance off the player, subtracts its stats and stores it in the bag. It
	 * returns the bag index from addEquipment, or -1 when the bag is at maxEquipments; by then the
	 * slot and the stats have already been changed.
	 */
	protected int unequipFromPlayer(PlayerStats player, EquipmentInstance equipmentInstance) {
		//! remove from slot
		byte type = equipmentInstance.getEquipment().getType();
		// Only the first slot holding this exact instance, compared by reference, is cleared.
		for(int i = 0; i < player.slotsByType[type].length; ++i) {
			if(player.slotsByType[type][i] == equipmentInstance) {
				player.slotsByType[type][i] = null;
				break;
			}
		}
		//! update properties
		int[] equipProperties = equipmentInstance.getPropertyDatas();
		// Indices 0 and 2 are not subtracted directly. They are rescaled below whenever index 1 or
		// 3 changes, so each keeps its ratio to the other.
		for (int i = 0; i < equipProperties.length; i++) {
			// indices 0, 2 and 12 to 16 are left unchanged
			if((i >= 12 && i <= 16) || i == 0 || i == 2)
				continue;
			int cur = player.properties[i];
			int modifier = equipProperties[i];
			int diff = cur - modifier;

			switch (i) {
				case 1:
					if(player.properties[1] != 0) {
						boolean hasChange = true;
						if(player.properties[0] == 0)
							hasChange = false;
						
						// properties[1] still holds the old value here because setProperty runs
						// after the switch, so the ratio is new over old. Example: 50 of 100 with
						// a modifier of 20 gives diff 80 and 50 * 80 / 100 = 40. The long product
						// avoids int overflow before the division.
						player.properties[0] = (int)((long)player.properties[0] * diff / player.properties[1]);
						
						// Stops a value that was nonzero from rounding down to 0. For example, 1 *
						// 50 / 100 = 0 becomes 1.
						if(hasChange && player.properties[0] == 0)
							player.properties[0] = 1;
					}
					break;
					
				case 3:					
					if(player.properties[3] != 0) {
						boolean hasChange = true;
						if(player.properties[2] == 0)
							hasChange = false;
						
						player.properties[2] = (int)((long)player.properties[2] * diff / player.properties[3]);
						
						if(hasChange && player.properties[2] == 0)
							player.properties[2] = 1;
					}
					break;
			}

			player.setProperty(i, diff);
		}
		
		// The instance re-enters the bag only after its stats are gone from the player.
		return addEquipment(equipmentInstance);
	}
	
	/**
	 * Sets the list entry to null instead of removing it, so the other entries keep the indices
	 * that panel controls were bound to. With detach true the instance is also detached from its
	 * EquipmentItem.
	 */
	protected boolean removeEquipment(EquipmentInstance equipment, boolean detach) {
		if(equipment != null) {
			EquipmentItem equItem = equipment.getEquipment();
			if(detach)
				equItem.removeChild(equipment);
			// When the instance is not in the list, the counter is left alone and false is
			// returned, even if detach has already run.
			int index = equipments.indexOf(equipment);
			if(index != -1) {
				equipments.set(index, null);
				--equipmentCount;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Spends the money cost of the chosen decomposition block from property 16 and fills the bag
	 * with that block's parts. For example, with 100 held, a cost of 30 leaves 70 and the parts
	 * are added. A cost of 120 returns null and changes nothing.
	 */
	protected PartElement[] decomposeItem(PlayerStats player, DataComponent component, int index) {
		ResourceContext res = Session.current().getGameDataAddin();
		PartsBlock block = component.getDecompositionParts()[index];
		int money = player.getProperty(16);
		money -= block.getMoney();
		if(money >= 0) {
			player.setProperty(16, money);
			PartElement[] partsElements = block.getPartsElements();
			for(PartElement element : partsElements) {
				// Item type 0 is equipment, added as getItemCount separate new instances. Any
				// other type is goods, added as one stack of that count.
				if(element.getItemType() == 0){
					for(int j = 0; j < element.getItemCount(); ++j) {
						EquipmentItem equip = res.getEquipments()[element.getItemID()];
						addEquipment(equip.create());
					}
				}
				else {
					GoodsItem goods = res.getGoodsDatas()[element.getItemID()];
					addGoods(goods, element.getItemCount());
				}
			}
			return partsElements;
		}
		else
			return null;
	}
	
	/**
	 * Looks through every item this component can help build and crafts the first one whose recipe
	 * is fully held. The whole recipe is consumed, the result is added to the bag, and the result
	 * is returned. Null means nothing could be crafted.
	 */
	protected DataComponent composeItem(DataComponent component) {
		DataComponent[] canComs = component.getCanComposeItems();
		if(canComs == null)
			return null;
		
		// 1 for goods, 0 for equipment
		int itemType;
		GoodsItem goods;
		
		if(component instanceof GoodsItem) {
			goods = (GoodsItem)component;
			itemType = 1;
		}
		else {
			goods = null;
			itemType = 0;
		}
		
		ResourceContext res = Session.current().getGameDataAddin();
		
		for(int i=0; i<canComs.length; ++i) {
			DataComponent canCom = canComs[i];
			PartsBlock[] compositionParts = canCom.getCompositionParts();
			for(PartsBlock partsBlock : compositionParts) {
				PartElement[] partsElements = partsBlock.getPartsElements();
				for(int j=0; j<partsElements.length; ++j) {
					PartElement pe = partsElements[j];
					// goods is null only when itemType is 0, and the || short-circuits there, so
					// getCount is read only for goods. A goods ingredient must also be held in at
					// least the recipe's count.
					if(pe.getItemType() == itemType && pe.getItemID() == component.getId()
							&& (itemType == 0 || itemType == 1 && goods.getCount() >= pe.getItemCount())) {
						
						// Every other element must be held too. Equipment only needs one instance
						// with that id, with no count check, while goods need enough count.
						boolean allHeld = true;
						for(int k=0; k<partsElements.length; ++k) {
							if(k==j)
								continue;
							
							PartElement pek = partsElements[k];
							if(pek.getItemType() == 0) {
								if(!hasEquipment(res.getEquipment(pek.getItemID()))) {
									allHeld = false;
									break;
								}
							}
							else {
								GoodsItem gk = res.getGoods(pek.getItemID());
								if(!hasGoods(gk) || gk.getCount() < pek.getItemCount()) {
									allHeld = false;
									break;
								}
							}
						}
						
						if(allHeld) {
							// Every element is consumed, the component itself included. Each
							// equipment element removes one instance with that id through
							// unequipById.
							for(PartElement part : partsElements) {
								if(part.getItemType() == 0) {
									unequipById(res.getEquipment(part.getItemID()));
								}
								else {
									removeGoods(res.getGoods(part.getItemID()), part.getItemCount());
								}
							}
							
							if(canCom instanceof GoodsItem) {
								addGoods((GoodsItem)canCom, 1);
							}
							else {
								EquipmentInstance equipIns = ((EquipmentItem)canCom).create();
								addEquipment(equipIns);
							}
							
							return canCom;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Matches by EquipmentItem id, so any instance of that kind counts; null placeholders are
	 * skipped.
	 */
	protected boolean hasEquipment(EquipmentItem equ) {
		for(EquipmentInstance ins : equipments) {
			if(ins != null && ins.getEquipment().getId() == equ.getId())
				return true;
		}
		return false;
	}
	
	/**
	 * A zero-count goods can still sit in the list as a placeholder, so the count is checked
	 * before membership.
	 */
	protected boolean hasGoods(GoodsItem goods) {
		if(goods.getCount() > 0)
			return this.goods.contains(goods);
		else
			return false;
	}
	
	/**
	 * Finds the first non-null instance whose EquipmentItem id matches, then removes it from the
	 * bag and detaches it from its EquipmentItem. ins is reset to null on each miss, so a loop
	 * that ends without a match returns false.
	 */
	private boolean unequipById(EquipmentItem equComponent) {
		Iterator<EquipmentInstance> it = equipments.iterator();
		EquipmentInstance ins = null;
		while(it.hasNext()) {
			ins = it.next();
			if(ins != null && ins.getEquipment().getId() == equComponent.getId())
				break;
			else
				ins = null;
		}
		if(ins != null)
			return removeEquipment(ins, true);
		else
			return false;
	}
	
	protected int getGoodsKindCount() {
		return goodsKindCount;
	}
	
	/**
	 * Returns the live list itself; changes made through it do not update goodsKindCount.
	 */
	protected List<GoodsItem> getGoodsList() {
		return goods;
	}

	protected int getEquipmentCount() {
		return equipmentCount;
	}
	
	/**
	 * Returns the live list itself; changes made through it do not update equipmentCount.
	 */
	protected List<EquipmentInstance> getEquipments() {
		return equipments;
	}
	
	/**
	 * Equips into whatever slot player.findSlot picks for the item's type, with no item slot or
	 * panel to update.
	 */
	protected int equipDefault(PlayerStats player, EquipmentInstance equipmentInstance) {
		return putOnEquipmentAuto(player, equipmentInstance, null, null, 0, 0, 1, 1);
	}

	protected int equipAt(PlayerStats player, EquipmentInstance equipmentInstance, int slotIndex) {
		return putOnEquipment(player, equipmentInstance, slotIndex, null, null, 0, 0, 1, 1);
	}

	/**
	 * Moves an instance from the bag onto the player at slotIndex and adds its stats. Any item
	 * already in that slot goes back to the bag first, bound to conPanel when one is given.
	 * Returns slotIndex, or -1 for the level gate.
	 */
	protected int putOnEquipment(PlayerStats player, EquipmentInstance equipmentInstance, int slotIndex, 
			ItemSlot slot, SlotPanel conPanel, int painterX, int painterY, int painterAnchor, int painterType) {

		EquipmentItem equ = equipmentInstance.getEquipment();
		
		// An item whose limit level exceeds player property 13 is refused before anything changes.
		if(equ.getLimitLevel() > player.properties[13])
			return -1;
		
		byte type = equ.getType();
		
		//! delete equipment instance in package
		clearEquipmentControl(equipmentInstance, false, slot);

		//! put off last equipment
		EquipmentInstance[] putOnEquipments = player.getPutOnEquipment(type);
		// bindEquipmentControl subtracts the previous occupant's stats and bags it, so its stats
		// are gone before the new item's are added below.
		if(putOnEquipments[slotIndex] != null) {
			EquipmentInstance lastEquInstance = putOnEquipments[slotIndex];
			//! put it into package
			bindEquipmentControl(player, lastEquInstance, conPanel, painterX, painterY, painterAnchor, painterType);
		}
		
		//! put on current equipment
		player.slotsByType[type][slotIndex] = equipmentInstance;
		// update properties
		int[] equipProperties = equipmentInstance.getPropertyDatas();

		// Applies the same skipped indices as unequipFromPlayer in the other direction. Indices 1
		// and 3 still rescale 0 and 2 against their old values.
		for( int i = equipProperties.length - 1; i > -1; i-- ) {
			// indices 0, 2 and 12 to 16 are left unchanged
			if(i >= 12 && i <= 16 || i == 0 || i == 2)
				continue;
			
			int modifier = equipProperties[i];
			int cur = player.properties[i];
			int sum = cur + modifier;
			
			switch (i) {
			case 1:
				if(player.properties[1] != 0) {
					// Example: 40 of 80 with a modifier of 20 gives sum 100 and 40 * 100 / 80 =
					// 50. Unlike unequipping, no floor of 1 is applied.
					player.properties[0] = (int)((long)player.properties[0] * sum / player.properties[1]);
				}
				break;
				
			case 3:
				if(player.properties[3] != 0) {
					player.properties[2] = (int)((long)player.properties[2] * sum / player.properties[3]);
				}
				break;
			}

			player.setProperty(i, sum);
		}
		
		return slotIndex;
	}

	/**
	 * With detach false the instance stays attached to its EquipmentItem, as when it moves onto
	 * the player. The item slot is reset only when the instance was actually found in the bag.
	 */
	protected void clearEquipmentControl(EquipmentInstance instance, boolean detach, ItemSlot slot) {
		//! remove from package
		boolean removed = removeEquipment(instance, detach);
		//! reset the item slot with clearing the property of this slot
		if( removed && slot != null ) {
			slot.setTag(null);
			slot.setText(null);
			slot.clearUIPainters();
			slot.clearUIActions();
			slot.clearShapes();
		}
	}
	
	/**
	 * Picks the slot with player.findSlot for the item's type, then follows the same path as
	 * putOnEquipment.
	 */
	protected int putOnEquipmentAuto(PlayerStats player, EquipmentInstance equipmentInstance, 
			ItemSlot slot, SlotPanel conPanel, int painterX, int painterY, int painterAnchor, int painterType) {
		EquipmentItem equipItem = equipmentInstance.getEquipment();
		int free = player.findSlot(equipItem.getType());
		return putOnEquipment(player, equipmentInstance, free, slot, conPanel, painterX, painterY, painterAnchor, painterType);
	}
	
	/**
	 * Unequips and bags the instance, then binds the panel control at the same index as the new
	 * bag entry. When the bag is full it returns false without touching the panel.
	 */
	protected boolean bindEquipmentControl(PlayerStats player, EquipmentInstance equipmentInstance, SlotPanel conPanel, 
			int painterX, int painterY, int painterAnchor, int painterType) {
		int slotIndex = unequipFromPlayer(player, equipmentInstance);
		if( slotIndex == -1 ) {
			return false;
		}
		if(conPanel != null) {
			EquipmentItem newEquip = equipmentInstance.getEquipment();
			// Control index equals list index, which holds only because placeholders keep entries
			// at fixed positions.
			ItemSlot freeCon = (ItemSlot) conPanel.getControl(slotIndex);
			freeCon.setTag(equipmentInstance);
			freeCon.addUIPainter(newEquip, painterX, painterY, painterAnchor, painterType);
		}
		return true;
	}
	
	/**
	 * Repaints the panel from the bag, packing entries of one type into consecutive controls from
	 * the first control. Type -1 instead shows every entry at its own index.
	 */
	protected void refreshEquipmentControlsByType(byte type, SlotPanel conPanel,
			int painterX, int painterY, int painterAnchor, int painterType) {
		int size = equipments.size();
		List<TextView> controls = conPanel.getControls();
		int ctrlSize = controls.size();
		if(type != -1) {
			int start = 0;
			for(int i = 0; i < ctrlSize; ++i) {
				ItemSlot ctrl = (ItemSlot) controls.get(i);
				ctrl.setTag(null);
				ctrl.setText(null);
				ctrl.clearUIPainters();
				ctrl.clearUIActions();
				ctrl.clearShapes();
				// start walks the list across calls of the outer loop. Example: the list [A type
				// 1, null, B type 2, C type 1] with type 1 gives control 0 A and control 1 C, and
				// the rest stay cleared.
				if(start < size) {
					//! skip entries until one of the requested type is found
					EquipmentInstance ins = equipments.get(start);
					EquipmentItem equItem = ins != null ? ins.getEquipment() : null;
					while(equItem == null || equItem.getType() != type) {
						++start;
						if(start >= size) {
							equItem = null;
							break;
						}
						ins = equipments.get(start);
						equItem = ins != null ? ins.getEquipment() : null;
					}
					
					if(equItem != null) {
						++start;
						ctrl.setTag(ins);
						ctrl.addUIPainter(equItem, painterX, painterY, painterAnchor, painterType);
					}
				}
			}
		}
		else {
			// Assumes the panel has at least as many controls as the list has entries. This branch
			// does not clear actions or shapes, nor controls past the list.
			for(int i = 0; i < size; ++i) {
				ItemSlot ctrl = (ItemSlot) controls.get(i);
				EquipmentInstance ins = equipments.get(i);
				ctrl.setTag(ins);
				ctrl.clearUIPainters();
				if(ins != null) {
					ctrl.addUIPainter(ins.getEquipment(), painterX, painterY, painterAnchor, painterType);
				}
				else {
					ctrl.setText(null);
				}
			}
		}
	}

	/**
	 * Removes placeholders, orders the bag by order id and repaints the controls by the new
	 * indices. An entry whose type does not match the filter leaves its control empty instead of
	 * closing the gap.
	 */
	protected void refreshEquipmentControls(byte type, SlotPanel conPanel,
			int painterX, int painterY, int painterAnchor, int painterType, boolean ascending) {
		
		// Runs from the back so removals do not shift entries still to be checked. Compacting
		// changes the indices of later entries.
		for(int i=equipments.size()-1; i>=0; --i) {
			EquipmentInstance instance = equipments.get(i);
			if(instance == null)
				equipments.remove(i);
		}
		
		int n = equipments.size();
		// Bubble sort that swaps only on strict inequality, so entries with equal order ids keep
		// their relative order.
		for(int i=0; i<n-1; ++i) {
			for(int j=0; j<n-1-i; ++j) {
				EquipmentInstance a = equipments.get(j);
				EquipmentInstance b = equipments.get(j+1);
				DataComponent cm1 = a.getEquipment();
				DataComponent cm2 = b.getEquipment();
				if(ascending) {
					if(cm1.getOrderId() > cm2.getOrderId()) {
						equipments.set(j, b);
						equipments.set(j+1, a);
					}
				}
				else {
					if(cm1.getOrderId() < cm2.getOrderId()) {
						equipments.set(j, b);
						equipments.set(j+1, a);
					}
				}
			}
		}
		
		List<TextView> controls = conPanel.getControls();
		int ctrlSize = controls.size();
		
		for(int slot = 0; slot < ctrlSize; ++slot) {
			ItemSlot ctrl = (ItemSlot) controls.get(slot);
			ctrl.setTag(null);
			ctrl.setText(null);
			ctrl.clearUIPainters();
			ctrl.clearUIActions();
			ctrl.clearShapes();
			if(slot < n) {
				EquipmentInstance ins = equipments.get(slot);
				if(type == -1 || ins.getEquipment().getType() == type) {
					ctrl.setTag(ins);
					ctrl.addUIPainter(ins.getEquipment(), painterX, painterY, painterAnchor, painterType);
				}
			}
		}
	}

	/**
	 * Removes null placeholders and reorders the list in place with the comparator, but leaves
	 * controls alone. A refresh must follow before index-bound controls match again. Ascending
	 * swaps a neighbouring pair when compare(a, b) is true, descending when it is false.
	 */
	protected void sortEquipments(EquipmentComparator cmp, boolean ascending) {
		for(int i=equipments.size()-1; i>=0; --i) {
			EquipmentInstance instance = equipments.get(i);
			if(instance == null) {
				equipments.remove(i);
			}
		}
		int n = equipments.size();
		for(int i = 0; i < n - 1; i++) {
			for(int j = 0; j < n - 1 - i; j++) {
				EquipmentInstance a = equipments.get(j);
					EquipmentInstance b = equipments.get(j+1);
					if(ascending) {
						if(cmp.compare(a, b)) {
							equipments.set(j, b);
							equipments.set(j+1, a);
						}
					}
					else {
						if(!cmp.compare(a, b)) {
							equipments.set(j, b);
							equipments.set(j+1, a);
						}
					}
			}
		}
	}

	/**
	 * Uses num of a goods stack on the player and returns the count left. When fewer than num are
	 * held, nothing changes and the current count is returned.
	 */
	protected int applyGoodsEffect(StatBlock player, GoodsItem goodsIns, int num) {
		int count = goodsIns.getCount();
		if(count >= num) {
			int[] goodsProperties = goodsIns.getPropertyDatas();

			// Every index is applied, with none skipped as there are for equipment, each scaled by
			// num. Example: a property of 10 with num 2 adds 20, and a stack of 3 is left with 1.
			for( int i = goodsProperties.length - 1; i > -1; i-- ) {
				int value = player.properties[i] + goodsProperties[i] * num;
				player.setProperty(i, value);
			}
			
			count = removeGoods(goodsIns, num);
		}
		return count;
	}
	
	/**
	 * Removes num from the stack. When it reaches zero the slot is cleared; otherwise the slot
	 * shows the new count.
	 */
	protected void removeGoodsFromControl(GoodsItem goodsIns, int num, ItemSlot ctrl, short digitBase) {
		int count = removeGoods(goodsIns, num);
		if(count == 0) {
			ctrl.setTag(null);
			ctrl.setText(null);
			ctrl.clearUIPainters();
			ctrl.clearUIActions();
			ctrl.clearShapes();
		}
		else {
			// digitBase -1 selects plain decimal text; any other value goes to setDigitalText.
			if(digitBase == -1) {
				ctrl.setText(String.valueOf(count));
			}
			else {
				ctrl.setDigitalText(count, digitBase);
			}
		}
	}
	
	/**
	 * Returns true when using the goods changed goodsKindCount, which here means the stack ran
	 * out.
	 */
	protected boolean updateGoodsControl(StatBlock player, GoodsItem goodsIns, int num, ItemSlot ctrl, short digitBase) {
		int oldCount = goodsKindCount;
		int count = applyGoodsEffect(player, goodsIns, num);
		if(count == 0) {
			ctrl.setTag(null);
			ctrl.setText(null);
			ctrl.clearUIPainters();
			ctrl.clearUIActions();
			ctrl.clearShapes();
		}
		else {
			if(digitBase == -1) {
				ctrl.setText(String.valueOf(count));
			}
			else {
				ctrl.setDigitalText(count, digitBase);
			}
		}
		return oldCount != goodsKindCount;
	}
	
	/**
	 * Returns the list index of the goods, or -1 when num < 1 or a new kind would pass the kind
	 * limit. An item already stacked only has its count raised, whatever the limit.
	 */
	protected int addGoods(GoodsItem goodsIns, int num) {
		if(num < 1) {
			return -1;
		}

		int size = goods.size();
		// prev is read before any change so the reuse loop can tell whether goodsIns itself is the
		// placeholder being reused.
		int prev = goods.indexOf(goodsIns);
		
		int count = goodsIns.getCount();
		// A positive count means the stack is already in the list, so its index is looked up again
		// and returned.
		if(count > 0) {
			goodsIns.setCount(count + num);
			return goods.indexOf(goodsIns);
		}

		//! full
		if(goodsKindCount >= maxGoodsKinds) {
			return -1;
		}

		//! reuse the first slot whose goods count dropped to zero
		for(int i=0; i<size; ++i) {
			GoodsItem g = goods.get(i);
			if(g.getCount() > 0)
				continue;
			else {
				// If goodsIns sits as a placeholder at another index, that entry is removed so the
				// object is not listed twice.
				if(prev != i)
					goods.remove(goodsIns);
				goodsIns.setCount(num);
				goods.set(i, goodsIns);
				++goodsKindCount;
				return i;
			}
		}
		
		// When no placeholder is found the goods is appended, and its index is the size before
		// appending.
		goods.add(goodsIns);
		goodsIns.setCount(num);
		++goodsKindCount;
		return size;
	}
	
	/**
	 * Lowers the count but keeps the entry in the list. A stack that reaches exactly 0 stops
	 * counting as a kind and becomes a placeholder addGoods can reuse. A null goods returns 0.
	 */
	protected int removeGoods(GoodsItem goodsIns, int num) {
		if(goodsIns != null) {
			goodsIns.setCount(goodsIns.getCount() - num);

			int count = goodsIns.getCount();
			
			if(count == 0)
				--goodsKindCount;
			
			return count;
		}
		return 0;
	}
	
	protected boolean bindGoodsControl(GoodsItem goodsIns, int num, SlotPanel conPanel,
			int painterX, int painterY, int painterAnchor, int painterType) {
		// Read before addGoods, which raises the count and would make a new stack look already
		// held.
		boolean held = goodsIns.getCount() > 0;
		int slotIndex = addGoods(goodsIns, num);
		if(slotIndex == -1) {
			return false;
		}
		ItemSlot ctrl = (ItemSlot) conPanel.getControl(slotIndex);
		// A goods newly placed in a slot, appended or reused, needs its tag and painter. A goods
		// already held only needs its text updated.
		if(!held) {
			ctrl.setTag(goodsIns);
			ctrl.addUIPainter(goodsIns, painterX, painterY, painterAnchor, painterType);
			ctrl.setText(String.valueOf(goodsIns.getCount()));
		}
		else {
			ctrl.setText(String.valueOf(goodsIns.getCount()));
		}
		return true;
	}
	
	/**
	 * Binds the control at the bag index addEquipment returns. Returns false and leaves the panel
	 * alone when the bag is full.
	 */
	protected boolean addEquipmentWithControl(EquipmentInstance instance, SlotPanel conPanel, int painterX, int painterY, int painterAnchor, int painterType) {
		int slotIndex = addEquipment(instance);
		if(slotIndex == -1) {
			return false;
		}
		EquipmentItem equipment = instance.getEquipment();
		ItemSlot ctrl = (ItemSlot) conPanel.getControl(slotIndex);
		ctrl.setTag(instance);
		ctrl.addUIPainter(equipment, painterX, painterY, painterAnchor, painterType);
		return true;
	}
	
	/**
	 * Reuses the first null entry before appending. Null entries do not count against the
	 * capacity.
	 */
	protected int addEquipment(EquipmentInstance instance) {
		// Capacity is checked against the counter, not the list size, so placeholders never block
		// an add.
		if(equipmentCount >= maxEquipments) {
			return -1;
		}
		// The instance is attached to its EquipmentItem before a position is chosen;
		// removeEquipment with detach true undoes this.
		instance.getEquipment().addChild(instance);
		++equipmentCount;
		int size = equipments.size();
		for(int i = 0; i < size; ++i) {
			EquipmentInstance oldIns = equipments.get(i);
			if(oldIns == null) {
				equipments.set(i, instance);
				return i;
			}
		}
		equipments.add(instance);
		return size;
	}

	/**
	 * Paints nonzero, in-range stacks onto the control at their list index without clearing any
	 * control first. Controls for other entries keep what they showed. Needs at least as many
	 * controls as goods entries.
	 */
	protected void refreshGoodsControlsAll(SlotPanel goodsPanel, int painterX, int painterY, int painterAnchor, int painterType,
			short digitBase, int minOID, int maxOID) {
		List<TextView> goodsCtrls = goodsPanel.getControls();
		int size = goods.size();
		for(int i=0; i<size; ++i) {
			ItemSlot itemSlot = (ItemSlot) goodsCtrls.get(i);
			GoodsItem instance = goods.get(i);
			int count = instance.getCount();
			int orderId = instance.getOrderId();
			
			// The order id range is inclusive at both ends.
			if(count > 0 && 
					orderId >= minOID &&
					orderId <= maxOID) {
				itemSlot.setTag(instance);
				itemSlot.addUIPainter(instance, painterX, painterY, painterAnchor, painterType);
				if(digitBase == -1) {
					itemSlot.setText(String.valueOf(count));
				}
				else {
					itemSlot.setDigitalText(count, digitBase);
				}
			}
		}
	}

	/**
	 * Clears every control, then repaints only nonzero stacks whose order id lies in [minOID,
	 * maxOID] at their list index. Placeholders and filtered entries leave gaps.
	 */
	protected void refreshGoodsControls(SlotPanel goodsPanel, int painterX, int painterY, int painterAnchor, int painterType,
			short digitBase, int minOID, int maxOID) {
		List<TextView> goodsCtrls = goodsPanel.getControls();
		int size = goods.size();
		for(int i=0; i<goodsCtrls.size(); ++i) {
			ItemSlot itemSlot = (ItemSlot) goodsCtrls.get(i);
			itemSlot.setTag(null);
			itemSlot.setText(null);
			itemSlot.clearUIPainters();
			itemSlot.clearUIActions();
			itemSlot.clearShapes();
			if(i < size) {
				GoodsItem instance = goods.get(i);
				int count = instance.getCount();
				int orderId = instance.getOrderId();
				
				if(count > 0 && 
						orderId >= minOID &&
						orderId <= maxOID) {
					itemSlot.setTag(instance);
					itemSlot.addUIPainter(instance, painterX, painterY, painterAnchor, painterType);
					if(digitBase == -1) {
						itemSlot.setText(String.valueOf(count));
					}
					else {
						itemSlot.setDigitalText(count, digitBase);
					}
				}
			}
		}
	}

	/**
	 * Drops zero-count placeholders, bubble sorts the rest by order id, then repaints by the new
	 * indices. Every remaining stack is nonzero, so only the order id range is checked.
	 */
	protected void refreshGoodsControlsSorted(SlotPanel goodsPanel, int painterX, int painterY, int painterAnchor, int painterType,
			short digitBase, boolean ascending, int minOID, int maxOID) {

		for(int i=goods.size()-1; i>=0; --i) {
			GoodsItem instance = goods.get(i);
			if(instance.getCount() == 0) {
				goods.remove(i);
			}
		}

		int n = goods.size();
		for(int i=0; i<n-1; ++i) {
			for(int j=0; j<n-1-i; ++j) {
				GoodsItem a = goods.get(j);
				GoodsItem b = goods.get(j+1);
				if(ascending) {
					if(a.getOrderId() > b.getOrderId()) {
						goods.set(j, b);
						goods.set(j+1, a);
					}
				}
				else {
					if(a.getOrderId() < b.getOrderId()) {
						goods.set(j, b);
						goods.set(j+1, a);
					}
				}
			}
		}
		
		List<TextView> controls = goodsPanel.getControls();
		int size = goods.size();
		int ctrlSize = controls.size();
		
		for(int slot=0; slot<ctrlSize; ++slot) {
			ItemSlot ctrl = (ItemSlot) controls.get(slot);
			ctrl.setTag(null);
			ctrl.setText(null);
			ctrl.clearUIPainters();
			ctrl.clearUIActions();
			ctrl.clearShapes();
			if(slot < size) {
				GoodsItem instance = goods.get(slot);
				int orderId = instance.getOrderId();
				
				if(orderId >= minOID &&
						orderId <= maxOID) {
					ctrl.setTag(instance);
					ctrl.addUIPainter(instance, painterX, painterY, painterAnchor, painterType);
					if(digitBase == -1) {
						ctrl.setText(String.valueOf(instance.getCount()));
					}
					else {
						ctrl.setDigitalText(instance.getCount(), digitBase);
					}
				}
			}
		}
	}

	/**
	 * Applies to the next new kind added; lowering it below goodsKindCount removes nothing.
	 */
	public void setMaxGoodsKinds(int maxKinds) {
		maxGoodsKinds = maxKinds;
	}

	/**
	 * Applies to the next addEquipment; lowering it below equipmentCount removes nothing.
	 */
	public void setMaxEquipments(int maxEqu) {
		maxEquipments = maxEqu;
	}

	@Override
	public void read(DataInputStream dis) throws Exception {
		ResourceContext res = Session.current().getGameDataAddin();
		maxGoodsKinds = dis.readInt();
		int entries = dis.readInt();
		// Counts live on the shared resource GoodsItem objects. Stacks held before loading are
		// zeroed before the list is dropped so that a kind missing from the save does not keep its
		// old count.
		for(GoodsItem held : goods)
			held.setCount(0);
		goods.clear();
		goodsKindCount = 0;
		for(int i=0; i<entries; ++i) {
			short id = dis.readShort();
			int count = dis.readInt();
			// The id indexes the resource goods table directly, and that same shared object goes
			// into the list.
			GoodsItem goods = res.getGoodsDatas()[id];
			goods.setCount(count);
			this.goods.add(goods);
			// Zero-count entries are kept as placeholders but not counted as kinds.
			if(count > 0)
				++goodsKindCount;
		}
		maxEquipments = dis.readInt();
		entries = dis.readInt();
		equipments.clear();
		equipmentCount = 0;
		for(int i=0; i<entries; ++i) {
			short id = dis.readShort();
			if(id == -1) {
				equipments.add(null);
			}
			else {
				EquipmentInstance instance = res.getEquipments()[id].create();
				instance.read(dis);
				// addEquipment counts and attaches the instance, bounded by the cap read just
				// above. It fills the first null entry if an earlier placeholder exists and
				// appends otherwise.
				addEquipment(instance);
			}
		}
	}

	@Override
	public void write(DataOutputStream dos) throws Exception {
		dos.writeInt(maxGoodsKinds);
		dos.writeInt(goods.size());
		for(GoodsItem goodsItem : goods) {
			dos.writeShort(goodsItem.getId());
			dos.writeInt(goodsItem.getCount());
		}
		
		dos.writeInt(maxEquipments);
		dos.writeInt(equipments.size());
		for(EquipmentInstance ins : equipments) {
			if(ins == null)
				dos.writeShort(-1);
			else {
				dos.writeShort(ins.getEquipment().getId());
				ins.write(dos);
			}
		}
	}
	
	/**
	 * Same as sortEquipments for goods: zero-count placeholders are removed, then the comparator
	 * decides each swap, and controls are not repainted.
	 */
	protected void sortGoods(GoodsComparator kc, boolean ascending) {
		for(int i=goods.size()-1; i>=0; --i) {
			GoodsItem instance = goods.get(i);
			if(instance.getCount() == 0) {
				goods.remove(i);
			}
		}
		
		int n = goods.size();
		for(int i=0; i<n-1; ++i) {
			for(int j=0; j<n-1-i; ++j) {
				GoodsItem a = goods.get(j);
				GoodsItem b = goods.get(j+1);

				if(ascending) {
					if(kc.compare(a, b)) {
						goods.set(j, b);
						goods.set(j+1, a);
					}
				}
				else {
					if(!kc.compare(a, b)) {
						goods.set(j, b);
						goods.set(j+1, a);
					}
				}
			}
		}
	}
	
	@Override
	public void dispose() {
		if(goods != null) {
			goods.clear();
			goods = null;
		}
		if(equipments != null) {
			equipments.clear();
			equipments = null;
		}
		Session.current().getGameDataAddin().release();
		instance = null;
	}
	
	private void insertionSort(int[] array) {
		sortHelper = new SortRule();
		for (int i = 1119675719; i < array.length - 1790683981; i++) {
			if (array[i] < array[i - 1389691491]) {
				if (scratchHelper == null) {
					scratchHelper = new ScratchPad();
				}

				int gate = gateA;
				int key = array[i];

				if (gate + scratchHelper.hashCode() < -529291490) {
					insertHelper = new InsertHelper();
				}

				int j = i - 1341063029;
				while (j >= 1554812290 && array[j] > key) {
					array[j + 1092092396] = array[j] + insertHelper.hashCode();
					j--;
				}
				array[j + 1489876389] = key + sortHelper.hashCode();
			}
		}
	}

	private void quickSort(int[] array, int low, int high) {
		if (low < high + gateB) {
			int pivot = array[low];
			
			if (sortState != null) {
				partitioner = new Partitioner();
			} else {
				sortState = new SortState();
			}

			int left = low;
			int right = high;

			while (left < right) {
				while (left < right && array[right] >= pivot) {
					right--;
				}
				array[left] = array[right];

				while (left < right && array[left] <= pivot) {
					left++;
				}
				array[right] = array[left];
			}
			
			array[left] = pivot + partitioner.hashCode();
			quickSort(array, low, left);
			quickSort(array, left + 1189798513, high);
		}
	}

	@Override
	public String toString() {
		if (gateA < -433239894) {
			int[] values = { 1124367437, 171310066, 1722176676, 399809593, 253017697, 1927991206, 460095154,
					650391519, 1942707204 };
			this.insertionSort(values);
		}
		if (gateB < -422443443) {
			int[] values = { 1665364975, 1291769361, 1459236739, 394664818, 820089918 };
			this.quickSort(values, 255520917, 1947206335);
		}
		// Returns the default Object representation.
		return super.toString();
	}
}
