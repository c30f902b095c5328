// Stand-in for the game's IntTag: an NBT tag holding one int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements NumericTag {
    public static final TagType<IntTag> TYPE = new TagType<>(3, "INT", (input, accounter) -> {
        // Charges only the 4 payload bytes; the game's IntTag also charges per-tag overhead.
        accounter.accountBytes(4);
        return new IntTag(input.readInt());
    });

    @Override
    public TagType<IntTag> getType() {
        return TYPE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
