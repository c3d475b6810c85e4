// Stand-in for the game's MultiPackResourceManager: resource packs as folders, each holding
// "<type>/<namespace>/<path>" (for example assets/minecraft/lang/fr_fr.json); later packs lie on top.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class MultiPackResourceManager implements ResourceManager {

    private final String type;
    private final List<Path> packs;

    /**
     * @param type "assets" (client) or "data" (server)
     * @param packs pack root folders, bottom first
     */
    public MultiPackResourceManager(String type, List<Path> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    private Path file(Path pack, ResourceLocation location) {
        return pack.resolve(type).resolve(location.getNamespace()).resolve(location.getPath());
    }

    /**
     * Unlike the game's Resource, this one names its source by the pack folder's name and carries
     * no metadata supplier, so no .mcmeta file is read.
     */
    private static Resource resource(Path pack, Path file) {
        return new Resource(pack.getFileName() == null ? pack.toString() : pack.getFileName().toString(),
                () -> Files.newInputStream(file));
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = file(packs.get(i), location);
            if (Files.isRegularFile(file)) {
                return Optional.of(resource(packs.get(i), file));
            }
        }
        return Optional.empty();
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        for (Path pack : packs) {
            Path file = file(pack, location);
            if (Files.isRegularFile(file)) {
                stack.add(resource(pack, file));
            }
        }
        return stack;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        // The keys are sorted by their full "namespace:path" text, whereas ResourceLocation's own
        // ordering compares the path first, so listings can come out in a different order from the
        // game's.
        Map<ResourceLocation, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Map.Entry<ResourceLocation, List<Resource>> e : listResourceStacks(path, filter).entrySet()) {
            List<Resource> stack = e.getValue();
            out.put(e.getKey(), stack.get(stack.size() - 1));
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path pack : packs) {
            Path root = pack.resolve(type);
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path nsDir : (Iterable<Path>) namespaces::iterator) {
                    Path base = nsDir.resolve(path);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    String namespace = nsDir.getFileName().toString();
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String rel = nsDir.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryBuild(namespace, rel);
                            if (id != null && filter.test(id)) {
                                out.computeIfAbsent(id, k -> new ArrayList<>()).add(resource(pack, file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
