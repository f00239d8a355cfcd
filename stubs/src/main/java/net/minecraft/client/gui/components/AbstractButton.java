// Stand-in for Minecraft (net.minecraft.client.gui.components.AbstractButton), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A widget pressed by a click, or by Enter or Space while it has focus. */
public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE && keyCode != GLFW.GLFW_KEY_KP_ENTER) return false;
        onPress();
        return true;
    }
}
