// Stand-in for the game's Level: a dimension with a real block-state map (air by default; flat ground in the
// overworld), block entities and entity list.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {

    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;

    private final ResourceKey<Level> dimension;
    /** Every block that differs from the ground; a missing position reads as the ground (see ground). */
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** The entities in this level, in the order they were added. */
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();

    /** Ticks since the world began; the host or the server's tick advances it. */
    protected long gameTime;
    /** Time of day in ticks (0 = sunrise, 6000 = noon). */
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private float sharedSpawnAngle;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    /** The server running this level; null on the client (ServerLevel returns its server). */
    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    // ---- time and weather ----

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Stand-in: one tick of the level clock (the game time always, the day time if the daylight rule is on). */
    public void advanceTime() {
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float level) {
        this.rainLevel = Math.max(0.0F, Math.min(1.0F, level));
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel * getRainLevel(partialTick);
    }

    public void setThunderLevel(float level) {
        this.thunderLevel = Math.max(0.0F, Math.min(1.0F, level));
    }

    // ---- spawn ----

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    // ---- height and chunks ----

    @Override
    public int getMinBuildHeight() {
        return dimension == OVERWORLD ? -64 : 0;
    }

    @Override
    public int getHeight() {
        return dimension == OVERWORLD ? 384 : 256;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinBuildHeight();
        // The ground's top (y -1) and down to the first block that counts, then what was placed above.
        for (int y = -1; y >= getMinBuildHeight() && top == getMinBuildHeight(); y--) {
            if (countsForHeight(type, getBlockState(new BlockPos(x, y, z)))) top = y + 1;
        }
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == x && p.getZ() == z && p.getY() + 1 > top && countsForHeight(type, e.getValue())) {
                top = p.getY() + 1;
            }
        }
        return top;
    }

    private static boolean countsForHeight(Heightmap.Types type, BlockState state) {
        return switch (type) {
            case WORLD_SURFACE, WORLD_SURFACE_WG -> !state.isAir();
            case OCEAN_FLOOR, OCEAN_FLOOR_WG -> state.blocksMotion();
            case MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES -> state.blocksMotion() || !state.getFluidState().isEmpty();
        };
    }

    /** Every chunk of the stand-in is loaded; a position is loaded when it is inside the build height. */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        return chunks.computeIfAbsent(pos.toLong(), k -> new LevelChunk(this, pos));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.immutable());
        return state != null ? state : ground(pos.getY());
    }

    /**
     * What the level holds where nothing was placed: in the overworld, flat ground (a grass top at
     * y -1 over three dirt layers over stone down to the bottom), else air.
     */
    private BlockState ground(int y) {
        if (dimension != OVERWORLD || y >= 0 || y < getMinBuildHeight()) return Blocks.AIR.defaultBlockState();
        return (y == -1 ? Blocks.GRASS_BLOCK : y >= -4 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
    }

    /**
     * Puts the state at pos (the flags are accepted; nothing ticks or updates neighbours here).
     * A block that has a block entity gets a new one when the block changes. Returns false when
     * nothing changed or the position is outside the build height.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        if (state == ground(key.getY())) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        Block block = state.getBlock();
        BlockEntity be = blockEntities.get(key);
        if (old.getBlock() != block || !(block instanceof EntityBlock)) {
            if (be != null) {
                be.setRemoved();
                blockEntities.remove(key);
            }
            if (block instanceof EntityBlock entityBlock) {
                BlockEntity made = entityBlock.newBlockEntity(key, state);
                if (made != null) setBlockEntity(made);
            }
        } else if (be != null) {
            be.setBlockState(state);
        }
        getChunkAt(key).setUnsaved(true);
        return true;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return setBlock(pos, state, flags);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Removes the block (no drops are made here); true when there was a block. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.immutable());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos key = blockEntity.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(key, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    /** Runs, as each level tick does, the ticker of every block entity whose block has one. */
    public void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (!be.isRemoved() && be.getBlockState().getBlock() instanceof EntityBlock block) tickBlockEntity(block, be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, be.getBlockState(), (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
    }

    /**
     * Casts a ray through the block map: the first block that stops it (any colliding block for
     * COLLIDER, any non-air block otherwise; fluids when asked) is hit as a whole cube.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 d = to.subtract(from);
        Direction missFace = Direction.getNearest(d.x, d.y, d.z);
        if (from.equals(to)) {
            return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
        }
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = Double.compare(d.x, 0), stepY = Double.compare(d.y, 0), stepZ = Double.compare(d.z, 0);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? (x + 1 - from.x) : (from.x - x)) * tDeltaX;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? (y + 1 - from.y) : (from.y - y)) * tDeltaY;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? (z + 1 - from.z) : (from.z - z)) * tDeltaZ;
        double t = 0.0;
        Direction face = missFace.getOpposite();
        boolean first = true;
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (stopsRay(context, pos)) {
                return new BlockHitResult(from.add(d.scale(t)), face, pos, first);
            }
            if (x == endX && y == endY && z == endZ) break;
            first = false;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                if (tMaxX > 1.0) break;
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                if (tMaxY > 1.0) break;
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (tMaxZ > 1.0) break;
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    private boolean stopsRay(ClipContext context, BlockPos pos) {
        BlockState state = getBlockState(pos);
        boolean block = context.block() == ClipContext.Block.COLLIDER ? state.blocksMotion() : !state.isAir()
                && state.getFluidState().isEmpty();
        if (block) return true;
        return switch (context.fluid()) {
            case NONE -> false;
            case SOURCE_ONLY, ANY -> !state.getFluidState().isEmpty();
            case WATER -> state.getFluidState().is(net.minecraft.world.level.material.Fluids.WATER);
        };
    }

    /** NeoForge: the capability the block at pos offers (looked up through the capability's providers). */
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos,
                                  C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    // ---- entities ----

    /** Adds the entity to this level; false when it is removed or an entity with its UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity == null || entity.isRemoved()) return false;
        pruneRemoved();
        for (Entity e : entities) {
            if (e == entity || e.getUUID().equals(entity.getUUID())) return false;
        }
        // As the game: on the server, a cancelled join keeps the entity out of the level.
        if (!isClientSide && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    private void pruneRemoved() {
        entities.removeIf(Entity::isRemoved);
    }

    private List<Entity> liveEntities() {
        pruneRemoved();
        return new ArrayList<>(entities);
    }

    /** Every live entity in this level (a copy). */
    public Iterable<Entity> getAllEntities() {
        return liveEntities();
    }

    public Entity getEntity(int id) {
        for (Entity e : liveEntities()) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : liveEntities()) {
            if (e.getUUID().equals(uuid)) return e;
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            T t = test.tryCast(e);
            if (t != null && e.getBoundingBox().intersects(box) && predicate.test(t)) out.add(t);
        }
        return out;
    }

    /** Every live entity of the tested type that passes the predicate, wherever it is. */
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            T t = test.tryCast(e);
            if (t != null && predicate.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return getEntities(EntityTypeTest.forClass(type), box, predicate);
    }

    /** The players in this level (ServerLevel and ClientLevel narrow the element type). */
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e instanceof Player p) out.add(p);
        }
        return out;
    }

    // ---- sounds and particles ----

    /**
     * A sound at a point. On the server it reaches the players within its range except
     * {@code except}; on the client it is the local player's own sound. Either way a heard sound
     * prints {@code [sound] <id>}.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (isClientSide) {
            standin.Out.line("[sound] " + sound.getLocation());
            return;
        }
        double range = sound.getRange(volume);
        for (Player p : players()) {
            if (p != except && p.distanceToSqr(x, y, z) <= range * range) {
                standin.Out.line("[sound] " + sound.getLocation());
                return;
            }
        }
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    /** A sound only this client hears (nothing on the server). */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        if (isClientSide) standin.Out.line("[sound] " + sound.getLocation());
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    /** Particles are drawn by the client renderer, which the stand-in does not have. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** A blast: works out the blocks it takes, then finalizes it (the blocks removed). */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, false,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
