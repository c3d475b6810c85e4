// Stand-in for NeoForge's ClientCommandSourceStack: the source of a command the client runs itself
// (no server level or server); its feedback goes to this client's chat.
package net.neoforged.neoforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientCommandSourceStack extends CommandSourceStack {

    public ClientCommandSourceStack(Vec3 position, int permission, String name, Component displayName,
                                    Entity executing) {
        super(message -> Minecraft.getInstance().gui.getChat().addMessage(message), position, null,
                permission, name, displayName, null, executing);
    }
}
