/*
 * The admin command /timeshrink takes an integer factor, stores it in the level's NationData,
 * confirms the change to the sender and writes the same text to the nation debug log. Brigadier
 * enforces the factor's range while parsing, so setTimeShrink only ever receives values from 1 to
 * 24000.
 */
package net.jalrivia.nationmod.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.jalrivia.nationmod.village.NationData;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nationmod")
public class TimeShrinkCommand {

    private static final int ADMIN_PERMISSION_LEVEL = 2;
    private static final int MAX_TIME_SHRINK_FACTOR = 24000;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("timeshrink")
                .requires(source -> source.m_6761_(ADMIN_PERMISSION_LEVEL))
                .then(Commands.m_82129_("factor", IntegerArgumentType.integer(1, MAX_TIME_SHRINK_FACTOR))
                        .executes(ctx -> setTimeShrink(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "factor")))));
    }

    private static int setTimeShrink(CommandSourceStack source, int factor) {
        ServerLevel level = source.m_81372_();
        NationData.get(level).setTimeShrinkFactor(factor);
        // A factor of 1 is reported as a reset; any other value produces text such as "Time shrink
        // set to 60x.".
        String message = factor == 1
                ? "Time shrink reset to normal."
                : "Time shrink set to " + factor + "x.";
        source.m_288197_(() -> Component.m_237113_(message), true);
        // Logging through NationDebugCommand stores the change with a day prefix and shows it to
        // players who have debug switched on.
        NationDebugCommand.log(level, message);
        return Command.SINGLE_SUCCESS;
    }
}
