// Stand-in for the game's NBT Tag: a node of the binary tag tree, which writes its own payload.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    TagType<?> getType();

    void write(DataOutput output) throws IOException;
}
