// Stand-in for Forge (not the library): an entity is being added to a level; cancel to keep it out.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityJoinLevelEvent extends EntityEvent {
    private final Level level;

    public EntityJoinLevelEvent(Entity entity, Level level) {
        super(entity);
        this.level = level;
    }

    @Override
    public boolean isCancelable() { return true; }

    public Level getLevel() { return level; }
}
