/*
 * Public entry point that reports API version 1 and registers non-null adapters with the compat
 * ConfigurationAdapters registry.
 */
package com.torvanor.engineerstoolkit.api;

import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;

import java.util.Objects;

public final class ToolkitApi {
    private ToolkitApi() {
    }

    public static int version() {
        return 1;
    }

    public static void register(ConfigurationAdapter adapter) {
        ConfigurationAdapters.register(Objects.requireNonNull(adapter, "adapter"));
    }
}
