/*
 * Defines the client config for the gadget report as a ModConfigSpec built once in the static
 * initializer, which nests both settings under a gadgetReport section and then builds SPEC. The
 * two IntValue fields are read through that spec, so they only hold file values once SPEC has been
 * loaded by the config system.
 */
package com.torvanor.engineerstoolkit;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ToolkitClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue REPORT_BACKGROUND_OPACITY;
    public static final ModConfigSpec.IntValue REPORT_DISPLAY_SECONDS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("gadgetReport");
        REPORT_BACKGROUND_OPACITY = builder
                .comment("Background opacity of the left-side gadget report, in percent. 0 hides the background; 100 is solid. Text stays readable.")
                .translation("configuration.engineerstoolkit.report_background_opacity")
                .defineInRange("backgroundOpacityPercent", 65, 0, 100);
        REPORT_DISPLAY_SECONDS = builder
                .comment("Total visible time for each report, in seconds. Long reports fit their pages into this time; the final page fades out.",
                        "Opening a screen pauses the timer. Changes to this value apply to the next report.")
                .translation("configuration.engineerstoolkit.report_display_seconds")
                .defineInRange("displaySeconds", 6, 1, 60);
        // pop closes the section before build, so both values stay under gadgetReport.
        builder.pop();
        SPEC = builder.build();
    }

    private ToolkitClientConfig() {
    }
}
