// Stand-in for the game's Component (Minecraft): a text, literal or translated from the en_us lang files.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }
}
