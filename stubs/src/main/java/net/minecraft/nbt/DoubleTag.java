// Stand-in for the game's DoubleTag: an NBT tag holding one double.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements NumericTag {
    public static final TagType<DoubleTag> TYPE = new TagType<>(6, "DOUBLE", (input, accounter) -> {
        // Charges only the 8 payload bytes; the game's DoubleTag also charges per-tag overhead.
        accounter.accountBytes(8);
        return new DoubleTag(input.readDouble());
    });

    @Override
    public TagType<DoubleTag> getType() {
        return TYPE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
