// Stand-in for Minecraft (not the game): who runs a command, where, with what permission, and where replies go.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class CommandSourceStack {
    private final Consumer<String> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final Entity entity;
    private final MinecraftServer server;

    public CommandSourceStack(Consumer<String> output, Vec3 position, ServerLevel level, int permission,
                              Entity entity, MinecraftServer server) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.entity = entity;
        this.server = server;
    }

    public boolean m_6761_(int level) { return permission >= level; }
    public Entity m_81373_() { return entity; }
    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return position; }
    public MinecraftServer m_81377_() { return server; }

    /** Success feedback; the boolean (tell other admins) has no one else to reach here. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept("[feedback] " + message.get().getString());
    }

    public void m_81352_(Component message) {
        output.accept("[error] " + message.getString());
    }
}
