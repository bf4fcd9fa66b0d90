/*
 * The admin command /nationdebug switches live delivery of nation debug messages on or off for
 * each player. log stores every message in the level's NationData debug log and also sends it to
 * players who have delivery switched on. The enabled set is a static concurrent set of player
 * UUIDs that exists only in memory, and both toggle and log use it.
 */
package net.jalrivia.nationmod.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.jalrivia.nationmod.village.NationData;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nationmod")
public class NationDebugCommand {

    private static final int ADMIN_PERMISSION_LEVEL = 2;
    private static final int RECENT_LINES_TO_SHOW = 10;
    private static final Set<UUID> ENABLED_PLAYERS = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("nationdebug")
                .requires(source -> source.m_6761_(ADMIN_PERMISSION_LEVEL))
                .executes(ctx -> toggle(ctx.getSource())));
    }

    private static int toggle(CommandSourceStack source) {
        if (source.m_81373_() instanceof ServerPlayer player) {
            UUID playerId = player.m_20148_();
            // add returns false when the UUID is already in the set, so running the command a
            // second time removes it and turns debug off.
            if (!ENABLED_PLAYERS.add(playerId)) {
                ENABLED_PLAYERS.remove(playerId);
                player.m_213846_(Component.m_237113_("Nation debug disabled."));
                return Command.SINGLE_SUCCESS;
            }

            player.m_213846_(Component.m_237113_("Nation debug enabled."));
            List<String> lines = NationData.get(player.m_284548_()).getDebugLog();
            int firstIndex = Math.max(0, lines.size() - RECENT_LINES_TO_SHOW);
            for (int i = firstIndex; i < lines.size(); i++) {
                player.m_213846_(Component.m_237113_("[NationDebug] " + lines.get(i)));
            }
            return Command.SINGLE_SUCCESS;
        }
        // Sources that are not a player, such as the server console, get an error message and a
        // result of 0.
        source.m_81352_(Component.m_237113_("/nationdebug can only be toggled by a player."));
        return 0;
    }

    public static void log(ServerLevel level, String message) {
        // Null or blank messages are dropped before anything is stored or sent.
        if (message == null || message.isBlank()) {
            return;
        }
        // Adds a day prefix computed as the level time divided by 24000 ticks, so a time of 50000
        // gives "day 2: ".
        String line = "day " + (level.m_46468_() / 24000L) + ": " + message;
        NationData.get(level).addDebugLog(line);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (ENABLED_PLAYERS.contains(player.m_20148_())) {
                player.m_213846_(Component.m_237113_("[NationDebug] " + line));
            }
        }
    }
}
