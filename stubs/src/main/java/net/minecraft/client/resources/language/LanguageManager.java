// Stand-in for the game's LanguageManager: the selected language code (only en_us is loaded).
package net.minecraft.client.resources.language;

public class LanguageManager {
    private final String selected = "en_us";

    public String getSelected() {
        return selected;
    }
}
