// Stand-in for Minecraft (not the game): a growable byte buffer for packets.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writeIndex, readIndex;

    private void put(int b) {
        if (writeIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writeIndex++] = (byte) b;
    }

    private int get() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return data[readIndex++] & 0xFF;
    }

    public void writeBoolean(boolean b) { put(b ? 1 : 0); }
    public boolean readBoolean() { return get() != 0; }

    public void writeInt(int v) { for (int s = 24; s >= 0; s -= 8) put(v >>> s); }
    public int readInt() { int v = 0; for (int i = 0; i < 4; i++) v = v << 8 | get(); return v; }

    public void writeLong(long v) { writeInt((int) (v >>> 32)); writeInt((int) v); }
    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }

    public void m_130130_(int v) {
        while ((v & ~0x7F) != 0) { put((v & 0x7F) | 0x80); v >>>= 7; }
        put(v);
    }

    /**
     * Keeps reading while the high bit is set with no length limit, unlike the game, which throws
     * on a VarInt longer than five bytes.
     */
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            int b = get();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /**
     * Writes a string of any length, unlike the game, which rejects one over 32767 characters.
     */
    public void m_130070_(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        for (byte b : bytes) put(b);
    }

    public String m_130277_() { return m_130136_(32767); }

    public String m_130136_(int maxLen) {
        int len = m_130242_();
        if (len > maxLen * 4 || readIndex + len > writeIndex) throw new IllegalStateException("String too long: " + len);
        String s = new String(data, readIndex, len, StandardCharsets.UTF_8);
        readIndex += len;
        if (s.length() > maxLen) throw new IllegalStateException("String longer than " + maxLen);
        return s;
    }

    public void m_130077_(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    public void m_130064_(BlockPos p) { writeLong(p.asLong()); }
    public BlockPos m_130135_() { return BlockPos.of(readLong()); }

}
