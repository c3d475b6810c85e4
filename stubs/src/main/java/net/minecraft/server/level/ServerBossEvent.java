// Stand-in for the game's ServerBossEvent: a boss bar shown to a set of players; changes are printed.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {

    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void setName(Component name) {
        boolean changed = !name.getString().equals(this.name.getString());
        super.setName(name);
        if (changed) {
            show();
        }
    }

    @Override
    public void setProgress(float progress) {
        progress = Mth.clamp(progress, 0f, 1f);
        boolean changed = progress != this.progress;
        super.setProgress(progress);
        if (changed) {
            show();
        }
    }

    public void addPlayer(ServerPlayer player) {
        // The game sends the add packet to each newly added player while the bar is visible; this
        // stub also skips players while the name's text is empty, and it prints a line instead of
        // sending a packet.
        if (players.add(player) && visible && !name.getString().isEmpty()) {
            showTo(player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible && player.connection != null) {
            standin.Out.line("[bossbar] removed " + name.getString());
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : List.copyOf(players)) {
            removePlayer(player);
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            for (ServerPlayer player : players) {
                if (visible) {
                    showTo(player);
                } else if (player.connection != null) {
                    standin.Out.line("[bossbar] removed " + name.getString());
                }
            }
        }
    }

    private void show() {
        if (visible) {
            for (ServerPlayer player : players) {
                showTo(player);
            }
        }
    }

    private void showTo(ServerPlayer player) {
        if (player.connection != null) {
            standin.Out.line("[bossbar] " + name.getString() + " " + Math.round(progress * 100) + "%");
        }
    }
}
