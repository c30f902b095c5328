// Stand-in for the game's Minecraft (the client): player, level, game mode, font, clipboard, GUI size and the open
// screen; setScreenAndShow removes the old screen and initialises the new one, firing Fabric's screen events.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    /**
     * Set straight from Main's options; the game instead derives the GUI size from the window size
     * divided by the GUI scale.
     */
    public int guiWidth = 480;
    public int guiHeight = 270;
    private final AtlasManager atlasManager = new AtlasManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final LanguageManager languageManager = new LanguageManager();

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public void setScreenAndShow(Screen next) {
        Screen old = screen;
        if (old != null) {
            old.removed();
            ScreenEvents.remove(old).invoker().onRemove(old);
        }
        screen = next;
        if (next != null) {
            // Only AFTER_INIT fires here; Fabric API also fires BEFORE_INIT just before the screen
            // initialises.
            next.init(this, guiWidth, guiHeight);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, next, guiWidth, guiHeight);
        }
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }
}
