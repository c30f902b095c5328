// Stand-in for the game's TooltipComponent (Minecraft): an image part of a tooltip (none exist here).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
