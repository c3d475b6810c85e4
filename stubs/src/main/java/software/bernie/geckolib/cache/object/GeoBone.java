// Stand-in for GeckoLib's GeoBone: a named bone with pivot, rotation, position, scale, children and
// the hide / matrix-tracking flags the renderer reads.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();

    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private float rotX;
    private float rotY;
    private float rotZ;
    private float posX;
    private float posY;
    private float posZ;
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;

    private boolean hidden;
    private boolean childrenHidden;
    private boolean trackingMatrices;
    private final Matrix4f modelSpace = new Matrix4f();
    private final Matrix4f localSpace = new Matrix4f();

    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
    }

    public String getName() {
        return name;
    }

    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosZ() {
        return posZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    /** Hides this bone's own cubes. */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Hides every bone under this one. */
    public boolean isHidingChildren() {
        return childrenHidden;
    }

    public void setChildrenHidden(boolean hideChildren) {
        this.childrenHidden = hideChildren;
    }

    public boolean isTrackingMatrices() {
        return trackingMatrices;
    }

    public void setTrackingMatrices(boolean trackingMatrices) {
        this.trackingMatrices = trackingMatrices;
    }

    /** Position of the bone relative to the model's origin at its last render; null unless tracked. */
    public Matrix4f getModelSpaceMatrix() {
        return trackingMatrices ? modelSpace : null;
    }

    /**
     * Recomputes this bone's transform (position offset, then rotation Z-Y-X and scale about the pivot,
     * in model pixels, 16 a block) and its model-space matrix from its parent's. Returns the local transform.
     */
    public Matrix4f updateMatrices() {
        localSpace.identity()
                .translate(posX / 16f, posY / 16f, posZ / 16f)
                .translate(pivotX / 16f, pivotY / 16f, pivotZ / 16f)
                .rotateZYX(rotZ, rotY, rotX)
                .scale(scaleX, scaleY, scaleZ)
                .translate(-pivotX / 16f, -pivotY / 16f, -pivotZ / 16f);
        if (parent == null) {
            modelSpace.set(localSpace);
        } else {
            modelSpace.set(parent.modelSpace).mul(localSpace);
        }
        return localSpace;
    }

    @Override
    public String toString() {
        return "GeoBone[" + name + "]";
    }
}
