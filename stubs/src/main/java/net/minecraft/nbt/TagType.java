// Stand-in for the game's NBT TagType: the id byte, readable name and payload reader of one tag kind.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

public final class TagType<T extends Tag> {
    public interface Loader<T> {
        T load(DataInput input, NbtAccounter accounter) throws IOException;
    }

    private final byte id;
    private final String name;
    private final Loader<T> loader;

    TagType(int id, String name, Loader<T> loader) {
        this.id = (byte) id;
        this.name = name;
        this.loader = loader;
    }

    public byte getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public T load(DataInput input, NbtAccounter accounter) throws IOException {
        return loader.load(input, accounter);
    }

    @Override
    public String toString() {
        return name;
    }
}
