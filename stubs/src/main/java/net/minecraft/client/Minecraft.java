// Stand-in for the game's Minecraft client: the one instance the host creates; holds the local player,
// level, options, open screen, font and a fixed-size window, and runs queued tasks when ticked.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

import standin.Out;

public class Minecraft {
    /** GUI size of the stand-in window, in GUI pixels at scale 1. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    /**
     * Stand-in hooks the host may set to fire the loader's screen events: called with the screen being
     * closed (before {@code removed()}) and with the screen just initialised by {@link #setScreen}.
     */
    public static Consumer<Screen> screenClosingHook;
    public static Consumer<Screen> screenInitHook;
    /**
     * Stand-in hook the host sets to fire the loader's screen-opening event: given the current screen
     * and the one asked for, it answers the screen to open, or null when the opening is cancelled.
     */
    public static java.util.function.BinaryOperator<Screen> screenOpeningHook;
    /** Stand-in hook the host sets to run the resource reload listeners again, as a reload does. */
    public static Runnable reloadHook;

    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options;
    public final Font font;
    public final Gui gui;
    public final ParticleEngine particleEngine;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    private final net.minecraft.client.sounds.MusicManager musicManager;
    public final Path gameDirectory;
    public final KeyboardHandler keyboardHandler;

    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);
    private final SoundManager soundManager = new SoundManager();
    private final LanguageManager languageManager;
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread gameThread;
    private ResourceManager resourceManager;
    private ServerData currentServer;
    private int reloadCount;

    /** The host creates the one client; the constructing thread becomes the game thread. */
    public Minecraft(Path gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.gameThread = Thread.currentThread();
        this.options = new Options(this, gameDirectory.toFile());
        this.keyboardHandler = new KeyboardHandler(this);
        this.font = new Font();
        this.gui = new Gui(this);
        this.particleEngine = new ParticleEngine();
        this.gameRenderer = new GameRenderer(this);
        this.levelRenderer = new LevelRenderer(this);
        this.musicManager = new net.minecraft.client.sounds.MusicManager(this);
        this.languageManager = new LanguageManager(options.languageCode);
        this.entityRenderDispatcher = new EntityRenderDispatcher(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Opens a screen as the game does: the old screen is told it is removed, the new one is
     * initialised at the GUI size. Null closes the screen (the title screen when no level is loaded).
     */
    public void setScreen(Screen next) {
        if (next == null && level == null) next = new TitleScreen();
        Screen old = this.screen;
        if (next != null && screenOpeningHook != null) {
            next = screenOpeningHook.apply(old, next);
            if (next == null) return;
        }
        if (old != null && next != old) {
            if (screenClosingHook != null) screenClosingHook.accept(old);
            old.removed();
        }
        this.screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            Out.line("[screen] " + next.getClass().getSimpleName() + " " + next.getTitle().getString());
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            if (screenInitHook != null) screenInitHook.accept(next);
        } else {
            Out.line("[screen] closed");
        }
    }

    /** One client tick, called by the host: queued tasks run, then the open screen, the local player, particles and sounds tick. */
    public void tick() {
        runAllTasks();
        if (screen != null) screen.tick();
        // The inventory key opens the player's inventory when no screen is open.
        while (options.keyInventory.consumeClick()) {
            if (screen == null && player != null) setScreen(new InventoryScreen(player));
        }
        // The level's entities tick: here the local player (the others follow the server's).
        if (level != null && player != null) player.tick();
        if (level != null) {
            // The level's clock moves on each client tick (the host sets it to the server's on each game tick).
            level.advanceTime();
            particleEngine.tick();
        }
        soundManager.tick(false);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Runs at once on the game thread, otherwise at the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    /** Always queued for the next tick. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        tell(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    /** Leaves the world: the level and player are dropped, then {@code next} opens. */
    public void disconnect(Screen next) {
        ClientPacketListener connection = getConnection();
        if (connection != null) connection.close();
        this.player = null;
        this.level = null;
        this.currentServer = null;
        setScreen(next);
    }

    public void disconnect() {
        disconnect(new TitleScreen());
    }

    /** Reloads the resources; in the stand-in this only counts and completes at once. */
    public CompletableFuture<Void> reloadResourcePacks() {
        reloadCount++;
        if (reloadHook != null) reloadHook.run();
        return CompletableFuture.completedFuture(null);
    }

    public int reloadCount() {
        return reloadCount;
    }

    public Window getWindow() {
        return window;
    }

    public net.minecraft.client.sounds.MusicManager getMusicManager() {
        return musicManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Stand-in setter: the host gives the resource manager it built over the mod's resources. */
    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData serverData) {
        this.currentServer = serverData;
    }

    /** Never paused: the host has no pause screen. */
    public boolean isPaused() {
        return false;
    }

    /** Asks the client to stop: the host has no window to close, its console's "quit" stops it. */
    public void stop() {}
}
