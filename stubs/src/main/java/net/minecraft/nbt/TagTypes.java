// Stand-in for the game's TagTypes: the tag type for each type id.
package net.minecraft.nbt;

public final class TagTypes {
    private static final TagType<?>[] TYPES = {
            named("END", "TAG_End"),
            named("BYTE", "TAG_Byte"),
            named("SHORT", "TAG_Short"),
            named("INT", "TAG_Int"),
            named("LONG", "TAG_Long"),
            named("FLOAT", "TAG_Float"),
            named("DOUBLE", "TAG_Double"),
            named("BYTE[]", "TAG_Byte_Array"),
            named("STRING", "TAG_String"),
            named("LIST", "TAG_List"),
            named("COMPOUND", "TAG_Compound"),
            named("INT[]", "TAG_Int_Array"),
            named("LONG[]", "TAG_Long_Array")
    };

    private TagTypes() {}

    /**
     * The pretty name is dropped; the game's TagType also returns it from getPrettyName.
     */
    private static TagType<?> named(String name, String prettyName) {
        return new TagType<Tag>() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    public static TagType<?> getType(int id) {
        return id >= 0 && id < TYPES.length ? TYPES[id] : named("INVALID[" + id + "]", "UNKNOWN_" + id);
    }
}
