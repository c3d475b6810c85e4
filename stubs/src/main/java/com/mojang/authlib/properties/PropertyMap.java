// Stand-in for authlib's PropertyMap: a multimap from property name to properties.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    /** The properties under key (empty when none); a live view is not kept. */
    public Collection<Property> get(String key) {
        List<Property> list = map.get(key);
        return list == null ? List.of() : List.copyOf(list);
    }

    /**
     * Here a repeated key and property pair is kept and put always returns true; authlib's
     * Guava-backed map ignores the repeat and returns false.
     */
    public boolean put(String key, Property value) {
        return map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public Collection<Property> removeAll(String key) {
        List<Property> old = map.remove(key);
        return old == null ? List.of() : old;
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public Collection<Property> values() {
        List<Property> all = new ArrayList<>();
        map.values().forEach(all::addAll);
        return all;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        int n = 0;
        for (List<Property> l : map.values()) n += l.size();
        return n;
    }

    public void clear() {
        map.clear();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
