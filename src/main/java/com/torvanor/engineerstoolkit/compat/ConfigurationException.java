/*
 * Unchecked exception whose message is a language key; translationKey exposes that key for
 * display, and invalid builds the generic failure used by the preset and profile validators.
 */
package com.torvanor.engineerstoolkit.compat;

/** User-facing validation failure keyed by a language entry. */
public class ConfigurationException extends RuntimeException {
    private final String translationKey;

    public ConfigurationException(String translationKey) {
        super(translationKey);
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    public static ConfigurationException invalid() {
        return new ConfigurationException("message.engineerstoolkit.configuration_gadget.invalid");
    }
}
