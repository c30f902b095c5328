/*
 * Mixin accessor whose generated getters read AbstractContainerScreen's leftPos and imageWidth
 * fields, which the screen class does not otherwise expose.
 */
package com.dravivik.recipeview.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
	@Accessor("leftPos")
	int recipeview$getLeftPos();

	@Accessor("imageWidth")
	int recipeview$getImageWidth();
}
