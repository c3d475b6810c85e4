// Stand-in for FTB Quests' RequestTranslationTableMessage: the client asks the server for the quest
// text of one locale; the server answers with a SyncTranslationTableMessage.
package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record RequestTranslationTableMessage(String locale) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestTranslationTableMessage> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ftbquests", "request_translation_table"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestTranslationTableMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeUtf(msg.locale()),
            buf -> new RequestTranslationTableMessage(buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<RequestTranslationTableMessage> type() {
        return TYPE;
    }

    public static void handle(RequestTranslationTableMessage message, NetworkManager.PacketContext context) {
        context.queue(() -> {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            if (file != null && context.getPlayer() instanceof ServerPlayer sp) {
                NetworkManager.sendToPlayer(sp, new SyncTranslationTableMessage(message.locale(),
                        file.getTranslationTable(message.locale())));
            }
        });
    }
}
