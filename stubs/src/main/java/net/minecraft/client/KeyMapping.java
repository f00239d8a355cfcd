// Stand-in for Minecraft (net.minecraft.client.KeyMapping), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/**
 * A named key binding with a key, category, conflict context and modifier. The host presses keys
 * through the static click/set (as the keyboard handler does): every binding on that key whose
 * context and modifier are active counts a click or changes its held state.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final IKeyConflictContext conflictContext;
    private final KeyModifier keyModifier;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int keyCode, String category) {
        this(name, conflictContext, KeyModifier.NONE, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext conflictContext, KeyModifier keyModifier, InputConstants.Type type,
            int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = conflictContext;
        this.keyModifier = keyModifier;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.add(this);
    }

    /** A press of the key: counts a click on each binding of it that is active. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.isActiveAndMatches(key)) mapping.clickCount++;
        }
    }

    /** The key going down or up: sets the held state of each binding of it that is active. */
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : ALL) {
            if (mapping.isActiveAndMatches(key)) mapping.setDown(held);
        }
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public InputConstants.Key getDefaultKey() { return defaultKey; }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public IKeyConflictContext getKeyConflictContext() { return conflictContext; }

    public KeyModifier getKeyModifier() { return keyModifier; }

    public boolean isDown() { return isDown; }

    public void setDown(boolean down) { isDown = down; }

    /** Takes one pending click, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isUnbound() {
        return key == InputConstants.UNKNOWN;
    }

    /** A key code matches a key-code binding; an unknown key code falls back to the scan code. */
    public boolean matches(int keyCode, int scanCode) {
        return keyCode == InputConstants.UNKNOWN.getValue()
                ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    public boolean isConflictContextAndModifierActive() {
        return conflictContext.isActive() && keyModifier.isActive(conflictContext);
    }

    public boolean isActiveAndMatches(InputConstants.Key pressed) {
        return pressed != InputConstants.UNKNOWN && pressed == key && isConflictContextAndModifierActive();
    }

    /** The key's name, after "Shift + " (or the other modifier) when the binding has one. */
    public Component getTranslatedKeyMessage() {
        if (keyModifier == KeyModifier.NONE) return key.getDisplayName();
        String modifier = keyModifier.name().charAt(0) + keyModifier.name().substring(1).toLowerCase(Locale.ROOT);
        return Component.literal(modifier + " + ").append(key.getDisplayName());
    }
}
