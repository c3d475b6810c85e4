// Stand-in for FTB Quests' network setup: registers the quest payloads the stand-in carries.
package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.NetworkManager;

public final class FTBQuestsNetHandler {
    private static boolean done;

    private FTBQuestsNetHandler() {}

    /**
     * Registers just three payloads; FTB Quests' own handler registers many more message types.
     */
    public static synchronized void init() {
        if (done) return;
        done = true;
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, RequestTranslationTableMessage.TYPE,
                RequestTranslationTableMessage.STREAM_CODEC, RequestTranslationTableMessage::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SyncTranslationTableMessage.TYPE,
                SyncTranslationTableMessage.STREAM_CODEC, SyncTranslationTableMessage::handle);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SubmitTaskMessage.TYPE,
                SubmitTaskMessage.STREAM_CODEC, SubmitTaskMessage::handle);
    }
}
