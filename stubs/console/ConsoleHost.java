// Stand-in for the Forge loader and a single-player game (not the game): starts the mod as Forge would,
// runs one world with one op player, and turns console lines into the player's actions.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.jalrivia.nationmod.NationsMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

public class ConsoleHost {
    static {
        // The loader's log shows INFO lines, such as the mod's start message.
        if (System.getProperty("log4j2.level") == null) System.setProperty("log4j2.level", "INFO");
    }

    private static boolean modStarted;
    public final PrintStream out;
    public final File worldDir;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public int permission = 4;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final EntityRenderDispatcher renderers;

    public ConsoleHost(File worldDir, PrintStream out) throws IOException {
        this.out = out;
        this.worldDir = worldDir;
        // The mod is constructed once per process, as Forge does.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        if (!modStarted) {
            modStarted = true;
            FMLJavaModLoadingContext.get().loadMod(NationsMod.class);
            modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
            modBus.post(new FMLClientSetupEvent());
        }
        EntityRenderersEvent.RegisterRenderers registry = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(registry);
        Minecraft mc = Minecraft.m_91087_();
        renderers = EntityRenderDispatcher.create(registry.getProviders(), mc.getEntityModels(), mc.m_91291_());
        modBus.post(new EntityRenderersEvent.AddLayers(renderers));

        server = new MinecraftServer(new File(worldDir, "data"), out);
        level = server.m_129783_();
        player = new ServerPlayer(server, level, new GameProfile(java.util.UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        player.m_6034_(0, 64, 0);
        mc.player = player;
        mc.m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        load();
        level.m_7967_(player);
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : System.getProperty("world", "world"));
        ConsoleHost host = new ConsoleHost(dir, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!host.run(line)) return;
        }
        host.save();
    }

    /** Runs one console line; false after quit. */
    public boolean run(String raw) throws IOException {
        String line = raw.trim();
        if (line.isEmpty()) return true;
        if (line.startsWith("/")) {
            command(line.substring(1));
            return true;
        }
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "tp" -> player.m_6034_(num(a[1]), num(a[2]), num(a[3]));
                case "place" -> place(a[1], pos(a, 2));
                case "break" -> breakBlock(pos(a, 1));
                case "spawn" -> spawn(a);
                case "use" -> MinecraftForge.EVENT_BUS.post(
                        new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, entity(a[1])));
                case "sneakuse" -> {
                    player.setShiftKeyDown(true);
                    MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos(a, 1)));
                    player.setShiftKeyDown(false);
                }
                case "hurt" -> ((LivingEntity) entity(a[1])).m_6469_(level.m_269111_().playerAttack(player), (float) num(a[2]));
                case "chat" -> chat(line.substring(4).trim());
                case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                case "tick" -> {
                    for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                        server.tick();
                        // The server closes a menu that is no longer valid, on both sides.
                        if (player.containerMenu != null && !player.containerMenu.m_6875_(player)) {
                            player.containerMenu = null;
                            Minecraft.m_91087_().m_91152_(null);
                        }
                        if (player.containerMenu != null) player.containerMenu.broadcastChanges();
                    }
                }
                case "entities" -> { for (Entity e : level.m_8583_()) out.println(describe(e)); }
                case "screen" -> { if (!Minecraft.m_91087_().renderScreen(out, 0, 0)) out.println("no screen open"); }
                case "press" -> screenAction(s -> s.pressButton(line.substring(6).trim()), "no active button " + line.substring(6).trim());
                case "click" -> screenAction(s -> {
                    Minecraft.m_91087_().mouseX = num(a[1]);
                    Minecraft.m_91087_().mouseY = num(a[2]);
                    return s.m_6375_(num(a[1]), num(a[2]), 0) | s.m_6348_(num(a[1]), num(a[2]), 0);
                }, null);
                case "scroll" -> screenAction(s -> s.m_6050_(Minecraft.m_91087_().mouseX, Minecraft.m_91087_().mouseY, num(a[1])), null);
                case "slot" -> {
                    if (player.containerMenu == null) out.println("no menu open");
                    else player.containerMenu.shiftClick(player, Integer.parseInt(a[1]));
                }
                case "close" -> screenAction(s -> { s.m_7379_(); return true; }, null);
                case "render" -> { for (Entity e : level.m_8583_()) if (e != player) renderers.render(e, out); }
                case "save" -> save();
                case "quit" -> { save(); return false; }
                default -> out.println("[error] Unknown line: " + line);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            out.println("[error] Bad arguments: " + line);
        }
        return true;
    }

    private interface ScreenAction { boolean apply(net.minecraft.client.gui.screens.Screen s); }

    private void screenAction(ScreenAction action, String failure) {
        net.minecraft.client.gui.screens.Screen s = Minecraft.m_91087_().screen;
        if (s == null) out.println("no screen open");
        else if (!action.apply(s) && failure != null) out.println(failure);
    }

    public void command(String input) {
        CommandSourceStack source = new CommandSourceStack(out::println, player.m_20182_(), level, permission, player, server);
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            out.println("[error] " + e.getMessage());
        }
    }

    private void place(String name, BlockPos pos) {
        Block block = Blocks.byName(name);
        if (block == null || block == Blocks.f_50016_) { out.println("[error] Unknown block: " + name); return; }
        BlockState old = level.m_8055_(pos);
        level.m_46597_(pos, block.m_49966_());
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, block.m_49966_(), player))) {
            level.m_46597_(pos, old);
        }
    }

    private void breakBlock(BlockPos pos) {
        if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos)))) {
            level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
    }

    private void spawn(String[] a) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[1]));
        Entity e = type == null ? null : type.m_20615_(level);
        if (e == null) { out.println("[error] Unknown entity type: " + a[1]); return; }
        e.m_6034_(num(a[2]), num(a[3]), num(a[4]));
        if (e instanceof Villager v && a.length > 5) {
            VillagerProfession p = VillagerProfession.byName(a[5]);
            if (p == null) { out.println("[error] Unknown profession: " + a[5]); return; }
            v.m_34375_(new VillagerData(p, a.length > 6 ? Integer.parseInt(a[6]) : 1));
        }
        if (e instanceof Mob m) m.m_6518_(level, new DifficultyInstance(), MobSpawnType.COMMAND, null, null);
        if (level.m_7967_(e)) out.println("spawned " + a[1] + " id " + e.m_19879_());
    }

    private void chat(String text) {
        Component message = Component.m_237113_("<" + player.m_36316_().getName() + "> " + text);
        if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, text))) {
            out.println("[chat] " + message.getString());
        }
    }

    private void give(String id, int count) {
        Item item = Items.byId(id);
        if (item == null || item == Items.AIR) { out.println("[error] Unknown item: " + id); return; }
        player.m_150109_().add(new ItemStack(item, count));
        out.println("gave " + count + " " + item);
    }

    private String describe(Entity e) {
        String head = "", health = "", target = "";
        if (e instanceof LivingEntity l) {
            head = " head=" + l.m_6844_(EquipmentSlot.HEAD).m_41720_();
            health = String.format(" health=%.1f", l.m_21223_());
        }
        if (e instanceof Mob m && m.m_5448_() != null) target = " target=" + m.m_5448_().m_19879_();
        String name = e.m_7770_() == null ? "" : " name=\"" + e.m_7770_().getString() + "\"";
        String job = e instanceof Villager v ? " job=" + v.m_7141_().m_35571_() + "/" + v.m_7141_().m_35576_() : "";
        return e.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.getType()) + " " + e.m_20148_() + name
                + String.format(" at %.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_()) + health + head + job + target;
    }

    private Entity entity(String id) {
        Entity e = level.getEntityById(Integer.parseInt(id));
        if (e == null) throw new NumberFormatException("no entity " + id);
        return e;
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    /** Writes blocks, entities (but the player) and the time to level.dat, and the SavedData to data/. */
    public void save() throws IOException {
        worldDir.mkdirs();
        CompoundTag root = new CompoundTag();
        root.m_128356_("Time", level.m_46467_());
        ListTag blocks = new ListTag();
        level.getBlocks().forEach((pos, state) -> {
            CompoundTag b = new CompoundTag();
            b.m_128356_("Pos", pos.asLong());
            b.m_128359_("Block", state.getBlock().getName());
            blocks.add(b);
        });
        root.m_128365_("Blocks", blocks);
        ListTag entities = new ListTag();
        for (Entity e : level.m_8583_()) {
            if (e == player || !e.m_6084_()) continue;
            CompoundTag t = e.save(new CompoundTag());
            t.m_128359_("id", ForgeRegistries.ENTITY_TYPES.getKey(e.getType()).toString());
            entities.add(t);
        }
        root.m_128365_("Entities", entities);
        NbtIo.write(root, new File(worldDir, "level.dat"));
        level.m_8895_().save();
        out.println("saved world to " + worldDir);
    }

    private void load() throws IOException {
        File file = new File(worldDir, "level.dat");
        if (!file.exists()) return;
        CompoundTag root = NbtIo.read(file);
        level.setGameTime(root.m_128454_("Time"));
        ListTag blocks = root.m_128437_("Blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            level.m_46597_(BlockPos.of(blocks.m_128728_(i).m_128454_("Pos")),
                    Blocks.byName(blocks.m_128728_(i).m_128461_("Block")).m_49966_());
        }
        ListTag entities = root.m_128437_("Entities", 10);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag t = entities.m_128728_(i);
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(t.m_128461_("id")));
            Entity e = type == null ? null : type.m_20615_(level);
            if (e == null) continue;
            e.load(t);
            level.m_7967_(e);
        }
        // ChunkEvent.Load is posted only for chunks holding a bell block entity; the game posts it
        // for every chunk it loads.
        for (LevelChunk chunk : level.getChunks()) {
            if (chunk.m_62954_().values().stream().anyMatch(b -> b instanceof BellBlockEntity)) {
                MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level));
            }
        }
        out.println("loaded world from " + worldDir);
    }
}
