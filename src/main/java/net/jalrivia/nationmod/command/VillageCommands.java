/*
 * Registers an admin-only "nation" command tree and turns each subcommand into changes to, or
 * reports on, the per-level VillageData and NationData stores. Military and population work is
 * handed to the manager classes. Many village commands act on the registered village whose bell is
 * horizontally closest to the command source within 128 blocks; the others take a typed name in
 * which underscores stand for spaces. Nations are found by the same case-insensitive name
 * matching. Each handler checks its inputs in a fixed order, reports the first failure as an error
 * and returns 0, and otherwise applies its change, reports it, and returns 1 or a count.
 */
package net.jalrivia.nationmod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.military.BattleManager;
import net.jalrivia.nationmod.military.GeneralManager;
import net.jalrivia.nationmod.military.GolemManager;
import net.jalrivia.nationmod.military.GuardManager;
import net.jalrivia.nationmod.military.KingManager;
import net.jalrivia.nationmod.village.CapitalOrderType;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.NationRelation;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.jalrivia.nationmod.village.VillagePopulationManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The annotation subscribes the class's static handlers for the "nationmod" mod id, so no instance
 * is ever created, and RegisterCommandsEvent reaches onRegisterCommands through it.
 */
@Mod.EventBusSubscriber(modid = "nationmod")
public class VillageCommands {
    /**
     * Passed to the requires predicate on the root "nation" node, so every subcommand below it
     * inherits the same gate; changing it opens or locks the whole tree at once.
     */
    private static final int ADMIN_PERMISSION_LEVEL = 2;
    /**
     * Radius in blocks that findNearestVillage compares, squared, against horizontal bell
     * distance; it is also quoted in each "No village found" message, so that text follows any
     * change here.
     */
    private static final int COMMAND_SEARCH_RADIUS = 128;

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The dispatcher comes from the event each time it fires; this class holds no reference to
        // it.
        register(event.getDispatcher());
    }

    /**
     * Builds the whole tree in one register call; each executes lambda reads its arguments back
     * out of the context by the same string names used when the argument nodes are declared, so
     * renaming an argument means changing both places.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Argument types matter: word() arguments cannot hold spaces, which is why village names
        // there use underscores (see toDisplayName), string() arguments also accept quoted text,
        // and greedyString() for rename takes the rest of the line. Brigadier merges the two
        // "relations list" literals into one node, so the bare and per-nation forms both resolve.
        // "bombard <village>" alone orders golems from the nearest village, while adding a target
        // and tick count switches to timed bombardment with the first name as the source. setking
        // reaches setKing both through "player <name>" and through a bare name.
        dispatcher.register(
                Commands.m_82127_("nation")
                        .requires(source -> source.m_6761_(ADMIN_PERMISSION_LEVEL))
                        .then(Commands.m_82127_("village")
                                .then(Commands.m_82127_("list")
                                        .executes(ctx -> listVillages(ctx.getSource()))
                                )
                                .then(Commands.m_82127_("info")
                                        .executes(ctx -> showNearestVillageInfo(ctx.getSource()))
                                )
                                .then(Commands.m_82127_("refresh")
                                        .executes(ctx -> refreshNearestVillage(ctx.getSource()))
                                )
                                .then(Commands.m_82127_("delete")
                                        .executes(ctx -> deleteNearestVillage(ctx.getSource()))
                                )
                                .then(Commands.m_82127_("rename")
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                .executes(ctx -> renameNearestVillage(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name")
                                                ))
                                        )
                                )
                                .then(Commands.m_82127_("mayortest")
                                        .executes(ctx -> mayorRandomTax(ctx.getSource()))
                                )
                        )
                        .then(Commands.m_82127_("relations")
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("nation1", StringArgumentType.string())
                                                .then(Commands.m_82129_("nation2", StringArgumentType.string())
                                                        .then(Commands.m_82129_("relation", StringArgumentType.word())
                                                                .executes(ctx -> setRelation(
                                                                        ctx.getSource(),
                                                                        StringArgumentType.getString(ctx, "nation1"),
                                                                        StringArgumentType.getString(ctx, "nation2"),
                                                                        StringArgumentType.getString(ctx, "relation")
                                                                ))
                                                        )
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("list")
                                        .executes(ctx -> listRelations(ctx.getSource()))
                                )
                                .then(Commands.m_82127_("list")
                                        .then(Commands.m_82129_("nation", StringArgumentType.string())
                                                .executes(ctx -> listRelationsForNation(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "nation")
                                                ))
                                        )
                                )
                        )
                        .then(Commands.m_82127_("assign")
                                .then(Commands.m_82129_("village", StringArgumentType.word())
                                        .then(Commands.m_82129_("nation", StringArgumentType.word())
                                                .executes(ctx -> assignVillageToNation(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "village"),
                                                        StringArgumentType.getString(ctx, "nation")
                                                ))
                                        )
                                )
                        )
                        .then(Commands.m_82127_("order")
                                .then(Commands.m_82129_("nation", StringArgumentType.string())
                                        .then(Commands.m_82127_("offensive")
                                                .executes(ctx -> setNationOrder(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "nation"),
                                                        true
                                                ))
                                        )
                                        .then(Commands.m_82127_("defensive")
                                                .executes(ctx -> setNationOrder(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "nation"),
                                                        false
                                                ))
                                        )
                                )
                        )
                        .then(Commands.m_82127_("attack")
                                .then(Commands.m_82129_("village", StringArgumentType.word())
                                        .executes(ctx -> orderAttack(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "village")
                                        ))
                                )
                        )
                        .then(Commands.m_82127_("stopattack")
                                .then(Commands.m_82129_("village", StringArgumentType.word())
                                        .executes(ctx -> orderStopAttack(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "village")
                                        ))
                                )
                        )
                        .then(Commands.m_82127_("retreat")
                                .then(Commands.m_82129_("village", StringArgumentType.word())
                                        .executes(ctx -> orderRetreat(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "village")
                                        ))
                                )
                        )
                        .then(Commands.m_82127_("promoteguard")
                                .executes(ctx -> promoteGuard(ctx.getSource()))
                        )
                        .then(Commands.m_82127_("recruitguard")
                                .executes(ctx -> recruitGuard(ctx.getSource()))
                        )
                        .then(Commands.m_82127_("recruitgolem")
                                .executes(ctx -> recruitGolem(ctx.getSource()))
                        )
                        .then(Commands.m_82127_("bombard")
                                .then(Commands.m_82129_("village", StringArgumentType.string())
                                        .executes(ctx -> orderGolems(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "village"),
                                                false
                                        ))
                                        .then(Commands.m_82129_("targetVillage", StringArgumentType.string())
                                                .then(Commands.m_82129_("durationTicks", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> orderTimedBombardment(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "village"),
                                                                StringArgumentType.getString(ctx, "targetVillage"),
                                                                IntegerArgumentType.getInteger(ctx, "durationTicks")
                                                        ))
                                                )
                                        )
                                )
                        )
                        .then(Commands.m_82127_("golemattack")
                                .then(Commands.m_82129_("village", StringArgumentType.word())
                                        .executes(ctx -> orderGolems(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "village"),
                                                true
                                        ))
                                )
                        )
                        .then(Commands.m_82127_("setking")
                                .then(Commands.m_82129_("nation", StringArgumentType.string())
                                        .then(Commands.m_82127_("player")
                                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                                        .executes(ctx -> setKing(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "nation"),
                                                                StringArgumentType.getString(ctx, "player")
                                                        )))
                                        )
                                        .then(Commands.m_82127_("villager")
                                                .then(Commands.m_82129_("mayorUuid", StringArgumentType.word())
                                                        .executes(ctx -> setVillagerKing(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "nation"),
                                                                StringArgumentType.getString(ctx, "mayorUuid")
                                                        )))
                                        )
                                        .then(Commands.m_82129_("playerName", StringArgumentType.word())
                                                .executes(ctx -> setKing(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "nation"),
                                                        StringArgumentType.getString(ctx, "playerName")
                                                )))
                                )
                        )
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> listNations(ctx.getSource()))
                        )
                        .then(Commands.m_82127_("info")
                                .then(Commands.m_82129_("nation", StringArgumentType.string())
                                        .executes(ctx -> showNationInfo(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")
                                        ))
                                )
                        )
        );
    }

    /**
     * Prints every village whose dimension string matches the source's level and returns how many
     * were printed, so the command's result is the village count. The cmd column shows the
     * underscore form to type into word() arguments; for example, "Oak Hill" is shown as Oak_Hill.
     */
    private static int listVillages(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        VillageData data = VillageData.get(level);
        NationData nd = NationData.get(level);
        // The level's dimension key as text; village.dimension is compared against this exact
        // string, here and in findNearestVillage.
        String dimension = level.m_46472_().m_135782_().toString();
        int count = 0;

        source.m_288197_(() -> Component.m_237113_("── Villages in " + dimension + " ──"), false);
        for (VillageData.Village village : data.getVillages()) {
            if (!village.dimension.equals(dimension)) continue;
            count++;
            String nationName = nd.getNationNameForVillage(village.id);
            // A village with no nation gets an empty string from getNationNameForVillage and is
            // shown by its name alone.
            String display = nationName.isEmpty() ? village.name : village.name + ", " + nationName;
            String cmdName = toCommandName(village.name);
            source.m_288197_(() -> Component.m_237113_(
                    "  " + display
                            + " (cmd: " + cmdName + ")"
                            + " | Pop: " + village.population + "/" + village.populationCap
                            + " | Status: " + village.getStatus()
                            + " | Tax: " + village.taxRate + "%"
            ), false);
        }

        // An empty dimension is reported as a normal line rather than an error, and the 0 returned
        // still signals that nothing was listed.
        if (count == 0) {
            source.m_288197_(() -> Component.m_237113_("No villages registered in this dimension."), false);
        }
        return count;
    }

    /**
     * Prints the stored fields of the nearest village. The nation is looked up twice: once for its
     * display name and once as an object, to test whether this village is its capital.
     */
    private static int showNearestVillageInfo(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        VillageData data = VillageData.get(level);
        NationData nd = NationData.get(level);
        // findNearestVillage only considers villages in the source's own dimension, so standing
        // near a bell in another dimension finds nothing here.
        VillageData.Village village = findNearestVillage(source, data);
        if (village == null) {
            source.m_81352_(Component.m_237113_("No village found within " + COMMAND_SEARCH_RADIUS + " blocks."));
            return 0;
        }

        String nationName = nd.getNationNameForVillage(village.id);
        NationData.Nation nation = nd.getNationByVillage(village.id);
        // With no nation, or with a nation whose capital is another village, the suffix stays
        // empty.
        String capital = (nation != null && nation.isCapital(village.id)) ? " [CAPITAL]" : "";

        source.m_288197_(() -> Component.m_237113_("── Village Info ──"), false);
        source.m_288197_(() -> Component.m_237113_("Name:       " + village.name), false);
        source.m_288197_(() -> Component.m_237113_("Nation:     " + (nationName.isEmpty() ? "None" : nationName) + capital), false);
        source.m_288197_(() -> Component.m_237113_("ID:         " + village.id), false);
        source.m_288197_(() -> Component.m_237113_("Bell:       " + village.bellPos.m_123341_() + ", " + village.bellPos.m_123342_() + ", " + village.bellPos.m_123343_()), false);
        source.m_288197_(() -> Component.m_237113_("Population: " + village.population + "/" + village.populationCap), false);
        source.m_288197_(() -> Component.m_237113_("Tax Rate:   " + village.taxRate + "%"), false);
        // Mood is shown against a fixed scale of 250.
        source.m_288197_(() -> Component.m_237113_("Happiness:  " + village.mood + "/250"), false);
        source.m_288197_(() -> Component.m_237113_("Status:     " + village.getStatus()), false);
        source.m_288197_(() -> Component.m_237113_("Owner:      " + (village.ownerName.isEmpty() ? "None" : village.ownerName)), false);
        source.m_288197_(() -> Component.m_237113_("Mayor ID:   " + (village.mayorVillagerId.isEmpty() ? "None" : village.mayorVillagerId)), false);
        // The general id is the only id on this screen that is checked for null as well as for
        // empty.
        source.m_288197_(() -> Component.m_237113_("General ID: " + (village.generalVillagerId == null || village.generalVillagerId.isEmpty() ? "None" : village.generalVillagerId)), false);
        return 1;
    }

    /**
     * Recounts the nearest village through VillagePopulationManager and reports the snapshot that
     * call returns, rather than re-reading the village's own fields.
     */
    private static int refreshNearestVillage(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        VillageData data = VillageData.get(level);
        VillageData.Village village = findNearestVillage(source, data);
        if (village == null) {
            source.m_81352_(Component.m_237113_("No village found within " + COMMAND_SEARCH_RADIUS + " blocks."));
            return 0;
        }

        VillagePopulationManager.VillageSnapshot snapshot = VillagePopulationManager.refreshVillage(level, data, village);
        source.m_288197_(() -> Component.m_237113_(
                "Refreshed " + village.name + ". Population: " + snapshot.population + "/" + snapshot.populationCap
        ), true);
        return 1;
    }

    /**
     * Removes the nearest village from VillageData and, if it has a nation, from NationData as
     * well. Loaded villagers are detached from it first.
     */
    private static int deleteNearestVillage(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        VillageData data = VillageData.get(level);
        NationData nd = NationData.get(level);
        VillageData.Village village = findNearestVillage(source, data);
        if (village == null) {
            source.m_81352_(Component.m_237113_("No village found within " + COMMAND_SEARCH_RADIUS + " blocks."));
            return 0;
        }

        String villageName = village.name;
        // Captured before destroyVillage so the membership check below does not depend on what the
        // record holds after removal; a null nation id is treated as no nation.
        String nationId = village.nationId == null ? "" : village.nationId;

        // Detach loaded villagers from this village's homeland before it is removed.
        VillagePopulationManager.clearVillageHomelandFromLoadedVillagers(level, village);

        // Removes the record from VillageData only; NationData membership is dropped separately
        // just below.
        data.destroyVillage(village);
        // Only a village with a nation id is removed from NationData, since one without a nation
        // id has no membership to drop.
        if (!nationId.isEmpty()) {
            nd.removeVillage(village.id);
        }

        source.m_288197_(() -> Component.m_237113_("Deleted village " + villageName + "."), true);
        return 1;
    }

    /**
     * Renames the nearest village. The cleaned text, not the raw input, is used for both the
     * length check and the uniqueness check, so "Oak!!" is tested as "Oak".
     */
    private static int renameNearestVillage(CommandSourceStack source, String rawName) {
        ServerLevel level = source.m_81372_();
        VillageData data = VillageData.get(level);
        VillageData.Village village = findNearestVillage(source, data);
        if (village == null) {
            source.m_81352_(Component.m_237113_("No village found within " + COMMAND_SEARCH_RADIUS + " blocks."));
            return 0;
        }

        String cleaned = cleanVillageName(rawName);
        // Length is counted after filtering and trimming. For example, "@@ab!" cleans to "ab" and
        // is rejected, while "a-b" passes with three kept characters.
        if (cleaned.length() < 3) {
            source.m_81352_(Component.m_237113_("Village name must be at least 3 valid characters."));
            return 0;
        }
        if (data.villageNameExists(cleaned, village)) {
            source.m_81352_(Component.m_237113_("A village with that name already exists."));
            return 0;
        }

        String oldName = village.name;
        data.renameVillage(village, cleaned);
        source.m_288197_(() -> Component.m_237113_(oldName + " is now known as " + cleaned), true);
        return 1;
    }

    /**
     * Debug command that gives the nearest village a random tax rate, then runs the daily
     * happiness step at once so the new mood and status appear in the same message.
     */
    private static int mayorRandomTax(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        VillageData data = VillageData.get(level);
        VillageData.Village village = findNearestVillage(source, data);
        if (village == null) {
            source.m_81352_(Component.m_237113_("No village found within " + COMMAND_SEARCH_RADIUS + " blocks."));
            return 0;
        }
        // Runs only for a village that has a mayor; an empty mayor id means there is none.
        if (village.mayorVillagerId.isEmpty()) {
            source.m_81352_(Component.m_237113_(village.name + " has no mayor."));
            return 0;
        }

        int oldTax = village.taxRate;
        // nextInt(101) yields 0 through 100 inclusive, covering every whole percentage.
        int newTax = new Random().nextInt(101);
        data.setTaxRate(village, newTax);

        // Apply happiness update immediately
        VillagePopulationManager.processDailyHappiness(data, village);

        // village.mood and getStatus() are read after processDailyHappiness, so they already
        // reflect the new tax; oldTax was saved before setTaxRate so the message can show both
        // values.
        source.m_288197_(() -> Component.m_237113_(
                "[DEBUG] " + village.name
                        + " | Tax: " + oldTax + "% → " + newTax + "%"
                        + " | Happiness: " + village.mood + "/250"
                        + " | Status: " + village.getStatus()
        ), true);
        return 1;
    }

    /**
     * Sets the relation between two named nations, then runs the war or peace hooks on every
     * ServerLevel the server returns, while the relation itself is stored once in this level's
     * NationData.
     */
    private static int setRelation(CommandSourceStack source,
                                   String nation1Name, String nation2Name, String relationStr) {
        ServerLevel level = source.m_81372_();
        NationData nd = NationData.get(level);

        NationData.Nation n1 = findNationByName(nd, nation1Name);
        NationData.Nation n2 = findNationByName(nd, nation2Name);

        if (n1 == null) { source.m_81352_(Component.m_237113_("Nation not found: " + nation1Name)); return 0; }
        if (n2 == null) { source.m_81352_(Component.m_237113_("Nation not found: " + nation2Name)); return 0; }

        NationRelation relation;
        try {
            // Upper-casing lets input such as "at_war" or "Cold_War" match the enum constants. Any
            // other text makes valueOf throw IllegalArgumentException, which is reported along
            // with the accepted values.
            relation = NationRelation.valueOf(relationStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            source.m_81352_(Component.m_237113_("Invalid relation. Valid values: TRADING, MILITARY_ALLY, NEUTRAL, COLD_WAR, AT_WAR"));
            return 0;
        }

        // The relation is written once, keyed by both nation ids, before either hook loop runs.
        nd.setRelation(n1.id, n2.id, relation);

        // Only AT_WAR runs the guard war hook. Every other relation, COLD_WAR included, is handled
        // as peace and runs both the BattleManager and GolemManager peace hooks on every level.
        if (relation == NationRelation.AT_WAR) {
            for (ServerLevel warLevel : source.m_81377_().m_129785_()) {
                NationGuardEntity.onWarDeclared(warLevel, n1.id, n2.id);
            }
        } else {
            for (ServerLevel peaceLevel : source.m_81377_().m_129785_()) {
                BattleManager.onPeaceDeclared(peaceLevel, n1.id, n2.id);
                GolemManager.onPeaceDeclared(peaceLevel, n1.id, n2.id);
            }
        }

        source.m_288197_(() -> Component.m_237113_(
                n1.name + " ↔ " + n2.name + " is now " + relation.name()
        ), true);
        return 1;
    }

    /**
     * Prints each recorded relation by walking every nation's relation map and keeping an entry
     * only from the side whose name sorts first. It always returns 1, even when nothing was
     * printed.
     */
    private static int listRelations(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        NationData nd = NationData.get(level);
        source.m_288197_(() -> Component.m_237113_("── All Relations ──"), false);

        boolean any = false;
        for (NationData.Nation nation : nd.getAllNations()) {
            // Maps each other nation's id to the recorded NationRelation; the loop uses the key
            // for lookup and the value for display.
            var rels = nd.getRelationsFor(nation.id);
            for (var entry : rels.entrySet()) {
                NationData.Nation other = nd.getNationById(entry.getKey());
                // Entries whose id resolves to no nation are skipped here, unlike the per-nation
                // listings, which print the raw id instead.
                if (other == null) continue;
                // String.compareTo is case-sensitive and orders by char code, so "Zed" sorts
                // before "alba". A pair is shown when it appears in the map of the nation whose
                // name sorts lower, so a pair recorded on both sides is printed once.
                if (nation.name.compareTo(other.name) < 0) {
                    source.m_288197_(() -> Component.m_237113_(
                            "  " + nation.name + " ↔ " + other.name + ": " + entry.getValue().name()
                    ), false);
                    any = true;
                }
            }
        }

        if (!any) {
            source.m_288197_(() -> Component.m_237113_("No relations recorded yet."), false);
        }
        return 1;
    }

    /**
     * Lists one nation's relations. Ids that no longer match a nation fall back to the raw id, so
     * such entries still appear.
     */
    private static int listRelationsForNation(CommandSourceStack source, String nationName) {
        ServerLevel level = source.m_81372_();
        NationData nd = NationData.get(level);
        NationData.Nation nation = findNationByName(nd, nationName);

        if (nation == null) {
            source.m_81352_(Component.m_237113_("Nation not found: " + nationName));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("── Relations for " + nation.name + " ──"), false);
        var rels = nd.getRelationsFor(nation.id);
        if (rels.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("  No relations recorded."), false);
        } else {
            for (var entry : rels.entrySet()) {
                NationData.Nation other = nd.getNationById(entry.getKey());
                String otherName = other != null ? other.name : entry.getKey();
                source.m_288197_(() -> Component.m_237113_(
                        "  " + otherName + ": " + entry.getValue().name()
                ), false);
            }
        }
        return 1;
    }

    /**
     * Finds a village by display name and assigns it to the named nation, creating a nation around
     * that village when no nation of that name exists. Both stores are updated: NationData
     * membership and the village's own nationId.
     */
    private static int assignVillageToNation(CommandSourceStack source,
                                             String villageName, String nationName) {
        ServerLevel level = source.m_81372_();
        VillageData vd = VillageData.get(level);
        NationData nd = NationData.get(level);

        // Unlike findVillageByName, this compares only against the underscore-to-space form; the
        // first village in iteration order whose name matches case-insensitively is chosen.
        VillageData.Village village = vd.getVillages().stream()
                .filter(v -> v.name.equalsIgnoreCase(toDisplayName(villageName)))
                .findFirst().orElse(null);
        if (village == null) {
            source.m_81352_(Component.m_237113_("Village not found: " + villageName));
            return 0;
        }

        NationData.Nation nation = findNationByName(nd, nationName);
        if (nation == null) {
            // The new nation is built from the village id and then given the name exactly as
            // typed, so a name entered with underscores keeps them.
            nation = nd.createNation(village.id);
            nation.name = nationName;
            nd.m_77762_();
        }

        // Copied into final locals because nation may be reassigned above, so the variable itself
        // cannot be captured by the feedback lambda.
        final String finalNationId = nation.id;
        final String finalNationName = nation.name;

        nd.assignVillageToNation(village.id, finalNationId);
        vd.setNationId(village, finalNationId);

        source.m_288197_(() -> Component.m_237113_(
                village.name + " assigned to " + finalNationName
        ), true);
        return 1;
    }

    /**
     * Prints one line per nation with its member count, capital id and current order; the result
     * is 0 when no nations exist and 1 otherwise.
     */
    private static int listNations(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        NationData nd = NationData.get(level);
        source.m_288197_(() -> Component.m_237113_("── Nations ──"), false);

        // Returns before the loop, leaving only the header and this notice.
        if (nd.getAllNations().isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No nations exist yet."), false);
            return 0;
        }

        for (NationData.Nation nation : nd.getAllNations()) {
            source.m_288197_(() -> Component.m_237113_(
                    "  " + nation.name
                            + " | Villages: " + nation.memberVillageIds.size()
                            + " | Capital: " + nation.capitalVillageId
                            + " | Order: " + nation.order.name()
            ), false);
        }
        return 1;
    }

    /**
     * Shows a nation's id, capital, order, king, members and relations. Member ids missing from
     * VillageData are printed as the raw id.
     */
    private static int showNationInfo(CommandSourceStack source, String nationName) {
        ServerLevel level = source.m_81372_();
        NationData nd = NationData.get(level);
        VillageData vd = VillageData.get(level);

        NationData.Nation nation = findNationByName(nd, nationName);
        if (nation == null) {
            source.m_81352_(Component.m_237113_("Nation not found: " + nationName));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("── Nation: " + nation.name + " ──"), false);
        source.m_288197_(() -> Component.m_237113_("ID:      " + nation.id), false);
        source.m_288197_(() -> Component.m_237113_("Capital: " + nation.capitalVillageId), false);
        source.m_288197_(() -> Component.m_237113_("Order:   " + nation.order.name()), false);
        // A player king takes precedence: the villager king is shown only when the player UUID is
        // empty, and "None" only when both are empty.
        source.m_288197_(() -> Component.m_237113_("King:    " + (nation.kingPlayerUuid.isEmpty()
                ? (nation.kingVillagerUuid.isEmpty() ? "None" : "Villager " + nation.kingVillagerUuid)
                : "Player " + nation.kingPlayerUuid)), false);
        source.m_288197_(() -> Component.m_237113_("Villages:"), false);

        // Members are listed in the nation's own order of ids, with the capital marked.
        for (String vid : nation.memberVillageIds) {
            VillageData.Village v = vd.getVillageById(vid);
            String vName = v != null ? v.name : vid;
            boolean isCapital = nation.isCapital(vid);
            source.m_288197_(() -> Component.m_237113_(
                    "  - " + vName + (isCapital ? " [CAPITAL]" : "")
            ), false);
        }

        source.m_288197_(() -> Component.m_237113_("Relations:"), false);
        var rels = nd.getRelationsFor(nation.id);
        if (rels.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("  None recorded."), false);
        } else {
            for (var entry : rels.entrySet()) {
                NationData.Nation other = nd.getNationById(entry.getKey());
                String otherName = other != null ? other.name : entry.getKey();
                source.m_288197_(() -> Component.m_237113_(
                        "  " + otherName + ": " + entry.getValue().name()
                ), false);
            }
        }
        return 1;
    }

    /**
     * Promotes one random guard of the nearest village to general. It refuses when a living
     * general already exists or when fewer than four living guards of that village are found.
     */
    private static int promoteGuard(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        VillageData data = VillageData.get(level);
        VillageData.Village village = findNearestVillage(source, data);
        if (village == null) {
            source.m_81352_(Component.m_237113_("No village found within " + COMMAND_SEARCH_RADIUS + " blocks."));
            return 0;
        }
        // The general check comes first, so a village with a living general is refused even when
        // it has enough guards.
        if (GeneralManager.hasLivingGeneral(level, village)) {
            source.m_81352_(Component.m_237113_(village.name + " already has a living general."));
            return 0;
        }
        // The homeland box around the bell is enlarged by 64 blocks before the search, so guards
        // standing just outside it still count.
        AABB area = VillageHomeland.createArea(level, village.bellPos).m_82400_(64.0);
        List<NationGuardEntity> guards = level.m_6443_(
                NationGuardEntity.class,
                area,
                g -> g.m_6084_() && g.getGuardVillageId().equals(village.id)
        );
        if (guards.isEmpty()) {
            source.m_81352_(Component.m_237113_(village.name + " has no guards to promote."));
            return 0;
        }
        // The empty check above only gives a clearer message; one to three guards fail here, so
        // four is the smallest pool that allows a promotion.
        if (guards.size() < 4) {
            source.m_81352_(Component.m_237113_(village.name + " needs at least 4 guards before one can be promoted to general."));
            return 0;
        }

        // Picks an index from 0 to size-1 using the level's own random source.
        NationGuardEntity chosen = guards.get(level.m_213780_().m_188503_(guards.size()));
        GeneralManager.promoteGuardToGeneral(level, data, village, chosen);
        // The name is read from the guard's persistent data; an empty result gives the fallback "A
        // guard" in the message.
        String generalName = chosen.getPersistentData().m_128461_("NationModVillagerName");
        source.m_288197_(() -> Component.m_237113_(
                (generalName.isEmpty() ? "A guard" : generalName) + " has been promoted to General of " + village.name + "."
        ), true);
        return 1;
    }

    /**
     * Turns one random eligible villager of the nearest village into a guard after checking the
     * guard cap, then unrest, then the emerald cost; the first check that fails ends the command.
     */
    private static int recruitGuard(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        VillageData data = VillageData.get(level);
        NationData nd = NationData.get(level);
        VillageData.Village village = findNearestVillage(source, data);
        if (village == null) {
            source.m_81352_(Component.m_237113_("No village found within " + COMMAND_SEARCH_RADIUS + " blocks."));
            return 0;
        }

        int currentGuards = GuardManager.countKnownGuards(level, village);
        // Multiplying before dividing keeps precision, and MIN_GUARDS sets a floor for small
        // villages. For example, with a 20 percent limit, 37 villagers give 740 / 100 = 7, while 3
        // villagers give 0 and fall back to the floor.
        int cap = Math.max(GuardManager.MIN_GUARDS, (village.population * GuardManager.MAX_GUARD_PCT) / 100);
        if (currentGuards >= cap) {
            source.m_81352_(Component.m_237113_(village.name + " is at its guard cap (" + currentGuards + "/" + cap + ")."));
            return 0;
        }
        // The message reports unrest out of 5; only values below 2 let recruitment go ahead.
        if (village.unrestScore >= 2) {
            source.m_81352_(Component.m_237113_(village.name + " cannot recruit while unrest is " + village.unrestScore + "/5 (must be below 2/5)."));
            return 0;
        }
        // Checked after the cap and unrest, so the emerald message appears only for a village
        // otherwise allowed to recruit.
        if (!GuardManager.canAffordRecruitment(village)) {
            source.m_81352_(Component.m_237113_(village.name + " needs 2 emeralds in village storage to recruit a guard."));
            return 0;
        }

        // Candidates come from the homeland area as it is, without the enlargement the guard
        // searches use.
        AABB area = VillageHomeland.createArea(level, village.bellPos);
        // Excludes guard entities, villagers of other villages, the mayor, the current general
        // (compared by UUID string) and villagers already flagged as guards, so recruiting never
        // takes one of the village's leaders.
        List<Villager> candidates = level.m_6443_(
                Villager.class,
                area,
                v -> v.m_6084_()
                        && !(v instanceof NationGuardEntity)
                        && v.getPersistentData().m_128461_("NationModHomeVillageId").equals(village.id)
                        && !v.getPersistentData().m_128471_("NationModIsMayor")
                        && !v.m_20148_().toString().equals(village.generalVillagerId)
                        && !v.getPersistentData().m_128471_("NationModIsGuard")
        );

        if (candidates.isEmpty()) {
            source.m_81352_(Component.m_237113_("No recruitable villagers found in " + village.name + "."));
            return 0;
        }

        Villager chosen = candidates.get(level.m_213780_().m_188503_(candidates.size()));
        // The name is set before recruitAsGuard so the success message has one even for a villager
        // that had none.
        String recruitName = VillagePopulationManager.ensureVillagerHasVisibleName(chosen);
        // A false return is reported only as a generic failure; the chosen villager has already
        // been given a visible name by then.
        boolean recruited = GuardManager.recruitAsGuard(level, data, nd, village, chosen);
        if (!recruited) {
            source.m_81352_(Component.m_237113_("Guard recruitment failed."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(
                recruitName + " has been recruited as a guard for " + village.name + "."
        ), true);
        return 1;
    }


    /**
     * Recruits the nearest unrecruited iron golem into the nearest village. It uses the same
     * unrest threshold as guard recruitment but has no cap and no emerald cost.
     */
    private static int recruitGolem(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        VillageData.Village village = findNearestVillage(source, VillageData.get(level));
        if (village == null) {
            source.m_81352_(Component.m_237113_("No village found within " + COMMAND_SEARCH_RADIUS + " blocks."));
            return 0;
        }
        // Same threshold as recruitGuard: unrest of 2 or more blocks recruitment.
        if (village.unrestScore >= 2) {
            source.m_81352_(Component.m_237113_(village.name + " cannot recruit units while unrest is " + village.unrestScore + "/5."));
            return 0;
        }

        IronGolem golem = GolemManager.recruitNearestGolem(level, village);
        if (golem == null) {
            source.m_81352_(Component.m_237113_("No unrecruited iron golem found near " + village.name + "."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(
                "Iron golem recruited into " + village.name + " artillery."
        ), true);
        return 1;
    }

    /**
     * Orders the recruited golems of the village nearest the sender against a named village,
     * either as an attack or as an untimed bombardment. The number of golems that took the order
     * becomes the command result.
     */
    private static int orderGolems(CommandSourceStack source, String targetName, boolean attack) {
        ServerLevel level = source.m_81372_();
        VillageData vdata = VillageData.get(level);
        NationData nd = NationData.get(level);

        VillageData.Village sourceVillage = findNearestVillage(source, vdata);
        VillageData.Village targetVillage = findVillageByName(vdata, targetName);
        // Both lookups share one message, so the sender is not told which of the two was missing.
        if (sourceVillage == null || targetVillage == null) {
            source.m_81352_(Component.m_237113_("Source or target village not found."));
            return 0;
        }
        // Compares ids, which catches the case where the village nearest the sender is also the
        // named target.
        if (sourceVillage.id.equals(targetVillage.id)) {
            source.m_81352_(Component.m_237113_("A village cannot attack itself."));
            return 0;
        }
        // When canVillageInitiateAttack fails, golem orders from this village are refused; the
        // nation name falls back to "This nation" when the id resolves to no nation.
        if (!GeneralManager.canVillageInitiateAttack(nd, sourceVillage)) {
            NationData.Nation nation = nd.getNationById(sourceVillage.nationId);
            String nationName = nation == null ? "This nation" : nation.name;
            source.m_81352_(Component.m_237113_(nationName + " is under a DEFENSIVE capital order."));
            return 0;
        }
        // Any relation other than AT_WAR stops the order.
        if (nd.getRelation(sourceVillage.nationId, targetVillage.nationId) != NationRelation.AT_WAR) {
            source.m_81352_(Component.m_237113_("The two nations must be AT_WAR."));
            return 0;
        }

        // Both calls return how many golems took the order; 0 is reported as the village having no
        // recruited golems.
        int ordered = attack
                ? GolemManager.orderAttack(level, sourceVillage, targetVillage)
                : GolemManager.orderBombardment(level, sourceVillage, targetVillage);
        if (ordered == 0) {
            source.m_81352_(Component.m_237113_(sourceVillage.name + " has no recruited iron golems."));
            return 0;
        }

        String action = attack ? "attack " : "bombard ";
        source.m_288197_(() -> Component.m_237113_(
                ordered + " iron golem(s) from " + sourceVillage.name + " ordered to " + action + targetVillage.name + "."
        ), true);
        return ordered;
    }


    /**
     * Timed bombardment in which both villages are named. durationTicks is already at least 1
     * because its argument node is declared with integer(1).
     */
    private static int orderTimedBombardment(CommandSourceStack source,
                                             String sourceVillageName,
                                             String targetVillageName,
                                             int durationTicks) {
        ServerLevel level = source.m_81372_();
        VillageData vdata = VillageData.get(level);
        NationData nd = NationData.get(level);

        // Both names are resolved with findVillageByName, so the raw name, the underscore-to-space
        // form and the village's own underscore form all match.
        VillageData.Village sourceVillage = findVillageByName(vdata, sourceVillageName);
        VillageData.Village targetVillage = findVillageByName(vdata, targetVillageName);
        if (sourceVillage == null) {
            source.m_81352_(Component.m_237113_("Bombing village not found: " + sourceVillageName));
            return 0;
        }
        if (targetVillage == null) {
            source.m_81352_(Component.m_237113_("Bombed village not found: " + targetVillageName));
            return 0;
        }
        if (sourceVillage.id.equals(targetVillage.id)) {
            source.m_81352_(Component.m_237113_("A village cannot bombard itself."));
            return 0;
        }
        // Nation checks run before the relation lookup, so getRelation is only asked about two
        // nations that are present and distinct.
        if (sourceVillage.nationId.isEmpty() || targetVillage.nationId.isEmpty()) {
            source.m_81352_(Component.m_237113_("Both villages must belong to nations."));
            return 0;
        }
        if (sourceVillage.nationId.equals(targetVillage.nationId)) {
            source.m_81352_(Component.m_237113_("Villages in the same nation cannot bombard each other."));
            return 0;
        }
        if (!GeneralManager.canVillageInitiateAttack(nd, sourceVillage)) {
            NationData.Nation nation = nd.getNationById(sourceVillage.nationId);
            String nationName = nation == null ? "This nation" : nation.name;
            source.m_81352_(Component.m_237113_(nationName + " is under a DEFENSIVE capital order."));
            return 0;
        }
        NationRelation relation = nd.getRelation(sourceVillage.nationId, targetVillage.nationId);
        // The ally case is tested separately only to give a specific message; the AT_WAR check
        // below would refuse it anyway.
        if (relation == NationRelation.MILITARY_ALLY) {
            source.m_81352_(Component.m_237113_("Allied nations cannot bombard each other."));
            return 0;
        }
        if (relation != NationRelation.AT_WAR) {
            source.m_81352_(Component.m_237113_("Bombardment requires the two nations to be AT_WAR."));
            return 0;
        }

        // The overload with the duration argument; its result is the number of golems that took
        // the order, which also becomes the command result.
        int ordered = GolemManager.orderBombardment(level, sourceVillage, targetVillage, durationTicks);
        if (ordered == 0) {
            source.m_81352_(Component.m_237113_(sourceVillage.name + " has no loaded recruited iron golems."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(
                ordered + " iron golem(s) from " + sourceVillage.name + " bombarding "
                        + targetVillage.name + " for " + durationTicks + " ticks."
        ), true);
        return ordered;
    }

    /**
     * Sets a nation's capital order. The attack and bombardment handlers refuse with a DEFENSIVE
     * capital order message whenever canVillageInitiateAttack fails.
     */
    private static int setNationOrder(CommandSourceStack source, String nationName, boolean offensive) {
        ServerLevel level = source.m_81372_();
        NationData nd = NationData.get(level);
        NationData.Nation nation = findNationByName(nd, nationName);
        if (nation == null) {
            source.m_81352_(Component.m_237113_("Nation not found: " + nationName));
            return 0;
        }

        // offensive depends on which literal was typed: the "offensive" branch passes true and the
        // "defensive" branch passes false.
        CapitalOrderType order = offensive ? CapitalOrderType.OFFENSIVE : CapitalOrderType.DEFENSIVE;
        // The field is assigned directly rather than through a NationData method, and
        // nd.m_77762_() follows it, the same pairing used when assign creates a nation.
        nation.order = order;
        nd.m_77762_();
        String orderLabel = offensive ? "OFFENSIVE" : "DEFENSIVE";

        source.m_288197_(() -> Component.m_237113_(
                nation.name + " order set to " + orderLabel + "."
        ), true);
        return 1;
    }

    /**
     * Sends every living guard of a named village toward a target chosen by
     * GeneralManager.findMarchTarget. Each guard is set to RALLYING with the target id and its
     * home-return flag cleared, and the village's general order becomes MARCH.
     */
    private static int orderAttack(CommandSourceStack source, String villageName) {
        ServerLevel level = source.m_81372_();
        VillageData vdata = VillageData.get(level);
        NationData nd = NationData.get(level);

        VillageData.Village village = vdata.getVillages().stream()
                .filter(v -> v.name.equalsIgnoreCase(toDisplayName(villageName)))
                .findFirst().orElse(null);
        if (village == null) {
            source.m_81352_(Component.m_237113_("Village not found: " + villageName));
            return 0;
        }
        // A village with an empty nationId stops here, before any nation lookup.
        if (village.nationId.isEmpty()) {
            source.m_81352_(Component.m_237113_(village.name + " has no nation."));
            return 0;
        }
        NationData.Nation nation = nd.getNationById(village.nationId);
        if (!GeneralManager.canVillageInitiateAttack(nd, village)) {
            String nationName = nation == null ? "This nation" : nation.name;
            source.m_81352_(Component.m_237113_(nationName + " is under a DEFENSIVE capital order. Set the nation to OFFENSIVE before ordering attacks."));
            return 0;
        }

        // A null result ends the command with a message naming AT_WAR as the condition for having
        // a target.
        VillageData.Village target = GeneralManager.findMarchTarget(level, vdata, nd, village);
        if (target == null) {
            source.m_81352_(Component.m_237113_("No enemy village to march toward (nation must be AT_WAR)."));
            return 0;
        }

        // Same enlarged homeland search as promoteGuard, so only guards near home are rallied.
        AABB area = VillageHomeland.createArea(level, village.bellPos).m_82400_(64.0);
        List<NationGuardEntity> guards = level.m_6443_(
                NationGuardEntity.class, area,
                g -> g.m_6084_() && village.id.equals(g.getGuardVillageId()));

        for (NationGuardEntity guard : guards) {
            guard.setMarchState("RALLYING");
            guard.setMarchTargetVillageId(target.id);
            guard.setReturningHome(false);
        }
        // The order is stored as a plain string; stopattack and retreat set it back to DEFENSIVE.
        vdata.setGeneralOrder(village, "MARCH");

        // The count may be 0, and the command still returns 1 with the MARCH order already set.
        source.m_288197_(() -> Component.m_237113_(
                guards.size() + " guards from " + village.name + " rallying to march on " + target.name + "."
        ), true);
        return 1;
    }

    /**
     * Recalls only the living guards of a named village that are marching or holding, and sends
     * them home with their march target cleared.
     */
    private static int orderStopAttack(CommandSourceStack source, String villageName) {
        ServerLevel level = source.m_81372_();
        VillageData vdata = VillageData.get(level);

        VillageData.Village village = vdata.getVillages().stream()
                .filter(v -> v.name.equalsIgnoreCase(toDisplayName(villageName)))
                .findFirst().orElse(null);
        if (village == null) { source.m_81352_(Component.m_237113_("Village not found: " + villageName)); return 0; }

        // Built from the bell rather than the homeland area: a box 512 blocks each way
        // horizontally and 128 vertically (1024 by 256 by 1024), so guards far along a march are
        // still found.
        AABB area = new AABB(
                village.bellPos.m_123341_() - 512, village.bellPos.m_123342_() - 128, village.bellPos.m_123343_() - 512,
                village.bellPos.m_123341_() + 512, village.bellPos.m_123342_() + 128, village.bellPos.m_123343_() + 512);
        List<NationGuardEntity> guards = level.m_6443_(
                NationGuardEntity.class, area,
                g -> g.m_6084_() && village.id.equals(g.getGuardVillageId())
                        && (g.isMarching() || g.isHolding()));

        for (NationGuardEntity guard : guards) {
            guard.setMarchState("IDLE");
            guard.setMarchTargetVillageId("");
            guard.m_6710_(null);
            guard.setReturningHome(true);
        }
        // Resets the village's order to DEFENSIVE even when no guard was found.
        vdata.setGeneralOrder(village, "DEFENSIVE");

        source.m_288197_(() -> Component.m_237113_(
                guards.size() + " guards from " + village.name + " ordered to stop attack and return home."
        ), true);
        return 1;
    }
    /**
     * Like stopattack, but it affects every living guard of the village within reach, whatever its
     * march state.
     */
    private static int orderRetreat(CommandSourceStack source, String villageName) {
        ServerLevel level = source.m_81372_();
        VillageData vdata = VillageData.get(level);

        VillageData.Village village = vdata.getVillages().stream()
                .filter(v -> v.name.equalsIgnoreCase(toDisplayName(villageName)))
                .findFirst().orElse(null);
        if (village == null) {
            source.m_81352_(Component.m_237113_("Village not found: " + villageName));
            return 0;
        }

        // The homeland enlarged by 256 blocks, a wider reach than the 64 used for rallying.
        AABB area = VillageHomeland.createArea(level, village.bellPos).m_82400_(256.0);
        List<NationGuardEntity> guards = level.m_6443_(
                NationGuardEntity.class, area,
                g -> g.m_6084_() && village.id.equals(g.getGuardVillageId()));

        for (NationGuardEntity guard : guards) {
            guard.setMarchState("IDLE");
            guard.setMarchTargetVillageId("");
            guard.setReturningHome(true);
            guard.m_6710_(null);
        }
        vdata.setGeneralOrder(village, "DEFENSIVE");
        source.m_288197_(() -> Component.m_237113_(guards.size() + " guards from " + village.name + " ordered to retreat."), true);
        return 1;
    }

    /**
     * Makes an online player king of a named nation; the player is resolved by name through the
     * server's player list, so offline players cannot be crowned.
     */
    private static int setKing(CommandSourceStack source, String nationName, String playerName) {
        ServerLevel level = source.m_81372_();
        NationData nd = NationData.get(level);
        NationData.Nation nation = findNationByName(nd, nationName);
        if (nation == null) { source.m_81352_(Component.m_237113_("Nation not found: " + nationName)); return 0; }
        // A null result means no online player matched the given name.
        ServerPlayer target = level.m_7654_().m_6846_().m_11255_(playerName);
        if (target == null) { source.m_81352_(Component.m_237113_(playerName + " is not online. Player must be online to be crowned.")); return 0; }
        KingManager.setPlayerKing(level, nd, nation.id, target);
        source.m_288197_(() -> Component.m_237113_(playerName + " is now King of " + nation.name + "."), true);
        return 1;
    }

    /**
     * Makes a village mayor the nation's king. The text must be a valid UUID that belongs to the
     * mayor of a village in that same nation.
     */
    private static int setVillagerKing(CommandSourceStack source, String nationName, String mayorUuidText) {
        ServerLevel level = source.m_81372_();
        NationData nd = NationData.get(level);
        VillageData vdata = VillageData.get(level);
        NationData.Nation nation = findNationByName(nd, nationName);
        if (nation == null) { source.m_81352_(Component.m_237113_("Nation not found: " + nationName)); return 0; }
        String mayorUuid;
        try {
            // Parsing and re-printing rejects malformed text and produces UUID.toString's
            // lowercase, hyphenated form before the mayor lookup.
            mayorUuid = UUID.fromString(mayorUuidText).toString();
        } catch (IllegalArgumentException ex) {
            source.m_81352_(Component.m_237113_("Invalid villager UUID: " + mayorUuidText)); return 0;
        }
        // The lookup uses the normalized string, so it matches only if the stored mayor id is in
        // that same form.
        VillageData.Village mayorVillage = vdata.getVillageByMayorId(mayorUuid);
        if (mayorVillage == null) { source.m_81352_(Component.m_237113_("That villager UUID is not the mayor of a known village.")); return 0; }
        // A mayor whose village belongs to another nation is refused, and the message names both.
        if (!nation.id.equals(mayorVillage.nationId)) { source.m_81352_(Component.m_237113_("That mayor belongs to " + mayorVillage.name + ", not " + nation.name + ".")); return 0; }
        KingManager.setVillagerKing(level, nd, nation.id, mayorUuid);
        source.m_288197_(() -> Component.m_237113_("Mayor " + mayorUuid + " is now King of " + nation.name + "."), true);
        return 1;
    }

    /**
     * Turns typed underscores back into spaces, because word() arguments cannot hold spaces; for
     * example, "Oak_Hill" becomes "Oak Hill". A name that really contains underscores is converted
     * too, which is why the name finders also try the raw text.
     */
    private static String toDisplayName(String cmdName) {
        return cmdName.replace('_', ' ');
    }

    /**
     * The reverse direction: "Oak Hill" becomes "Oak_Hill", the form listVillages shows for
     * typing.
     */
    private static String toCommandName(String displayName) {
        return displayName.replace(' ', '_');
    }

    /**
     * Picks the village in the source's dimension whose bell is horizontally closest to the
     * source, ignoring height, within COMMAND_SEARCH_RADIUS; returns null when no village
     * qualifies.
     */
    private static VillageData.Village findNearestVillage(CommandSourceStack source, VillageData data) {
        ServerLevel level = source.m_81372_();
        BlockPos sourcePos = BlockPos.m_274561_(
                source.m_81371_().f_82479_,
                source.m_81371_().f_82480_,
                source.m_81371_().f_82481_
        );
        String dimension = level.m_46472_().m_135782_().toString();
        // Long arithmetic keeps the squared offsets of distant bells from overflowing int; the
        // limit here is 128 * 128 = 16384.
        long maxDistSq = (long) COMMAND_SEARCH_RADIUS * COMMAND_SEARCH_RADIUS;
        VillageData.Village nearest = null;
        long nearestDistSq = Long.MAX_VALUE;

        for (VillageData.Village village : data.getVillages()) {
            if (!village.dimension.equals(dimension)) continue;
            long dx = village.bellPos.m_123341_() - sourcePos.m_123341_();
            long dz = village.bellPos.m_123343_() - sourcePos.m_123343_();
            // Distance is circular, not per-axis: a bell at dx = 100, dz = 80 gives 10000 + 6400 =
            // 16400, just over 16384, so it is out of range even though both offsets are below
            // 128.
            long distSq = dx * dx + dz * dz;
            // The strict comparison keeps the first village seen when two are equally close.
            if (distSq <= maxDistSq && distSq < nearestDistSq) {
                nearest = village;
                nearestDistSq = distSq;
            }
        }
        return nearest;
    }

    /**
     * Tries three case-insensitive forms: the text as typed, the text with underscores turned into
     * spaces, and the village's name with spaces turned into underscores. The first village in
     * iteration order that matches any of them wins.
     */
    private static VillageData.Village findVillageByName(VillageData data, String name) {
        String displayName = toDisplayName(name);
        for (VillageData.Village village : data.getVillages()) {
            if (village.name.equalsIgnoreCase(name)
                    || village.name.equalsIgnoreCase(displayName)
                    || toCommandName(village.name).equalsIgnoreCase(name)) {
                return village;
            }
        }
        return null;
    }

    /**
     * The same three-way matching for nations; every handler that takes a nation name goes through
     * it, and the first match in iteration order wins.
     */
    private static NationData.Nation findNationByName(NationData nd, String name) {
        String displayName = toDisplayName(name);
        for (NationData.Nation nation : nd.getAllNations()) {
            if (nation.name.equalsIgnoreCase(name)
                    || nation.name.equalsIgnoreCase(displayName)
                    || toCommandName(nation.name).equalsIgnoreCase(name)) {
                return nation;
            }
        }
        return null;
    }

    /**
     * Keeps letters, digits, spaces, apostrophes and hyphens, drops everything else, and stops
     * once 32 characters are kept. For example, "  O'Brien's Keep!!" becomes "O'Brien's Keep".
     */
    private static String cleanVillageName(String raw) {
        StringBuilder cleaned = new StringBuilder();
        // The cap of 32 counts kept characters, including leading spaces, so those spaces use up
        // part of the limit and the trimmed result can be shorter than 32.
        for (int i = 0; i < raw.length() && cleaned.length() < 32; i++) {
            char c = raw.charAt(i);
            // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII ones.
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '\'' || c == '-') {
                cleaned.append(c);
            }
        }
        // Trimming happens last, so only outer spaces are removed; runs of spaces inside the name
        // are kept.
        return cleaned.toString().trim();
    }
}
