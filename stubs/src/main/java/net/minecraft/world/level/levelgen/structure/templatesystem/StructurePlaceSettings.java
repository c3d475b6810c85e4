// Stand-in for the game's StructurePlaceSettings: how a template is placed (the stand-in takes none of its options).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
