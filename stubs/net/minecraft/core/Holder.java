// Stand-in for Minecraft (not the game): a registered value with its key and tags.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public record Holder<T>(ResourceKey<T> key, T value, Set<TagKey<T>> tags) {
    public boolean m_203565_(ResourceKey<T> k) { return key.equals(k); }
    public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
}
