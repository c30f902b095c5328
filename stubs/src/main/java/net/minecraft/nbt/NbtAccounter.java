// Stand-in for the game's NbtAccounter: counts the bytes and nesting depth read from an NBT stream against limits.
package net.minecraft.nbt;

import java.io.IOException;

public final class NbtAccounter {
    private static final int MAX_DEPTH = 512;
    private final long quota;
    private long usage;
    private int depth;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) throws IOException {
        if (bytes < 0 || usage + bytes > quota) throw new IOException("NBT data larger than the quota of " + quota + " bytes");
        usage += bytes;
    }

    public void pushDepth() throws IOException {
        if (++depth > MAX_DEPTH) throw new IOException("NBT nested deeper than " + MAX_DEPTH);
    }

    public void popDepth() {
        depth--;
    }
}
