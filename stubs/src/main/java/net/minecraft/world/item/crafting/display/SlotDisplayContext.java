// Stand-in for the game's SlotDisplayContext: builds the ContextMap (holding the level, if any) for slot displays.
package net.minecraft.world.item.crafting.display;

import java.util.Map;

import net.minecraft.util.context.ContextMap;
import net.minecraft.world.level.Level;

public final class SlotDisplayContext {
    public static final String LEVEL = "level";

    private SlotDisplayContext() {
    }

    public static ContextMap fromLevel(Level level) {
        return level == null ? ContextMap.EMPTY : new ContextMap(Map.of(LEVEL, level));
    }
}
