// Stand-in for the game's NbtIo: gzip-compressed binary NBT (root: type byte, name, payload; strings as length + UTF-8).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, OutputStream output) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new GZIPOutputStream(output))) {
            data.writeByte(tag.getType().getId());
            writeString(data, "");
            tag.write(data);
        }
    }

    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        try (DataInputStream data = new DataInputStream(new GZIPInputStream(input))) {
            byte id = data.readByte();
            if (id != CompoundTag.TYPE.getId()) throw new IOException("Root tag must be a COMPOUND, found type " + id);
            readString(data, accounter);
            return CompoundTag.TYPE.load(data, accounter);
        }
    }

    static void writeTag(DataOutput output, Tag tag) throws IOException {
        output.writeByte(tag.getType().getId());
        tag.write(output);
    }

    static Tag readTag(DataInput input, NbtAccounter accounter) throws IOException {
        return readPayload(input.readByte(), input, accounter);
    }

    static Tag readPayload(byte id, DataInput input, NbtAccounter accounter) throws IOException {
        TagType<?> type = switch (id) {
            case 1 -> ByteTag.TYPE;
            case 3 -> IntTag.TYPE;
            case 4 -> LongTag.TYPE;
            case 6 -> DoubleTag.TYPE;
            case 8 -> StringTag.TYPE;
            case 9 -> ListTag.TYPE;
            case 10 -> CompoundTag.TYPE;
            // Ids 2, 5, 7, 11 and 12 throw here. The game reads these as short, float and byte,
            // int and long array tags.
            default -> throw new IOException("Unknown NBT tag type " + id);
        };
        return type.load(input, accounter);
    }

    /**
     * Writes an int length and standard UTF-8 bytes. The game uses DataOutput.writeUTF, which
     * writes an unsigned short length and modified UTF-8, so the bytes differ from real NBT.
     */
    static void writeString(DataOutput output, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        output.writeInt(bytes.length);
        output.write(bytes);
    }

    static String readString(DataInput input, NbtAccounter accounter) throws IOException {
        int length = input.readInt();
        accounter.accountBytes(length);
        byte[] bytes = new byte[length];
        input.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
