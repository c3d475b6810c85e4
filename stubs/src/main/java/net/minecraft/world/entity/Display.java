// Stand-in for the game's Display entities (text, item, block): they keep the display data read from NBT.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

/**
 * Keeps display entities' saved fields as plain values: the shared render keys are copied from the
 * tag as raw NBT and written back unchanged, the item and block state are held as their saved
 * compounds, and text is parsed from JSON, with a null result becoming empty text. Unlike the
 * game, which decodes these fields into synced entity data, this stub checks no values and renders
 * nothing; a key absent when loading keeps its previous value, while the text display's three
 * flags reset to false.
 */
public abstract class Display extends Entity {

    /** The shared render settings (billboard, view range, brightness, transformation), as last loaded. */
    private CompoundTag renderData = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        for (String key : new String[] {"billboard", "view_range", "brightness", "transformation",
                "shadow_radius", "shadow_strength", "glow_color_override", "interpolation_duration",
                "teleport_duration", "width", "height"}) {
            if (tag.contains(key)) {
                renderData.put(key, tag.get(key).copy());
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        for (String key : renderData.getAllKeys()) {
            tag.put(key, renderData.get(key).copy());
        }
    }

    public static class TextDisplay extends Display {

        private Component text = Component.empty();
        private int lineWidth = 200;
        private String alignment = "center";
        private boolean seeThrough;
        private boolean shadow;
        private boolean defaultBackground;
        private int background = 0x40000000;

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        /** The text shown. */
        public Component getText() {
            return text;
        }

        public void setText(Component text) {
            this.text = text == null ? Component.empty() : text;
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("text", Tag.TAG_STRING)) {
                Component parsed = Component.Serializer.fromJson(tag.getString("text"),
                        level() == null ? null : level().registryAccess());
                setText(parsed);
            }
            if (tag.contains("line_width")) {
                lineWidth = tag.getInt("line_width");
            }
            if (tag.contains("alignment")) {
                alignment = tag.getString("alignment");
            }
            if (tag.contains("background")) {
                background = tag.getInt("background");
            }
            seeThrough = tag.getBoolean("see_through");
            shadow = tag.getBoolean("shadow");
            defaultBackground = tag.getBoolean("default_background");
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.putString("text", Component.Serializer.toJson(text, level() == null ? null : level().registryAccess()));
            tag.putInt("line_width", lineWidth);
            tag.putString("alignment", alignment);
            tag.putInt("background", background);
            tag.putBoolean("see_through", seeThrough);
            tag.putBoolean("shadow", shadow);
            tag.putBoolean("default_background", defaultBackground);
        }
    }

    public static class ItemDisplay extends Display {

        /** The displayed item as its saved NBT ({"id", "count", "components"}). */
        private CompoundTag item = new CompoundTag();
        private String itemTransform = "none";

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("item", Tag.TAG_COMPOUND)) {
                item = tag.getCompound("item").copy();
            }
            if (tag.contains("item_display")) {
                itemTransform = tag.getString("item_display");
            }
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.put("item", item.copy());
            tag.putString("item_display", itemTransform);
        }
    }

    public static class BlockDisplay extends Display {

        /** The displayed block state as its saved NBT ({"Name", "Properties"}). */
        private CompoundTag blockState = new CompoundTag();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("block_state", Tag.TAG_COMPOUND)) {
                blockState = tag.getCompound("block_state").copy();
            }
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.put("block_state", blockState.copy());
        }
    }
}
