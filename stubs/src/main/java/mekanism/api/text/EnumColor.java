// Stand-in for Mekanism (mekanism.api.text.EnumColor), written for this project from the calls the mod makes; not the real code.
package mekanism.api.text;

import net.minecraft.network.chat.Component;

/** The colours Mekanism uses for transporters and ejectors. */
public enum EnumColor {
    BLACK("Black"), DARK_BLUE("Dark Blue"), DARK_GREEN("Dark Green"), DARK_AQUA("Dark Aqua"),
    DARK_RED("Dark Red"), PURPLE("Purple"), ORANGE("Orange"), GRAY("Light Gray"), DARK_GRAY("Gray"),
    INDIGO("Indigo"), BRIGHT_GREEN("Lime"), AQUA("Aqua"), RED("Red"), PINK("Magenta"), YELLOW("Yellow"),
    WHITE("White"), BROWN("Brown"), BRIGHT_PINK("Pink");

    private final String englishName;

    EnumColor(String englishName) {
        this.englishName = englishName;
    }

    public Component getColoredName() {
        return Component.literal(englishName);
    }
}
