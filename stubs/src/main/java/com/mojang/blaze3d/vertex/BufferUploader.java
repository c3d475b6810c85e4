// Stand-in for the game's BufferUploader: a mesh is "drawn" by closing it.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {
        if (mesh != null) mesh.close();
    }

    public static void draw(MeshData mesh) {
        if (mesh != null) mesh.close();
    }

    public static void reset() {}
}
