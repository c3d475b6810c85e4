// Stand-in for the game's GameRenderer: the main camera (set up each frame, before the level renderer runs) and the
// named shaders renderers ask for.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Draws the level for one frame: the camera is set up from the viewed player, then the level renderer runs. */
    public void renderLevel(DeltaTracker deltaTracker) {
        CameraType type = minecraft.options.getCameraType();
        mainCamera.setup(minecraft.level, minecraft.player, !type.isFirstPerson(), type.isMirrored(),
                deltaTracker.getGameTimeDeltaPartialTick(true));
        minecraft.levelRenderer.renderLevel(deltaTracker, mainCamera);
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }
}
