// Stand-in for Minecraft (not the game): a named-binary-tag value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;

    /**
     * Reads only byte, int, long, double, string, list and compound ids, with no size or depth
     * limit; the game also reads short, float and array tags.
     */
    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new NumericTag(id, in.readByte());
            case 3: return new NumericTag(id, in.readInt());
            case 4: return new NumericTag(id, in.readLong());
            case 6: return new NumericTag(id, in.readDouble());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                ListTag list = new ListTag();
                byte elem = in.readByte();
                for (int i = in.readInt(); i > 0; i--) list.add(read(elem, in));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.m_128365_(key, read(t, in));
                }
                return tag;
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
