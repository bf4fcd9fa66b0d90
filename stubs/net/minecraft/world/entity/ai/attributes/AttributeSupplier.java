// Stand-in for Minecraft (not the game): base attribute values of an entity kind.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = values; }

    /**
     * Falls back to the attribute's default, unlike the game, which throws for an attribute the
     * supplier lacks.
     */
    public double getValue(Attribute a) { return values.getOrDefault(a, a.defaultValue()); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new HashMap<>();

        public Builder m_22268_(Attribute a, double base) { values.put(a, base); return this; }
        public AttributeSupplier m_22265_() { return new AttributeSupplier(new HashMap<>(values)); }
    }
}
