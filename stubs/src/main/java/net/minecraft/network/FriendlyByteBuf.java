// Stand-in for the game's FriendlyByteBuf: a ByteBuf that delegates to a wrapped one, plus var-ints, strings, ids, enums, arrays.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.util.ByteProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.Identifier;

public class FriendlyByteBuf extends ByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf source) {
        this.buf = source;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte part = buf.readByte();
            value |= (part & 0x7F) << shift;
            if ((part & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        int ordinal = readVarInt();
        T[] values = type.getEnumConstants();
        // An out-of-range ordinal throws IllegalStateException here. The game's readEnum indexes
        // getEnumConstants() directly, so there it fails with ArrayIndexOutOfBoundsException.
        if (ordinal < 0 || ordinal >= values.length) throw new IllegalStateException("Bad ordinal " + ordinal + " for " + type.getSimpleName());
        return values[ordinal];
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        // Throws IllegalStateException where the game's FriendlyByteBuf throws Netty's
        // DecoderException, so a handler that catches only DecoderException would miss these.
        if (length < 0 || length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        if (length > buf.readableBytes()) throw new IllegalStateException("ByteArray with size " + length + " exceeds the " + buf.readableBytes() + " readable bytes");
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeUtf(String value) {
        // An over-long string throws IllegalStateException here, while the game throws Netty's
        // EncoderException.
        if (value.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too long (" + value.length() + " > " + MAX_STRING_LENGTH + ")");
        return writeByteArray(value.getBytes(StandardCharsets.UTF_8));
    }

    public String readUtf() {
        String value = new String(readByteArray(MAX_STRING_LENGTH * 3), StandardCharsets.UTF_8);
        // Both length checks on this read path throw IllegalStateException, here and in
        // readByteArray, where the game throws Netty's DecoderException.
        if (value.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too long (" + value.length() + " > " + MAX_STRING_LENGTH + ")");
        return value;
    }

    public FriendlyByteBuf writeIdentifier(Identifier id) {
        return writeUtf(id.toString());
    }

    public Identifier readIdentifier() {
        return Identifier.parse(readUtf());
    }

    /**
     * A delegated call that the wrapped buffer answers with itself returns this wrapper, but typed
     * as ByteBuf. The game's FriendlyByteBuf declares FriendlyByteBuf as the return type of such
     * methods, so a chain like writeInt(1).writeVarInt(2) compiles there but not against this
     * stub.
     */
    private ByteBuf self(ByteBuf result) {
        return result == buf ? this : result;
    }

    // ByteBuf delegation.
    @Override public ByteBuf unwrap() { return buf; }
    @Override public ByteBufAllocator alloc() { return buf.alloc(); }
    @Override public int arrayOffset() { return buf.arrayOffset(); }
    @Override public byte[] array() { return buf.array(); }
    @Override public ByteBuf asReadOnly() { return self(buf.asReadOnly()); }
    @Override public int bytesBefore(byte a) { return buf.bytesBefore(a); }
    @Override public int bytesBefore(int a, byte b) { return buf.bytesBefore(a, b); }
    @Override public int bytesBefore(int a, int b, byte c) { return buf.bytesBefore(a, b, c); }
    @Override public int capacity() { return buf.capacity(); }
    @Override public ByteBuf capacity(int a) { return self(buf.capacity(a)); }
    @Override public ByteBuf clear() { return self(buf.clear()); }
    @Override public int compareTo(ByteBuf a) { return buf.compareTo(a); }
    @Override public ByteBuf copy() { return self(buf.copy()); }
    @Override public ByteBuf copy(int a, int b) { return self(buf.copy(a, b)); }
    @Override public ByteBuf discardReadBytes() { return self(buf.discardReadBytes()); }
    @Override public ByteBuf discardSomeReadBytes() { return self(buf.discardSomeReadBytes()); }
    @Override public ByteBuf duplicate() { return self(buf.duplicate()); }
    @Override public int ensureWritable(int a, boolean b) { return buf.ensureWritable(a, b); }
    @Override public ByteBuf ensureWritable(int a) { return self(buf.ensureWritable(a)); }
    @Override public boolean equals(Object a) { return buf.equals(a); }
    @Override public int forEachByteDesc(int a, int b, ByteProcessor c) { return buf.forEachByteDesc(a, b, c); }
    @Override public int forEachByteDesc(ByteProcessor a) { return buf.forEachByteDesc(a); }
    @Override public int forEachByte(int a, int b, ByteProcessor c) { return buf.forEachByte(a, b, c); }
    @Override public int forEachByte(ByteProcessor a) { return buf.forEachByte(a); }
    @Override public boolean getBoolean(int a) { return buf.getBoolean(a); }
    @Override public byte getByte(int a) { return buf.getByte(a); }
    @Override public ByteBuf getBytes(int a, byte[] b, int c, int d) { return self(buf.getBytes(a, b, c, d)); }
    @Override public ByteBuf getBytes(int a, byte[] b) { return self(buf.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c, int d) { return self(buf.getBytes(a, b, c, d)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c) { return self(buf.getBytes(a, b, c)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b) { return self(buf.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, OutputStream b, int c) throws IOException { return self(buf.getBytes(a, b, c)); }
    @Override public ByteBuf getBytes(int a, ByteBuffer b) { return self(buf.getBytes(a, b)); }
    @Override public int getBytes(int a, FileChannel b, long c, int d) throws IOException { return buf.getBytes(a, b, c, d); }
    @Override public int getBytes(int a, GatheringByteChannel b, int c) throws IOException { return buf.getBytes(a, b, c); }
    @Override public CharSequence getCharSequence(int a, int b, Charset c) { return buf.getCharSequence(a, b, c); }
    @Override public char getChar(int a) { return buf.getChar(a); }
    @Override public double getDouble(int a) { return buf.getDouble(a); }
    @Override public float getFloat(int a) { return buf.getFloat(a); }
    @Override public int getIntLE(int a) { return buf.getIntLE(a); }
    @Override public int getInt(int a) { return buf.getInt(a); }
    @Override public long getLongLE(int a) { return buf.getLongLE(a); }
    @Override public long getLong(int a) { return buf.getLong(a); }
    @Override public int getMediumLE(int a) { return buf.getMediumLE(a); }
    @Override public int getMedium(int a) { return buf.getMedium(a); }
    @Override public short getShortLE(int a) { return buf.getShortLE(a); }
    @Override public short getShort(int a) { return buf.getShort(a); }
    @Override public short getUnsignedByte(int a) { return buf.getUnsignedByte(a); }
    @Override public long getUnsignedIntLE(int a) { return buf.getUnsignedIntLE(a); }
    @Override public long getUnsignedInt(int a) { return buf.getUnsignedInt(a); }
    @Override public int getUnsignedMediumLE(int a) { return buf.getUnsignedMediumLE(a); }
    @Override public int getUnsignedMedium(int a) { return buf.getUnsignedMedium(a); }
    @Override public int getUnsignedShortLE(int a) { return buf.getUnsignedShortLE(a); }
    @Override public int getUnsignedShort(int a) { return buf.getUnsignedShort(a); }
    @Override public boolean hasArray() { return buf.hasArray(); }
    @Override public boolean hasMemoryAddress() { return buf.hasMemoryAddress(); }
    @Override public int hashCode() { return buf.hashCode(); }
    @Override public int indexOf(int a, int b, byte c) { return buf.indexOf(a, b, c); }
    @Override public ByteBuffer internalNioBuffer(int a, int b) { return buf.internalNioBuffer(a, b); }
    @Override public boolean isDirect() { return buf.isDirect(); }
    @Override public boolean isReadOnly() { return buf.isReadOnly(); }
    @Override public boolean isReadable() { return buf.isReadable(); }
    @Override public boolean isReadable(int a) { return buf.isReadable(a); }
    @Override public boolean isWritable() { return buf.isWritable(); }
    @Override public boolean isWritable(int a) { return buf.isWritable(a); }
    @Override public ByteBuf markReaderIndex() { return self(buf.markReaderIndex()); }
    @Override public ByteBuf markWriterIndex() { return self(buf.markWriterIndex()); }
    @Override public int maxCapacity() { return buf.maxCapacity(); }
    @Override public int maxWritableBytes() { return buf.maxWritableBytes(); }
    @Override public long memoryAddress() { return buf.memoryAddress(); }
    @Override public int nioBufferCount() { return buf.nioBufferCount(); }
    @Override public ByteBuffer nioBuffer() { return buf.nioBuffer(); }
    @Override public ByteBuffer nioBuffer(int a, int b) { return buf.nioBuffer(a, b); }
    @Override public ByteBuffer[] nioBuffers() { return buf.nioBuffers(); }
    @Override public ByteBuffer[] nioBuffers(int a, int b) { return buf.nioBuffers(a, b); }
    @Override public ByteOrder order() { return buf.order(); }
    @Override public ByteBuf order(ByteOrder a) { return self(buf.order(a)); }
    @Override public boolean readBoolean() { return buf.readBoolean(); }
    @Override public byte readByte() { return buf.readByte(); }
    @Override public ByteBuf readBytes(byte[] a, int b, int c) { return self(buf.readBytes(a, b, c)); }
    @Override public ByteBuf readBytes(byte[] a) { return self(buf.readBytes(a)); }
    @Override public ByteBuf readBytes(ByteBuf a, int b, int c) { return self(buf.readBytes(a, b, c)); }
    @Override public ByteBuf readBytes(ByteBuf a, int b) { return self(buf.readBytes(a, b)); }
    @Override public ByteBuf readBytes(ByteBuf a) { return self(buf.readBytes(a)); }
    @Override public ByteBuf readBytes(OutputStream a, int b) throws IOException { return self(buf.readBytes(a, b)); }
    @Override public ByteBuf readBytes(ByteBuffer a) { return self(buf.readBytes(a)); }
    @Override public int readBytes(FileChannel a, long b, int c) throws IOException { return buf.readBytes(a, b, c); }
    @Override public ByteBuf readBytes(int a) { return self(buf.readBytes(a)); }
    @Override public int readBytes(GatheringByteChannel a, int b) throws IOException { return buf.readBytes(a, b); }
    @Override public CharSequence readCharSequence(int a, Charset b) { return buf.readCharSequence(a, b); }
    @Override public char readChar() { return buf.readChar(); }
    @Override public double readDouble() { return buf.readDouble(); }
    @Override public float readFloat() { return buf.readFloat(); }
    @Override public int readIntLE() { return buf.readIntLE(); }
    @Override public int readInt() { return buf.readInt(); }
    @Override public long readLongLE() { return buf.readLongLE(); }
    @Override public long readLong() { return buf.readLong(); }
    @Override public int readMediumLE() { return buf.readMediumLE(); }
    @Override public int readMedium() { return buf.readMedium(); }
    @Override public ByteBuf readRetainedSlice(int a) { return self(buf.readRetainedSlice(a)); }
    @Override public short readShortLE() { return buf.readShortLE(); }
    @Override public short readShort() { return buf.readShort(); }
    @Override public ByteBuf readSlice(int a) { return self(buf.readSlice(a)); }
    @Override public short readUnsignedByte() { return buf.readUnsignedByte(); }
    @Override public long readUnsignedIntLE() { return buf.readUnsignedIntLE(); }
    @Override public long readUnsignedInt() { return buf.readUnsignedInt(); }
    @Override public int readUnsignedMediumLE() { return buf.readUnsignedMediumLE(); }
    @Override public int readUnsignedMedium() { return buf.readUnsignedMedium(); }
    @Override public int readUnsignedShortLE() { return buf.readUnsignedShortLE(); }
    @Override public int readUnsignedShort() { return buf.readUnsignedShort(); }
    @Override public int readableBytes() { return buf.readableBytes(); }
    @Override public int readerIndex() { return buf.readerIndex(); }
    @Override public ByteBuf readerIndex(int a) { return self(buf.readerIndex(a)); }
    @Override public int refCnt() { return buf.refCnt(); }
    @Override public boolean release() { return buf.release(); }
    @Override public boolean release(int a) { return buf.release(a); }
    @Override public ByteBuf resetReaderIndex() { return self(buf.resetReaderIndex()); }
    @Override public ByteBuf resetWriterIndex() { return self(buf.resetWriterIndex()); }
    @Override public ByteBuf retain() { return self(buf.retain()); }
    @Override public ByteBuf retain(int a) { return self(buf.retain(a)); }
    @Override public ByteBuf retainedDuplicate() { return self(buf.retainedDuplicate()); }
    @Override public ByteBuf retainedSlice() { return self(buf.retainedSlice()); }
    @Override public ByteBuf retainedSlice(int a, int b) { return self(buf.retainedSlice(a, b)); }
    @Override public ByteBuf setBoolean(int a, boolean b) { return self(buf.setBoolean(a, b)); }
    @Override public ByteBuf setByte(int a, int b) { return self(buf.setByte(a, b)); }
    @Override public ByteBuf setBytes(int a, byte[] b, int c, int d) { return self(buf.setBytes(a, b, c, d)); }
    @Override public ByteBuf setBytes(int a, byte[] b) { return self(buf.setBytes(a, b)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c, int d) { return self(buf.setBytes(a, b, c, d)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c) { return self(buf.setBytes(a, b, c)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b) { return self(buf.setBytes(a, b)); }
    @Override public int setBytes(int a, InputStream b, int c) throws IOException { return buf.setBytes(a, b, c); }
    @Override public ByteBuf setBytes(int a, ByteBuffer b) { return self(buf.setBytes(a, b)); }
    @Override public int setBytes(int a, FileChannel b, long c, int d) throws IOException { return buf.setBytes(a, b, c, d); }
    @Override public int setBytes(int a, ScatteringByteChannel b, int c) throws IOException { return buf.setBytes(a, b, c); }
    @Override public int setCharSequence(int a, CharSequence b, Charset c) { return buf.setCharSequence(a, b, c); }
    @Override public ByteBuf setChar(int a, int b) { return self(buf.setChar(a, b)); }
    @Override public ByteBuf setDouble(int a, double b) { return self(buf.setDouble(a, b)); }
    @Override public ByteBuf setFloat(int a, float b) { return self(buf.setFloat(a, b)); }
    @Override public ByteBuf setIndex(int a, int b) { return self(buf.setIndex(a, b)); }
    @Override public ByteBuf setIntLE(int a, int b) { return self(buf.setIntLE(a, b)); }
    @Override public ByteBuf setInt(int a, int b) { return self(buf.setInt(a, b)); }
    @Override public ByteBuf setLongLE(int a, long b) { return self(buf.setLongLE(a, b)); }
    @Override public ByteBuf setLong(int a, long b) { return self(buf.setLong(a, b)); }
    @Override public ByteBuf setMediumLE(int a, int b) { return self(buf.setMediumLE(a, b)); }
    @Override public ByteBuf setMedium(int a, int b) { return self(buf.setMedium(a, b)); }
    @Override public ByteBuf setShortLE(int a, int b) { return self(buf.setShortLE(a, b)); }
    @Override public ByteBuf setShort(int a, int b) { return self(buf.setShort(a, b)); }
    @Override public ByteBuf setZero(int a, int b) { return self(buf.setZero(a, b)); }
    @Override public ByteBuf skipBytes(int a) { return self(buf.skipBytes(a)); }
    @Override public ByteBuf slice() { return self(buf.slice()); }
    @Override public ByteBuf slice(int a, int b) { return self(buf.slice(a, b)); }
    @Override public String toString() { return buf.toString(); }
    @Override public String toString(Charset a) { return buf.toString(a); }
    @Override public String toString(int a, int b, Charset c) { return buf.toString(a, b, c); }
    @Override public ByteBuf touch() { return self(buf.touch()); }
    @Override public ByteBuf touch(Object a) { return self(buf.touch(a)); }
    @Override public int writableBytes() { return buf.writableBytes(); }
    @Override public ByteBuf writeBoolean(boolean a) { return self(buf.writeBoolean(a)); }
    @Override public ByteBuf writeByte(int a) { return self(buf.writeByte(a)); }
    @Override public ByteBuf writeBytes(byte[] a, int b, int c) { return self(buf.writeBytes(a, b, c)); }
    @Override public ByteBuf writeBytes(byte[] a) { return self(buf.writeBytes(a)); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b, int c) { return self(buf.writeBytes(a, b, c)); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b) { return self(buf.writeBytes(a, b)); }
    @Override public ByteBuf writeBytes(ByteBuf a) { return self(buf.writeBytes(a)); }
    @Override public int writeBytes(InputStream a, int b) throws IOException { return buf.writeBytes(a, b); }
    @Override public ByteBuf writeBytes(ByteBuffer a) { return self(buf.writeBytes(a)); }
    @Override public int writeBytes(FileChannel a, long b, int c) throws IOException { return buf.writeBytes(a, b, c); }
    @Override public int writeBytes(ScatteringByteChannel a, int b) throws IOException { return buf.writeBytes(a, b); }
    @Override public int writeCharSequence(CharSequence a, Charset b) { return buf.writeCharSequence(a, b); }
    @Override public ByteBuf writeChar(int a) { return self(buf.writeChar(a)); }
    @Override public ByteBuf writeDouble(double a) { return self(buf.writeDouble(a)); }
    @Override public ByteBuf writeFloat(float a) { return self(buf.writeFloat(a)); }
    @Override public ByteBuf writeIntLE(int a) { return self(buf.writeIntLE(a)); }
    @Override public ByteBuf writeInt(int a) { return self(buf.writeInt(a)); }
    @Override public ByteBuf writeLongLE(long a) { return self(buf.writeLongLE(a)); }
    @Override public ByteBuf writeLong(long a) { return self(buf.writeLong(a)); }
    @Override public ByteBuf writeMediumLE(int a) { return self(buf.writeMediumLE(a)); }
    @Override public ByteBuf writeMedium(int a) { return self(buf.writeMedium(a)); }
    @Override public ByteBuf writeShortLE(int a) { return self(buf.writeShortLE(a)); }
    @Override public ByteBuf writeShort(int a) { return self(buf.writeShort(a)); }
    @Override public ByteBuf writeZero(int a) { return self(buf.writeZero(a)); }
    @Override public int writerIndex() { return buf.writerIndex(); }
    @Override public ByteBuf writerIndex(int a) { return self(buf.writerIndex(a)); }
}
