// Stand-in for Minecraft's list tag; its element type is that of its first element.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Minecraft's list, add accepts mixed tag types, and getCompound and getString throw past
 * the end instead of returning empty values.
 */
public final class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    public boolean add(Tag tag) { return tags.add(tag); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public int getElementType() { return tags.isEmpty() ? 0 : tags.get(0).getId(); }
    public CompoundTag getCompound(int index) { return tags.get(index) instanceof CompoundTag tag ? tag : new CompoundTag(); }
    public String getString(int index) { return tags.get(index).getAsString(); }
    @Override public int getId() { return TAG_LIST; }
    @Override public String getAsString() { return tags.toString(); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(tags.size());
        for (Tag tag : tags) tag.write(out);
    }

    static ListTag read(DataInput in) throws IOException {
        int type = in.readByte();
        ListTag list = new ListTag();
        for (int i = in.readInt(); i > 0; i--) list.add(Tag.read(type, in));
        return list;
    }
}
