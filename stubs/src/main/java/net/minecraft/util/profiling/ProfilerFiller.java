// Stand-in for the game's ProfilerFiller: the profiler handed to reload listeners; it measures nothing.
package net.minecraft.util.profiling;

import java.util.function.Supplier;

public interface ProfilerFiller {

    default void push(String name) {}

    default void push(Supplier<String> name) {}

    default void pop() {}
}
