// Stand-in for Minecraft (not the game): a byte, int, long or double tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NumericTag implements Tag {
    private final byte id;
    final Number value;

    NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    public byte getId() { return id; }

    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(value.byteValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    /**
     * Prints the bare number, without Minecraft's b or L suffix.
     */
    @Override public String toString() { return String.valueOf(value); }
}
