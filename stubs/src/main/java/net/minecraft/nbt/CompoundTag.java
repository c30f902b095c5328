// Stand-in for the game's CompoundTag: named tags in insertion order, written as (type, name, payload) entries and a 0 byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CompoundTag implements Tag {
    public static final TagType<CompoundTag> TYPE = new TagType<>(10, "COMPOUND", (input, accounter) -> {
        accounter.pushDepth();
        CompoundTag compound = new CompoundTag();
        byte id;
        while ((id = input.readByte()) != 0) {
            String name = NbtIo.readString(input, accounter);
            compound.put(name, NbtIo.readPayload(id, input, accounter));
        }
        accounter.popDepth();
        return compound;
    });

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public TagType<CompoundTag> getType() {
        return TYPE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getType().getId());
            // Names go through NbtIo.writeString as an int length and standard UTF-8, while the
            // game uses DataOutput.writeUTF.
            NbtIo.writeString(output, entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    /**
     * A null tag is stored here, while the game's put throws IllegalArgumentException.
     */
    public Tag put(String name, Tag tag) {
        return tags.put(name, tag);
    }

    public Tag get(String name) {
        return tags.get(name);
    }

    public Set<String> keySet() {
        return Collections.unmodifiableSet(tags.keySet());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && tags.equals(compound.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
