// Stand-in for Minecraft (not the game): hands out a draw sink per render type; Recorder keeps the draws as lines.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** View whose draws are attributed to drawer (a renderer or layer name); plain sources ignore it. */
    default MultiBufferSource forDrawer(String drawer) { return this; }

    /** Records every draw as "<drawer>: <texture or item id><detail>". */
    final class Recorder implements MultiBufferSource {
        private final List<String> lines;
        private final String drawer;

        public Recorder() { this(new ArrayList<>(), "?"); }

        private Recorder(List<String> lines, String drawer) { this.lines = lines; this.drawer = drawer; }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return detail -> lines.add(drawer + ": " + type.target() + detail);
        }

        @Override public MultiBufferSource forDrawer(String name) { return new Recorder(lines, name); }

        /** All draws recorded so far (shared by every view). */
        public List<String> lines() { return lines; }
    }
}
