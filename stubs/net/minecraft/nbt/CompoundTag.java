// Stand-in for Minecraft (not the game): a compound tag: named values; absent keys read as ""/false/0.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return 10; }

    public void m_128359_(String k, String v) { tags.put(k, StringTag.m_129297_(v)); }
    public void m_128379_(String k, boolean v) { tags.put(k, new NumericTag((byte) 1, (byte) (v ? 1 : 0))); }
    public void m_128405_(String k, int v) { tags.put(k, new NumericTag((byte) 3, v)); }
    public void m_128356_(String k, long v) { tags.put(k, new NumericTag((byte) 4, v)); }
    public void putDouble(String k, double v) { tags.put(k, new NumericTag((byte) 6, v)); }
    public Tag m_128365_(String k, Tag v) { return tags.put(k, v); }

    public String m_128461_(String k) { return tags.get(k) instanceof StringTag s ? s.value : ""; }
    public boolean m_128471_(String k) { return number(k).byteValue() != 0; }
    public int m_128451_(String k) { return number(k).intValue(); }
    public long m_128454_(String k) { return number(k).longValue(); }
    public double getDouble(String k) { return number(k).doubleValue(); }

    private Number number(String k) { return tags.get(k) instanceof NumericTag n ? n.value : 0; }

    public CompoundTag m_128469_(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag m_128437_(String k, int type) {
        return tags.get(k) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }

    public void m_128473_(String k) { tags.remove(k); }
    public boolean m_128441_(String k) { return tags.containsKey(k); }

    /** Type 99 accepts any number. */
    public boolean m_128425_(String k, int type) {
        Tag t = tags.get(k);
        return t != null && (t.getId() == type || type == 99 && t instanceof NumericTag);
    }

    public Set<String> m_128431_() { return tags.keySet(); }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * Prints Java map form {key=value}, where Minecraft prints SNBT such as {key:1b}.
     */
    @Override public String toString() { return tags.toString(); }
}
