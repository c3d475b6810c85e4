// Stand-in for the game's DirectionProperty: a facing among some of the six directions.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {

    private final List<Direction> values;

    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class);
        this.values = List.copyOf(values);
    }

    public static DirectionProperty create(String name) {
        return create(name, Direction.values());
    }

    public static DirectionProperty create(String name, Direction... values) {
        // Properties made here are equal only to themselves, unlike the game's, which match on
        // name and allowed values.
        return new DirectionProperty(name, List.of(values));
    }

    @Override
    public Collection<Direction> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(Direction value) {
        return value.getName();
    }

    @Override
    public Optional<Direction> getValue(String name) {
        Direction d = Direction.byName(name);
        return d != null && values.contains(d) ? Optional.of(d) : Optional.empty();
    }
}
