package com.torvanor.engineerstoolkit.api;

/** Versioned extension point for storing and applying a single block's settings. */
public interface ConfigurationAdapter extends com.torvanor.engineerstoolkit.compat.ConfigurationAdapter {
}
