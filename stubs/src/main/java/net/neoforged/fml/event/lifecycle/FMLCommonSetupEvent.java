// Stand-in for the loader's FMLCommonSetupEvent: mod-bus common setup; the host runs its enqueued work after posting.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {

    public FMLCommonSetupEvent() {}
}
