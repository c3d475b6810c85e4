// Stand-in for the game's StructurePlaceSettings: how a template is placed (the stand-in honours ignoreEntities only).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {

    private boolean ignoreEntities;

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public boolean isIgnoreEntities() {
        return ignoreEntities;
    }
}
