// Stand-in for the game's NbtOps: DynamicOps over NBT (booleans are BYTE tags, integers INT/LONG, decimals DOUBLE).
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createNumeric(Number value) {
        // Short and Byte become IntTag and Float becomes DoubleTag here, while the game's NbtOps
        // makes ShortTag, ByteTag and FloatTag.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return new IntTag(value.intValue());
        if (value instanceof Long) return new LongTag(value.longValue());
        return new DoubleTag(value.doubleValue());
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag compound = new CompoundTag();
        values.forEach(compound::put);
        return compound;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.value()) : DataResult.error("Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag number ? DataResult.success(number.getAsNumber()) : DataResult.error("Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof ByteTag bool ? DataResult.success(bool.value() != 0) : DataResult.error("Not a boolean: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        return input instanceof ListTag list ? DataResult.success(List.copyOf(list)) : DataResult.error("Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) return DataResult.error("Not a compound: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String key : compound.keySet()) map.put(key, compound.get(key));
        return DataResult.success(map);
    }
}
