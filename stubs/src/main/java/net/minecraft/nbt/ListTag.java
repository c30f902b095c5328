// Stand-in for the game's ListTag: an ordered list of tags; each element is written with its own type byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    public static final TagType<ListTag> TYPE = new TagType<>(9, "LIST", (input, accounter) -> {
        int size = input.readInt();
        accounter.accountBytes(4L * size);
        accounter.pushDepth();
        ListTag list = new ListTag();
        for (int index = 0; index < size; index++) list.add(NbtIo.readTag(input, accounter));
        accounter.popDepth();
        return list;
    });

    private final List<Tag> tags = new ArrayList<>();

    @Override
    public TagType<ListTag> getType() {
        return TYPE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        // Writes the count, then a type byte before each element. The game's ListTag writes one
        // element-type byte before the count and then bare payloads.
        output.writeInt(tags.size());
        for (Tag tag : tags) NbtIo.writeTag(output, tag);
    }

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return tags.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        tags.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return tags.remove(index);
    }

    @Override
    public int size() {
        return tags.size();
    }
}
