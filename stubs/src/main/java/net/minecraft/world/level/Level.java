// Stand-in for the game's Level (Minecraft): a world's access to the built-in registries and its brewing rules.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.alchemy.PotionBrewing;

public abstract class Level {
    private final PotionBrewing potionBrewing = PotionBrewing.bootstrap();

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public PotionBrewing potionBrewing() {
        return potionBrewing;
    }
}
