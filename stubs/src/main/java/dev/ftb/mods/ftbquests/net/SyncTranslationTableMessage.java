// Stand-in for FTB Quests' SyncTranslationTableMessage: the server's quest text for one locale, kept by the client book.
package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncTranslationTableMessage(String locale, Map<String, String> table) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncTranslationTableMessage> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ftbquests", "sync_translation_table"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncTranslationTableMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeUtf(msg.locale());
                buf.writeVarInt(msg.table().size());
                msg.table().forEach((k, v) -> {
                    buf.writeUtf(k);
                    buf.writeUtf(v);
                });
            },
            buf -> {
                String locale = buf.readUtf();
                int n = buf.readVarInt();
                Map<String, String> table = new HashMap<>();
                for (int i = 0; i < n; i++) table.put(buf.readUtf(), buf.readUtf());
                return new SyncTranslationTableMessage(locale, table);
            });

    @Override
    public CustomPacketPayload.Type<SyncTranslationTableMessage> type() {
        return TYPE;
    }

    @Override
    public String toString() {
        return locale + " (" + table.size() + " texts)";
    }

    public static void handle(SyncTranslationTableMessage message, NetworkManager.PacketContext context) {
        context.queue(() -> {
            ClientQuestFile file = ClientQuestFile.INSTANCE;
            if (file != null) {
                file.setTranslationTable(message.locale(), message.table());
                file.clearCachedData();
            }
        });
    }
}
