// Stand-in for the game's AbstractContainerScreen: a centred 176x166 container screen that draws its menu's slot items.
// It implements the mod's AbstractContainerScreenAccessor directly; in the game Mixin weaves that accessor in at load time.
package net.minecraft.client.gui.screens.inventory;

import com.dravivik.recipeview.mixin.client.AbstractContainerScreenAccessor;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen
        implements AbstractContainerScreenAccessor {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // A flat grey box is drawn instead of the container's background texture, and none of the
        // game's labels, slot hover highlight or carried item are drawn.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        for (Slot slot : menu.slots) {
            graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
    }

    @Override
    public int recipeview$getLeftPos() {
        return leftPos;
    }

    @Override
    public int recipeview$getImageWidth() {
        return imageWidth;
    }
}
