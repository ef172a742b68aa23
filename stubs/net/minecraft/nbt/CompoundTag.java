// Stand-in for Minecraft's compound tag; a UUID is kept as its string form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * contains needs the exact type id, so Minecraft's any-numeric id 99 never matches here. hasUUID
 * accepts only a string that UUID.fromString can parse, whereas Minecraft expects an int array
 * tag.
 */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public void putInt(String key, int value) { put(key, new NumericTag(TAG_INT, value)); }
    public void putLong(String key, long value) { put(key, new NumericTag(TAG_LONG, value)); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public void putUUID(String key, UUID value) { putString(key, value.toString()); }
    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key, int type) { return tags.containsKey(key) && tags.get(key).getId() == type; }
    public UUID getUUID(String key) { return UUID.fromString(tags.get(key).getAsString()); }

    public boolean hasUUID(String key) {
        try {
            return contains(key, TAG_STRING) && getUUID(key) != null;
        } catch (IllegalArgumentException notUuid) {
            return false;
        }
    }

    @Override public int getId() { return TAG_COMPOUND; }
    @Override public String getAsString() { return tags.toString(); }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag compound = new CompoundTag();
        for (int type = in.readByte(); type != 0; type = in.readByte()) compound.put(in.readUTF(), Tag.read(type, in));
        return compound;
    }
}
