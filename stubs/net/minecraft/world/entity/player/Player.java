// Stand-in for Minecraft (not the game): a player: inventory, open menu, profile, sneaking.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>m_20704_((t, l) -> null,
            net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");

    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private boolean sneaking;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public boolean m_6144_() { return sneaking; }
    public void setShiftKeyDown(boolean s) { sneaking = s; }
}
