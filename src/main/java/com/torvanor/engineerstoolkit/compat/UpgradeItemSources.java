/*
 * Holds one swappable factory that builds an UpgradeItemSource for a tool use, and wraps feedback
 * messages when that source is out of range. register replaces the factory under a lock and
 * rejects null; the field is volatile, so create on another thread sees the newest factory.
 */
package com.torvanor.engineerstoolkit.compat;

import com.torvanor.engineerstoolkit.GadgetFeedback;

import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.context.UseOnContext;

public final class UpgradeItemSources {
    /**
     * The default factory returns null, so create gives null until something is registered.
     */
    private static volatile Function<UseOnContext, UpgradeItemSource> factory = context -> null;

    private UpgradeItemSources() {}

    public static synchronized void register(Function<UseOnContext, UpgradeItemSource> sourceFactory) {
        if (sourceFactory == null) {
            throw new IllegalArgumentException("Item source factory is required");
        }
        factory = sourceFactory;
    }

    public static UpgradeItemSource create(UseOnContext context) {
        return factory.apply(context);
    }

    /**
     * When out of range, a separate range notice is issued as well, and the given message is
     * wrapped in the out-of-range message.
     */
    public static Component rangeFeedback(Component feedback, boolean outOfRange) {
        if (outOfRange) {
            GadgetFeedback.issue(Component.translatable("feedback.engineerstoolkit.me_out_of_range"));
        }
        return outOfRange
                ? Component.translatable("message.engineerstoolkit.configuration_gadget.me_out_of_range", feedback)
                : feedback;
    }
}
