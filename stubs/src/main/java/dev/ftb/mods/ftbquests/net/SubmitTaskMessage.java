// Stand-in for FTB Quests' SubmitTaskMessage: the client submits a task by hand (a checkmark ticked);
// the server hands it to the task for the sender's team.
package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record SubmitTaskMessage(long taskId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SubmitTaskMessage> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ftbquests", "submit_task"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SubmitTaskMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeLong(msg.taskId()),
            buf -> new SubmitTaskMessage(buf.readLong()));

    @Override
    public CustomPacketPayload.Type<SubmitTaskMessage> type() {
        return TYPE;
    }

    public static void handle(SubmitTaskMessage message, NetworkManager.PacketContext context) {
        context.queue(() -> {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            if (file == null || !(context.getPlayer() instanceof ServerPlayer sp)) return;
            Task task = file.getTask(message.taskId());
            // Submits without first checking that the team may start this quest's tasks, unlike
            // FTB Quests, whose handler checks that before submitting.
            if (task != null) task.submitTask(file.getOrCreateTeamData(sp), sp);
        });
    }
}
