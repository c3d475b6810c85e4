// Stand-in for the game's InputConstants: key types and keys named as the controls screen names them.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class InputConstants {
    private static final Map<String, Key> NAMED = new HashMap<>();

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public static Key getKey(String name) {
        if (NAMED.containsKey(name)) return NAMED.get(name);
        if (name.startsWith("scancode.")) return Type.SCANCODE.getOrCreate(Integer.parseInt(name.substring(9)));
        Type type = name.startsWith("key.mouse.") ? Type.MOUSE : Type.KEYSYM;
        for (int code = -1; code < 349; code++) {
            Key key = type.getOrCreate(code);
            if (key.getName().equals(name)) return key;
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int code) {
            Key key = map.get(code);
            if (key == null) {
                key = new Key(nameOf(this, code), this, code);
                map.put(code, key);
                NAMED.put(key.getName(), key);
            }
            return key;
        }
    }

    private static String nameOf(Type type, int code) {
        if (code == -1) return "key.keyboard.unknown";
        if (type == Type.MOUSE) {
            return switch (code) {
                case 0 -> "key.mouse.left";
                case 1 -> "key.mouse.right";
                case 2 -> "key.mouse.middle";
                default -> "key.mouse." + (code + 1);
            };
        }
        if (type == Type.SCANCODE) return "scancode." + code;
        if ((code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')) {
            return "key.keyboard." + Character.toLowerCase((char) code);
        }
        return "key.keyboard." + switch (code) {
            case 32 -> "space";
            case 256 -> "escape";
            case 257 -> "enter";
            case 258 -> "tab";
            case 259 -> "backspace";
            case 261 -> "delete";
            case 262 -> "right";
            case 263 -> "left";
            case 264 -> "down";
            case 265 -> "up";
            case 340 -> "left.shift";
            case 341 -> "left.control";
            case 342 -> "left.alt";
            // Keys missing from this table are named by their number here, whereas the game names
            // every GLFW key, such as key.keyboard.page.up.
            default -> (code >= 290 && code <= 314) ? "f" + (code - 289) : String.valueOf(code);
        };
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        public String getName() { return name; }

        /** A letter or digit key shows itself in capitals; other keys show their translation key. */
        public Component getDisplayName() {
            // Only letters and digits show as a literal here, whereas the game asks GLFW for the
            // name of any printable key.
            if (type == Type.KEYSYM && ((value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9'))) {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.translatable(name);
        }

        @Override
        public String toString() { return name; }
    }
}
