// Stand-in for the game's LongTag: an NBT tag holding one long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements NumericTag {
    public static final TagType<LongTag> TYPE = new TagType<>(4, "LONG", (input, accounter) -> {
        // Charges only the 8 payload bytes; the game's LongTag also charges per-tag overhead.
        accounter.accountBytes(8);
        return new LongTag(input.readLong());
    });

    @Override
    public TagType<LongTag> getType() {
        return TYPE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
