// Stand-in for Minecraft (com.mojang.blaze3d.platform.InputConstants), written for this project from the calls the mod makes; not the real code.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Key constants and a key-down set that the host sets in place of the real keyboard. */
public final class InputConstants {
    public static final int KEY_H = GLFW.GLFW_KEY_H;
    public static final int KEY_N = GLFW.GLFW_KEY_N;
    public static final int KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;
    public static final int KEY_RSHIFT = GLFW.GLFW_KEY_RIGHT_SHIFT;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    /** Keys (GLFW key codes) currently held; the host adds and removes them. */
    public static final Set<Integer> KEYS_DOWN = new HashSet<>();

    private InputConstants() {}

    public static boolean isKeyDown(long window, int key) {
        return KEYS_DOWN.contains(key);
    }

    /** Key codes win over scan codes, as in the game: a scan code is used only for an unknown key code. */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == GLFW.GLFW_KEY_UNKNOWN ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        /** Printable keys show their character, others their kind and number. */
        public Component getDisplayName() {
            if (type == Type.MOUSE) return Component.literal("Button " + (value + 1));
            if (value == GLFW.GLFW_KEY_UNKNOWN) return Component.literal("Not bound");
            if (type == Type.KEYSYM && value > 32 && value < 127) return Component.literal(String.valueOf((char) value));
            return Component.literal((type == Type.KEYSYM ? "Key " : "Scancode ") + value);
        }

        @Override
        public String toString() { return type + ":" + value; }
    }
}
