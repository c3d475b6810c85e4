// Stand-in for the loader's FMLEnvironment: the side the stand-in host runs as (a client with its integrated server).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {

    /** The host runs the client and its integrated server together. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
