package fr.evbeno.core.client.skin;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.rebox.ReboxPrize;
import fr.evbeno.core.client.rebox.ReboxScene;
import fr.evbeno.core.client.screen.SkinScreen;
import fr.evbeno.core.network.ReboxResultS2C;
import fr.evbeno.core.network.SkinNoticeS2C;
import fr.evbeno.core.skin.SkinRarity;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class SkinClientHooks {

    private SkinClientHooks() {
    }

    /** Open the skin screen. */
    public static void openSkinScreen() {
        ClientNav.open(new SkinScreen());
    }

    /**
     * Stage a server roll result. The scene plays it when it can start; otherwise it rolls on the
     * skin screen.
     */
    public static void showRebox(ReboxResultS2C msg) {
        // Unknown reel ids are replaced by the winner so the reel keeps its length. One is dropped
        // only when the winner is also unknown.
        ReboxPrize won = ReboxPrize.of(msg.winner());
        List<ReboxPrize> entries = new ArrayList<>();
        for (String id : msg.reel) {
            ReboxPrize p = ReboxPrize.of(id);
            if (p == null) p = won;
            if (p != null) entries.add(p);
        }
        SkinRarity crate = SkinRarity.byName(msg.crate);
        // When the scene accepts the roll, nothing else runs. Otherwise the roll plays on a skin
        // screen.
        if (ReboxScene.start(entries, msg.winnerIndex, msg.duplicate, msg.shardsGained, crate)) return;
        Minecraft mc = Minecraft.getInstance();
        SkinScreen screen;
        if (mc.screen instanceof SkinScreen open) {
            screen = open;
        } else {
            // No skin screen open: open one so the roll has a home.
            screen = new SkinScreen();
            mc.setScreen(screen);
        }
        screen.startRoll(msg);
    }

    /** Quiet feedback line on the action bar. */
    public static void showNotice(SkinNoticeS2C msg) {
        Minecraft mc = Minecraft.getInstance();
        // An empty message shows nothing. true sends the line to the action bar rather than to
        // chat.
        if (mc.player == null || msg.message.isEmpty()) return;
        mc.player.displayClientMessage(LegacyText.parse(msg.message), true);
    }
}
