// Stand-in for the game's MinecraftServer: three levels (plus those the world's data packs declare), the player list, commands and a task queue run by tick().
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements CommandSource {

    private final Path gameDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread serverThread;
    private int tickCount;
    private boolean running = true;
    private boolean dedicatedServer = true;
    private int playerIdleTimeout;

    /** Makes the server for a game folder; the world is kept in {@code gameDir/world}. */
    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        this.serverThread = Thread.currentThread();
        this.playerList = new PlayerList(this, 20);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        loadDatapackDimensions();
        loadProperties();
    }

    /** The settings of a dedicated server that the mod reads, from server.properties in the game folder. */
    private void loadProperties() {
        Path file = gameDir.resolve("server.properties");
        if (!java.nio.file.Files.isRegularFile(file)) return;
        java.util.Properties props = new java.util.Properties();
        try (var in = java.nio.file.Files.newBufferedReader(file)) {
            props.load(in);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        playerIdleTimeout = Integer.parseInt(props.getProperty("player-idle-timeout", "0").trim());
    }

    /** The dimensions the world's data packs declare (world/datapacks/<pack>/data/<ns>/dimension/<path>.json). */
    private void loadDatapackDimensions() {
        Path packs = gameDir.resolve("world/datapacks");
        if (!java.nio.file.Files.isDirectory(packs)) return;
        try (java.util.stream.Stream<Path> files = java.nio.file.Files.walk(packs)) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                Path rel = packs.relativize(f);
                if (rel.getNameCount() < 5 || !rel.getName(1).toString().equals("data")
                        || !rel.getName(3).toString().equals("dimension") || !f.toString().endsWith(".json")) continue;
                String path = rel.subpath(4, rel.getNameCount()).toString().replace('\\', '/');
                ResourceKey<Level> key = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(rel.getName(2).toString(),
                                path.substring(0, path.length() - ".json".length())));
                levels.putIfAbsent(key, new ServerLevel(this, key));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // ---- levels ----

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public Path getWorldPath(LevelResource resource) {
        return gameDir.resolve("world").resolve(resource.getId()).normalize();
    }

    public RegistryAccess.Frozen registryAccess() {
        return RegistryAccess.EMPTY;
    }

    // ---- players ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public int getMaxPlayers() {
        return playerList.getMaxPlayers();
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    /** The profile service; players who log in are made known to it. */
    public MinecraftSessionService getSessionService() {
        return sessionService;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public int getPlayerIdleTimeout() {
        return playerIdleTimeout;
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile);
    }

    // ---- settings ----

    public boolean isDedicatedServer() {
        return dedicatedServer;
    }

    public boolean isRunning() {
        return running;
    }

    /** Stand-in for the host: saves every level's saved data. */
    public void saveAll() {
        for (ServerLevel level : getAllLevels()) {
            level.saveData();
        }
    }

    // ---- commands ----

    public Commands getCommands() {
        return commands;
    }

    /** The console's command source: level 4, feedback printed as "[console] text". */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        return new CommandSourceStack(this, overworld == null ? Vec3.ZERO : Vec3.atLowerCornerOf(overworld.getSharedSpawnPos()),
                overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        standin.Out.line("[console] " + message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    // ---- ticks and tasks ----

    public int getTickCount() {
        return tickCount;
    }

    /**
     * Runs one game tick: counts it, runs the tasks queued so far, then ticks every entity of every
     * level (players count their play time).
     */
    public void tick() {
        tickCount++;
        runAllTasks();
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
    }

    /** Runs the queued tasks, including those queued while running them. */
    public void runAllTasks() {
        Runnable task;
        while ((task = pollTask()) != null) {
            task.run();
        }
    }

    private synchronized Runnable pollTask() {
        return tasks.poll();
    }

    /** Queues a task for the next tick. */
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    public void tell(Runnable task) {
        execute(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }
}
