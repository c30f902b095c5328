// Stand-in for the game's ByteTag: an NBT tag holding one byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements NumericTag {
    public static final TagType<ByteTag> TYPE = new TagType<>(1, "BYTE", (input, accounter) -> {
        // Charges only the payload byte; the game's ByteTag also charges a fixed per-tag overhead.
        accounter.accountBytes(1);
        return new ByteTag(input.readByte());
    });

    @Override
    public TagType<ByteTag> getType() {
        return TYPE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
