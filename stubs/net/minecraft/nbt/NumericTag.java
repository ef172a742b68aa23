// Stand-in for Minecraft's int and long tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One class serves both ids, where Minecraft has separate IntTag and LongTag.
 */
public final class NumericTag implements Tag {
    private final int id;
    private final long value;

    NumericTag(int id, long value) {
        this.id = id;
        this.value = value;
    }

    public int getAsInt() { return (int) value; }
    public long getAsLong() { return value; }
    @Override public int getId() { return id; }
    @Override public String getAsString() { return String.valueOf(value); }

    @Override
    public void write(DataOutput out) throws IOException {
        if (id == TAG_INT) out.writeInt((int) value);
        else out.writeLong(value);
    }
}
