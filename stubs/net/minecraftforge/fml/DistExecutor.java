// Stand-in for Forge (not the library): runs code only on a given physical side.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
    /** The side this process is: an integrated single-player host, so the client exists. */
    public static final Dist CURRENT = Dist.CLIENT;

    private DistExecutor() {}

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == CURRENT) toRun.get().run();
    }

}
