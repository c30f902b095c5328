// Stand-in for the game's ItemStack (Minecraft): an item, a count and the components set on top of the item's
// defaults. EMPTY is AIR with count 0; any stack of AIR or with count <= 0 is empty.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        // A null item gives an AIR stack in this stub; the game's constructor calls asItem on the
        // item, so null is not accepted there.
        this.item = item == null ? Items.AIR : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) {
            copy.setCount(count);
        }
        return copy;
    }

    public int getMaxStackSize() {
        // This stub returns only the item's default stack size and ignores any per-stack max stack
        // size component, which the game's stack reads.
        return item.getDefaultMaxStackSize();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) (patch.containsKey(type) ? patch.get(type) : item.components.get(type));
    }

    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        if (value == null) {
            patch.remove(type);
        } else {
            patch.put(type, value);
        }
        return previous;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(patch);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) {
            return custom;
        }
        PotionContents contents = get(DataComponents.POTION_CONTENTS);
        if (contents != null && contents.potion().isPresent()) {
            return potionName(contents.potion().get().value());
        }
        return getItem().getName();
    }

    private Component potionName(Potion potion) {
        String kind = item == Items.TIPPED_ARROW ? "Arrow" : item.getName().getString();
        String effect = Item.humanise(potion.name());
        // Potion names are built here as literal English text, while the game gives translatable
        // names.
        return Component.literal(switch (potion.name()) {
            case "water" -> kind.replace("Potion", "Water Bottle");
            case "mundane", "thick", "awkward" -> effect + " " + kind;
            default -> kind + " of " + effect;
        });
    }

    public Optional<TooltipComponent> getTooltipImage() {
        // This stub always returns empty, whereas the game asks the item, so items such as bundles
        // show an image.
        return Optional.empty();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
            if (holder.value() == getItem()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item == b.item && a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
