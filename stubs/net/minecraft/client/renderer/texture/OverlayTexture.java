// Stand-in for Minecraft (not the game): packed overlay coordinates (hurt/white flash).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No overlay: u 0, v 10 packed as v << 16 | u. */
    public static final int f_118083_ = pack(0, 10);

    public static int pack(int u, int v) { return u | v << 16; }
}
