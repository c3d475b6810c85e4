// Stand-in host: does for the mod what the loader and the game do (load it, start a server, log one
// player in on both sides), then reads console lines until "quit".
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.ClientCommandSourceStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Host {

    private static final String MOD_PACKAGE = "fr/evbeno/core/";

    static {
        // The stand-in window has no native handle (0): LWJGL's argument checks would refuse the
        // mod's direct GLFW calls with it, while GLFW itself ignores calls made before its init.
        System.setProperty("org.lwjgl.util.NoChecks", "true");
    }

    public final Path gameDir;
    public final IEventBus modBus = BusBuilder.builder().build();
    public MinecraftServer server;
    public ServerPlayer player;
    /** Sends the server's entities near the player to the client level. */
    private final EntityTracker tracker = new EntityTracker();
    /** FTB Quests, JEI and EMI: their books, recipes and plugins. */
    public OtherMods otherMods;
    private RegisterGuiLayersEvent guiLayers;
    private CommandDispatcher<CommandSourceStack> clientCommands;
    private List<GuiGraphics.Drawn> lastDrawn = List.of();
    private int mouseX = -1, mouseY = -1;
    private boolean stopped;
    /** The Azuriom site stand-in, when config/azlink/config.json points at this machine. */
    public AzuriomSite site;
    /** The LuckPerms mod, when <game>/luckperms.json is there. */
    private LuckPermsStandIn luckPerms;

    private Host(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static void main(String[] args) throws Exception {
        if (!MixinLoader.applies(Host.class)) {
            // As the loader does: the game's classes load through Mixin's transformer.
            MixinLoader.launch(Host.class.getName(), args);
            return;
        }
        Host host = start(Path.of(System.getProperty("game.dir", "run")),
                System.getProperty("player", "Dev"), Integer.getInteger("op", 4));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                Out.line("[host] " + e);
                e.printStackTrace();
            }
        }
        host.stop();
        System.exit(0);
    }

    /** Loads the mod, starts the server and logs the player in on both sides. */
    public static Host start(Path gameDir, String playerName, int opLevel) throws Exception {
        Host host = new Host(gameDir.toAbsolutePath());
        // The LuckPerms mod is there when its data file is (see LuckPermsStandIn).
        host.luckPerms = LuckPermsStandIn.installIfPresent(host.gameDir.resolve("luckperms.json"));
        host.loadMod();
        host.site = AzuriomSite.startIfLinked(host.gameDir);
        host.startServer();
        host.login(playerName, opLevel);
        return host;
    }

    // ---- the buses, the mod's classes, the mod-bus events in the loader's order ----

    private void loadMod() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        FMLPaths.setGameDir(gameDir);
        new Minecraft(gameDir);
        Minecraft.screenInitHook = s -> NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(s));
        Minecraft.screenClosingHook = s -> NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(s));
        Minecraft.screenOpeningHook = (old, s) -> {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, s));
            return opening.isCanceled() ? null : opening.getNewScreen();
        };
        otherMods = new OtherMods(gameDir);
        otherMods.findJeiPlugins(classesWith("Lmezz/jei/api/JeiPlugin;"));
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classesWith("Lnet/neoforged/fml/common/Mod;", "Lnet/neoforged/fml/common/EventBusSubscriber;")) {
            Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
            if (c.isAnnotationPresent(Mod.class)) mods.add(c);
            if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
        }
        // The common entry point first, then the client one.
        mods.sort((a, b) -> Boolean.compare(isClientOnly(a.getAnnotation(Mod.class).dist()),
                isClientOnly(b.getAnnotation(Mod.class).dist())));
        for (Class<?> c : mods) {
            c.getConstructor(IEventBus.class).newInstance(modBus);
        }
        for (Class<?> c : subscribers) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        modBus.start();
        RegisterEvent.fireAll(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        setup(new FMLCommonSetupEvent());
        // Client side.
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new RegisterKeyMappingsEvent()).getKeyMappings().forEach(mc.options::addKeyMapping);
        modBus.post(new EntityRenderersEvent.RegisterRenderers()).getRenderers()
                .forEach((type, provider) -> registerRenderer(type, provider));
        // Layers are added once the renderers are built, as the game does on its resource reload.
        EntityRenderDispatcher.addLayersHook = modBus::post;
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        List<PreparableReloadListener> listeners = modBus.post(new RegisterClientReloadListenersEvent()).getListeners();
        reloadResources(listeners);
        Minecraft.reloadHook = () -> reloadResources(listeners);
        guiLayers = modBus.post(new RegisterGuiLayersEvent());
        setup(new FMLClientSetupEvent());
        otherMods.startClient();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerRenderer(EntityType<?> type, EntityRendererProvider<?> provider) {
        EntityRenderers.register((EntityType) type, (EntityRendererProvider) provider);
    }

    /** Loads the language, then runs each reload listener over a resource manager reading src/main/resources, as the game does at start. */
    private static void reloadResources(List<PreparableReloadListener> listeners) {
        ResourceManager manager = new MultiPackResourceManager("assets", List.of(resourcesDir()));
        Minecraft.getInstance().setResourceManager(manager);
        Minecraft.getInstance().getLanguageManager().onResourceManagerReload(manager);
        Executor now = Runnable::run;
        for (PreparableReloadListener listener : listeners) {
            listener.reload(CompletableFuture::completedFuture, manager, InactiveProfiler.INSTANCE,
                    InactiveProfiler.INSTANCE, now, now).join();
        }
    }

    private void setup(ParallelDispatchEvent event) {
        modBus.post(event);
        event.runEnqueuedWork();
    }

    private static boolean isClientOnly(Dist[] dist) {
        return dist.length == 1 && dist[0] == Dist.CLIENT;
    }

    /** The mod's compiled classes that carry one of these annotations, found as the loader finds them. */
    private static List<String> classesWith(String... annotations) throws IOException, URISyntaxException {
        Path root = Path.of(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path modRoot = root.resolve(MOD_PACKAGE);
        if (!Files.isDirectory(modRoot)) {
            throw new IOException("Mod classes not found under " + root);
        }
        List<String> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(modRoot)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                byte[] bytes = Files.readAllBytes(p);
                if (Arrays.stream(annotations).anyMatch(a -> contains(bytes, a.getBytes(StandardCharsets.UTF_8)))) {
                    String rel = root.relativize(p).toString().replace('\\', '/');
                    out.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        return out;
    }

    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    private static Path resourcesDir() {
        return Path.of(System.getProperty("resources.dir", "src/main/resources")).toAbsolutePath();
    }

    // ---- the server and the player ----

    private void startServer() {
        server = new MinecraftServer(gameDir);
        ServerLifecycleHooks.setServer(server);
        otherMods.startServer(server);
        NeoForge.EVENT_BUS.start();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, Commands.CommandSelection.DEDICATED,
                new CommandBuildContext() {}));
        if (luckPerms != null) LpCommand.register(dispatcher, luckPerms);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Logs a player in on the server, then on the client. */
    public ServerPlayer login(String name, int opLevel) {
        return login(name, opLevel, "127.0.0.1");
    }

    /** The same, the player's connection coming from this address (a label: nothing connects to it). */
    public ServerPlayer login(String name, int opLevel, String address) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = server.getPlayerList().login(new GameProfile(id, name), opLevel);
        p.connection.address = address;
        if (player == null) {
            player = p;
            Loopback.serverPlayer = p;
            Minecraft mc = Minecraft.getInstance();
            mc.level = new ClientLevel(Level.OVERWORLD);
            mc.player = new LocalPlayer(mc, mc.level, p.getGameProfile());
            // No physics here: the player stands at rest on the ground.
            mc.player.setOnGround(true);
            mc.level.addEntity(mc.player);
            ClientPacketListener.commandHook = this::serverCommand;
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
            otherMods.joinClient(p);
            clientCommands = NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(new CommandDispatcher<>()))
                    .getDispatcher();
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    // ---- the console ----

    /** Runs one console line, as typed. */
    public void run(String line) {
        String l = line.trim();
        if (l.isEmpty()) return;
        String[] w = l.split("\\s+");
        switch (w[0]) {
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(),
                    l.substring("console".length()).trim());
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "wait" -> waitThenTick(w.length > 1 ? Integer.parseInt(w[1]) : 300);
            case "key" -> pressKey(w.length > 1 ? w[1] : "");
            case "screen" -> printScreen();
            case "click" -> onScreen(s -> {
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
                // Screens work out what is under the mouse while they render, as in the game.
                drawScreen(s);
                double x = mouseX, y = mouseY;
                int button = w.length > 3 && w[3].equals("right") ? 1 : 0;
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, button)).isCanceled()) {
                    s.mouseClicked(x, y, button);
                }
                // The release goes to the screen open then: none, if the press closed it.
                Screen now = Minecraft.getInstance().screen;
                if (now != null) now.mouseReleased(x, y, button);
            });
            case "type" -> onScreen(s -> l.substring(4).trim().chars().forEach(c -> s.charTyped((char) c, 0)));
            case "press" -> {
                if (Minecraft.getInstance().screen == null) pressInGame(Integer.parseInt(w[1]));
                else onScreen(s -> s.keyPressed(Integer.parseInt(w[1]), 0, 0));
            }
            case "scroll" -> onScreen(s -> s.mouseScrolled(s.width / 2.0, s.height / 2.0, 0, Double.parseDouble(w[1])));
            case "esc" -> onScreen(s -> s.keyPressed(256, 0, 0));
            case "hud" -> printHud();
            case "world" -> printWorld();
            case "login" -> login(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0, w.length > 3 ? w[3] : "127.0.0.1");
            case "as" -> server.getCommands().performPrefixedCommand(
                    server.getPlayerList().getPlayerByName(w[1]).createCommandSourceStack(),
                    l.substring(l.indexOf('/') + 1));
            case "move" -> move(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "hurt" -> hurt(Float.parseFloat(w[1]), w.length > 2 ? server.getPlayerList().getPlayerByName(w[2]) : null);
            case "respawn" -> respawn();
            case "quest" -> otherMods.console(player, w);
            case "place", "break", "mobbreak", "put", "explode", "pickup" -> WorldActions.run(player, w);
            case "interact" -> interact();
            case "drop" -> player.drop(w.length > 1 && w[1].equals("all"));
            case "slot" -> selectSlot(Integer.parseInt(w[1]));
            default -> {
                if (l.startsWith("/")) command(l);
                else Out.line("[host] unknown line: " + l);
            }
        }
    }

    /** A command typed by the player: the client's own commands first, as the game does, then the server. */
    public void command(String typed) {
        String cmd = typed.startsWith("/") ? typed.substring(1) : typed;
        String root = cmd.split(" ", 2)[0];
        if (clientCommands != null && clientCommands.getRoot().getChild(root) != null) {
            try {
                LocalPlayer me = Minecraft.getInstance().player;
                clientCommands.execute(cmd, new ClientCommandSourceStack(me.position(), opLevel(),
                        me.getName().getString(), me.getDisplayName(), me));
            } catch (CommandSyntaxException e) {
                Out.line("[chat] " + e.getMessage());
            }
        } else {
            serverCommand(cmd);
        }
        clientTick();
    }

    private int opLevel() {
        return server.getProfilePermissions(player.getGameProfile());
    }

    /** A command the client sends to the server, run there as the player. */
    private void serverCommand(String cmd) {
        player.resetLastActionTime();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), cmd);
    }

    /** Presses and releases a registered key mapping around one client tick. */
    public void pressKey(String name) {
        KeyMapping mapping = Arrays.stream(Minecraft.getInstance().options.keyMappings)
                .filter(m -> m.getName().equals(name)).findFirst().orElse(null);
        if (mapping == null) {
            Out.line("[host] no key mapping " + name);
            return;
        }
        KeyMapping.click(mapping.getKey());
        KeyMapping.set(mapping.getKey(), true);
        clientTick();
        KeyMapping.set(mapping.getKey(), false);
    }

    /** A key pressed and released with no screen open: the game posts it to the mods, then ticks. */
    private void pressInGame(int key) {
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, 0));
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 0, 0));
        clientTick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            server.tick();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            tracker.tick(player);
            // The server's time packet: the client's clock follows the player's level.
            ClientLevel clientLevel = Minecraft.getInstance().level;
            if (clientLevel != null) clientLevel.setTime(player.level().getGameTime(), player.level().getDayTime());
            clientTick();
        }
    }

    /** Lets real time pass (answers from outside the game, such as the site's, come in), then runs one tick. */
    public void waitThenTick(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        tick(1);
    }

    private void clientTick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        Minecraft.getInstance().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // Then a frame is drawn, as the game does after its ticks: the level's camera is set up.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.player != null) mc.gameRenderer.renderLevel(mc.getTimer());
    }

    private void onScreen(Consumer<Screen> action) {
        Screen s = Minecraft.getInstance().screen;
        if (s == null) {
            Out.line("[host] no screen open");
            return;
        }
        action.accept(s);
        clientTick();
    }

    private void printScreen() {
        Screen s = Minecraft.getInstance().screen;
        if (s == null) {
            Out.line("[host] no screen open");
            return;
        }
        drawScreen(s);
        Out.line("[screen] " + s.getClass().getSimpleName() + " " + s.getTitle().getString());
        lastDrawn.forEach(d -> Out.line("  " + d));
    }

    /** Draws the screen as the game does, between the loader's render events. */
    private void drawScreen(Screen s) {
        GuiGraphics g = graphics();
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(s, g, mouseX, mouseY, 0)).isCanceled()) {
            s.renderWithTooltip(g, mouseX, mouseY, 0);
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, mouseX, mouseY, 0));
    }

    private void printHud() {
        GuiGraphics g = graphics();
        // The whole HUD is skipped when RenderGuiEvent.Pre is cancelled, as the game does.
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g,
                Minecraft.getInstance().getTimer())).isCanceled()) {
            Out.line("[hud] hidden");
            return;
        }
        for (RegisterGuiLayersEvent.Entry e : guiLayers.getLayers()) {
            if (e.layer() != null) e.layer().render(g, Minecraft.getInstance().getTimer());
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g,
                Minecraft.getInstance().getTimer()));
        Out.line("[hud]");
        lastDrawn.forEach(d -> Out.line("  " + d));
    }

    /** Draws a level frame and prints what it drew (each entity's renderer, the level stages), then the live particles. */
    private void printWorld() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            Out.line("[host] no level loaded");
            return;
        }
        mc.gameRenderer.renderLevel(mc.getTimer());
        net.minecraft.world.phys.Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        Out.line(String.format(java.util.Locale.ROOT, "[world] camera at %.1f %.1f %.1f, %s", cam.x, cam.y, cam.z,
                mc.options.getCameraType().isFirstPerson() ? "first person" : "third person"));
        mc.levelRenderer.lastFrame().forEach(d -> Out.line("  " + d));
        List<String> particles = mc.particleEngine.alive();
        if (!particles.isEmpty()) Out.line("  particles\n    " + String.join("\n    ", particles));
    }

    private GuiGraphics graphics() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        lastDrawn = g.drawn();
        return g;
    }

    /** The player takes damage (from another player if named), as the game does: incoming damage, then death. */
    private void hurt(float amount, ServerPlayer attacker) {
        DamageSource source = attacker == null ? new DamageSource(Holder.direct(new DamageType("generic")))
                : new DamageSource(Holder.direct(new DamageType("player")), attacker);
        player.hurt(source, amount);
    }

    /** A right click with the main hand on the nearest other living entity within reach (3 blocks), as the game's interact packet. */
    private void interact() {
        Entity target = null;
        for (Entity e : player.level().getAllEntities()) {
            boolean nearer = target == null || player.distanceTo(e) < player.distanceTo(target);
            if (e != player && e instanceof LivingEntity && e.isAlive()
                    && player.distanceTo(e) <= 3 && nearer) target = e;
        }
        if (target == null) Out.line("[host] nothing to interact with");
        else player.interactOn(target, InteractionHand.MAIN_HAND);
    }

    /** Hotbar key N (1 to 9): that slot is held, and the game shows the held item's name. */
    private void selectSlot(int key) {
        player.getInventory().selected = key - 1;
        ItemStack held = player.getMainHandItem();
        Out.line("[held] " + (held.isEmpty() ? "nothing" : held.getCount() + " " + held.getHoverName().getString()));
    }

    /** The player walks there: the server moves it and sees who comes into view; the client's player follows. */
    private void move(double x, double y, double z) {
        player.resetLastActionTime();
        player.moveTo(x, y, z);
        player.serverLevel().getChunkSource().move(player);
        Minecraft.getInstance().player.walkTo(x, y, z);
        clientTick();
    }

    /** The dead player comes back at the world spawn as a new player entity, which the host plays from then on. */
    private void respawn() {
        player = server.getPlayerList().respawn(player, false);
    }

    /** Fires server stopping, saves, and stops. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        // The client leaves first, as when the player quits the game.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.getInstance().player));
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            server.getPlayerList().logout(p);
        }
        server.saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        if (site != null) site.stop();
    }
}
