/*
 * Opens /skin so the client holds the server's skin and emote data, then stops the host. After
 * that the owned skins, the emote wheel and the titles kept on the client must all be empty.
 */
package fr.evbeno.core.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.core.client.emote.ClientEmotes;
import fr.evbeno.core.client.skin.ClientSkinTracker;
import fr.evbeno.core.client.skin.ClientTitles;

import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** The client leaving drops what it kept of the server. */
class ClientLeaveTest {

    @Test
    void leavingClearsClientCaches() {
        HostFixture.run("/skin");
        assertTrue(ClientSkinTracker.isOwned("top_hat"));
        // The wheel has 8 entries while connected and none after the host stops.
        assertEquals(8, ClientEmotes.wheel().size());
        HostFixture.host().stop();
        assertFalse(ClientSkinTracker.isOwned("top_hat"));
        assertTrue(ClientEmotes.wheel().isEmpty());
        assertTrue(ClientTitles.entries().isEmpty());
    }
}
