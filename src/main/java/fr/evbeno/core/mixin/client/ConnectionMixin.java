package fr.evbeno.core.mixin.client;

import com.mojang.logging.LogUtils;

import io.netty.channel.Channel;

import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops a packet that was queued for one protocol from being written on another.
 *
 * <p>When the channel's protocol attribute no longer matches the protocol the packet was queued in, the
 * packet is dropped instead of being sent.
 */
@Mixin(Connection.class)
public abstract class ConnectionMixin {

    @Unique private static final Logger recraftcore$LOG = LogUtils.getLogger();

    @Shadow private Channel f_129468_;

    @Inject(method = "doSendPacket", at = @At("HEAD"), cancellable = true)
    private void recraftcore$dropStale(Packet<?> packet, @Nullable PacketSendListener listener,
                                       ConnectionProtocol packetProtocol, ConnectionProtocol currentProtocol,
                                       CallbackInfo ci) {
        // Only packets whose queued protocol equals the current protocol passed in are checked.
        // With no channel, vanilla handles the send.
        if (f_129468_ == null || packetProtocol != currentProtocol) return;
        // The attribute reflects the channel's protocol right now, which may have changed since
        // the packet was queued.
        ConnectionProtocol actual = f_129468_.attr(Connection.f_129461_).get();
        // A missing attribute gives nothing to compare against, so the packet is sent.
        if (actual == null || actual == packetProtocol) return;
        recraftcore$LOG.debug("Dropped {} queued in {} after the channel moved to {}",
                packet.getClass().getSimpleName(), packetProtocol, actual);
        // Cancelling at HEAD skips the whole send, so the listener passed in is not notified here.
        ci.cancel();
    }
}
