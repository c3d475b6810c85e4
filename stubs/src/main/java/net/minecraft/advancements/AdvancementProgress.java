// Stand-in for the game's AdvancementProgress: which criteria of one advancement a player has.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {

    private final List<String> criteria = new ArrayList<>();
    private final Set<String> completed = new LinkedHashSet<>();

    /** Sets the criteria this progress counts (from the advancement); completed ones not in it are dropped. */
    public void update(Advancement advancement) {
        criteria.clear();
        criteria.addAll(advancement.criteria());
        completed.retainAll(criteria);
    }

    public boolean isDone() {
        return !criteria.isEmpty() && completed.containsAll(criteria);
    }

    public boolean revokeProgress(String criterion) {
        return completed.remove(criterion);
    }

    public Iterable<String> getCompletedCriteria() {
        return new ArrayList<>(completed);
    }
}
