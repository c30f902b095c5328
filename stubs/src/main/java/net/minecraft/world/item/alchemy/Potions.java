// Stand-in for the game's Potions (Minecraft): registers a handful of potions in BuiltInRegistries.POTION.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Potions {
    /**
     * Potions in this stub carry only a name and no effects, while the game's potions hold their
     * effect instances.
     */
    public static final Holder<Potion> WATER = register("water", "water");
    public static final Holder<Potion> MUNDANE = register("mundane", "mundane");
    public static final Holder<Potion> THICK = register("thick", "thick");
    public static final Holder<Potion> AWKWARD = register("awkward", "awkward");
    public static final Holder<Potion> NIGHT_VISION = register("night_vision", "night_vision");
    public static final Holder<Potion> SWIFTNESS = register("swiftness", "swiftness");
    public static final Holder<Potion> LONG_SWIFTNESS = register("long_swiftness", "swiftness");
    public static final Holder<Potion> STRENGTH = register("strength", "strength");
    public static final Holder<Potion> POISON = register("poison", "poison");
    public static final Holder<Potion> WEAKNESS = register("weakness", "weakness");

    private Potions() {
    }

    private static Holder<Potion> register(String id, String name) {
        Potion potion = Registry.register(BuiltInRegistries.POTION, Identifier.withDefaultNamespace(id), new Potion(name));
        return BuiltInRegistries.POTION.wrapAsHolder(potion);
    }
}
