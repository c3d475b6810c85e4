// Stand-in for the loader's FMLClientSetupEvent: mod-bus client setup; the host runs its enqueued work after posting.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {

    public FMLClientSetupEvent() {}
}
