/*
 * Public-API subclass of the compat exception that carries the same language key; invalid builds
 * the generic invalid-configuration key.
 */
package com.torvanor.engineerstoolkit.api;

public class ConfigurationException extends com.torvanor.engineerstoolkit.compat.ConfigurationException {
    public ConfigurationException(String translationKey) {
        super(translationKey);
    }

    public static ConfigurationException invalid() {
        return new ConfigurationException("message.engineerstoolkit.configuration_gadget.invalid");
    }
}
