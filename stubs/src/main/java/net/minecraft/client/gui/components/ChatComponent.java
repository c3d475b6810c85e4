// Stand-in for the game's chat box: keeps the messages received and prints each as "[chat] ...".
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import standin.Out;

public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> allMessages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        allMessages.add(message);
        Out.line("[chat] " + message.getString());
    }

    /** Stand-in read-back: every message shown, oldest first. */
    public List<Component> messages() {
        return allMessages;
    }

}
