// Stand-in for the game's StringTag: an NBT tag holding a string (written as a length and UTF-8 bytes).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    public static final TagType<StringTag> TYPE = new TagType<>(8, "STRING",
            (input, accounter) -> new StringTag(NbtIo.readString(input, accounter)));

    @Override
    public TagType<StringTag> getType() {
        return TYPE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        NbtIo.writeString(output, value);
    }
}
