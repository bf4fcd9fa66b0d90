// Stand-in for Minecraft (not the game): a list tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Mixed element types are accepted; Minecraft's list rejects them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    public byte getId() { return 9; }

    public CompoundTag m_128728_(int i) {
        return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int i) {
        return i < size() && get(i) instanceof StringTag s ? s.value : "";
    }

    public byte elementType() { return isEmpty() ? 0 : get(0).getId(); }

    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(size());
        for (Tag t : this) t.write(out);
    }
}
