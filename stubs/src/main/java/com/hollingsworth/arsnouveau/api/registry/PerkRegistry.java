// Stand-in for Ars Nouveau's perk registry (not its code): the armor items that carry perks and can be upgraded
// by tier; a holder sets a stack's tier, shown in its name.
package com.hollingsworth.arsnouveau.api.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class PerkRegistry {
    private static final List<Item> ITEMS = new ArrayList<>();
    private static final PerkProvider PROVIDER = new PerkProvider();

    private PerkRegistry() {
    }

    public static void registerPerkProvider(Item item) {
        ITEMS.add(item);
    }

    public static Collection<Item> getPerkProviderItems() {
        return List.copyOf(ITEMS);
    }

    public static PerkProvider getPerkProvider(Item item) {
        return ITEMS.contains(item) ? PROVIDER : null;
    }

    public static final class PerkProvider {
        public PerkHolder getPerkHolder(ItemStack stack) {
            return new PerkHolder(stack);
        }
    }

    public static final class PerkHolder {
        private final ItemStack stack;

        PerkHolder(ItemStack stack) {
            this.stack = stack;
        }

        // Tiers count from 0; the name shows them from 1.
        public void setTier(int tier) {
            stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(stack.getItem().getName().getString() + " (Tier " + (tier + 1) + ")"));
        }
    }
}
