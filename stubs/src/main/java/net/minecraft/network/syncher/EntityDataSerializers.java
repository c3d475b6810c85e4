// Stand-in for the game's EntityDataSerializers: the synced data types the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;

/**
 * The game's class registers each serializer under a numeric id so it can be looked up by that id;
 * this stub registers none and holds only some of the game's types.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(ByteBufCodecs.BYTE);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_LONG);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>() {
        @Override
        public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, CompoundTag> codec() {
            return ByteBufCodecs.COMPOUND_TAG;
        }

        @Override
        public CompoundTag copy(CompoundTag value) {
            return value.copy();
        }
    };

    /** A text component, sent as its JSON form. */
    public static final EntityDataSerializer<net.minecraft.network.chat.Component> COMPONENT =
            EntityDataSerializer.forValueType(net.minecraft.network.codec.StreamCodec.of(
                    (net.minecraft.network.RegistryFriendlyByteBuf buf, net.minecraft.network.chat.Component c) ->
                            ByteBufCodecs.STRING_UTF8.encode(buf,
                                    net.minecraft.network.chat.Component.Serializer.toJson(c, buf.registryAccess())),
                    buf -> net.minecraft.network.chat.Component.Serializer.fromJson(ByteBufCodecs.STRING_UTF8.decode(buf),
                            buf.registryAccess())));

    private EntityDataSerializers() {}
}
