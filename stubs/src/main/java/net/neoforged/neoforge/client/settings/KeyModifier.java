// Stand-in for NeoForge (KeyModifier), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

/**
 * The modifier key a mapping needs held. Modifier state is read from the held keys
 * (InputConstants.KEYS_DOWN). NONE is active when no modifier is held, except in GUI context
 * where it always is.
 */
public enum KeyModifier {
    CONTROL(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL),
    SHIFT(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT),
    ALT(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT),
    NONE();

    private final int[] keys;

    KeyModifier(int... keys) {
        this.keys = keys;
    }

    public boolean isActive(IKeyConflictContext context) {
        if (this == NONE) {
            if (context == KeyConflictContext.GUI) return true;
            for (KeyModifier modifier : values()) {
                if (modifier != NONE && modifier.isActive(context)) return false;
            }
            return true;
        }
        for (int key : keys) {
            if (InputConstants.isKeyDown(0L, key)) return true;
        }
        return false;
    }
}
