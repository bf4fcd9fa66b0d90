// Stand-in for Minecraft (not the game): a string tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag m_129297_(String s) { return new StringTag(s); }

    public byte getId() { return 8; }
    public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    /**
     * Quotes the value without escaping inner quotes or backslashes, unlike the game, which
     * escapes them.
     */
    @Override public String toString() { return '"' + value + '"'; }
}
