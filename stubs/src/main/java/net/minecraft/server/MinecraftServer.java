// Stand-in for the game's MinecraftServer: an in-process server holding the recipes of the data pack (bundled plus an
// optional folder), one level and the joined players. A vanilla server ignores the mod's receivers, so the mod's
// transfer request finds no handler there and the client takes the vanilla recipe-book path.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final Path extraDatapack;
    private final boolean vanilla;
    private final ServerLevel level = new ServerLevel(this);
    private final List<ServerPlayer> players = new ArrayList<>();
    private RecipeManager recipeManager;

    public MinecraftServer(Path extraDatapack, boolean vanilla) {
        this.extraDatapack = extraDatapack;
        this.vanilla = vanilla;
        this.recipeManager = RecipeManager.load(extraDatapack);
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public boolean isVanilla() {
        return vanilla;
    }

    public ServerLevel overworld() {
        return level;
    }

    public ServerPlayer placeNewPlayer(boolean creative) {
        ServerPlayer player = new ServerPlayer(this, creative);
        players.add(player);
        return player;
    }

    public void syncDataPackContents(ServerPlayer player, boolean joined) {
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(player, joined);
    }

    public void reload() {
        recipeManager = RecipeManager.load(extraDatapack);
        for (ServerPlayer player : players) {
            player.unlockCraftingRecipes();
            syncDataPackContents(player, false);
        }
    }

    public void tick() {
        for (ServerPlayer player : players) {
            player.containerMenu.broadcastChanges();
            if (player.containerMenu != player.inventoryMenu) {
                player.inventoryMenu.broadcastChanges();
            }
        }
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }
}
