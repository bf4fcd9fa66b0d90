// Stand-in for Minecraft (not the game): a kind of memory a brain can hold.
package net.minecraft.world.entity.ai.memory;

public record MemoryModuleType<T>(String name) {
    public static final MemoryModuleType<Object> f_26370_ = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<Object> f_26371_ = new MemoryModuleType<>("look_target");
    public static final MemoryModuleType<Object> f_26360_ = new MemoryModuleType<>("job_site");
}
