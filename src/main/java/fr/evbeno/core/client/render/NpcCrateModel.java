/*
 * Maps each NPC to its geo, texture and animation files from one shared "folder/id" key of its
 * crate, so a crate's three files sit under matching paths. An entity with no crate uses TIER1's
 * files.
 */
package fr.evbeno.core.client.render;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.entity.NpcCrate;
import fr.evbeno.core.entity.NpcEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class NpcCrateModel extends GeoModel<NpcEntity>
{
	private static String key(NpcEntity entity)
	{
		NpcCrate c = entity.crate();
		if (c == null) c = NpcCrate.TIER1;
		// With folder "f" and id "x", the model resolves to "geo/f/x.geo.json".
		return c.folder() + "/" + c.id;
	}

	@Override
	public ResourceLocation getModelResource(NpcEntity entity)
	{
		return EvbenoCore.rl("geo/" + key(entity) + ".geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(NpcEntity entity)
	{
		return EvbenoCore.rl("textures/" + key(entity) + ".png");
	}

	@Override
	public ResourceLocation getAnimationResource(NpcEntity entity)
	{
		return EvbenoCore.rl("animations/" + key(entity) + ".animation.json");
	}
}
