/*
 * Drives the configuration gadget between spawn blockers. Sneak-using it on a source copies that
 * blocker's settings, after which the gadget's tooltip summarises them. A plain use on another
 * blocker pastes them, while a use by a player who may not edit a third blocker leaves it at
 * defaults. Results are read from the last chat message, the tooltip text and the blockers'
 * settings.
 */
package com.torvanor.engineerstoolkit.spawn;

import static com.torvanor.engineerstoolkit.testing.Play.MESSAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.spawn.SpawnSettings.Redstone;
import com.torvanor.engineerstoolkit.spawn.SpawnSettings.Shape;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** J22: the configuration gadget copies, describes and pastes a blocker's settings. */
class SpawnBlockerAdapterTest {
    @Test
    void gadgetCopiesDescribesAndPastesBlockerSettings() {
        var host = Play.host();
        ServerPlayer player = Play.newPlayer("Configurer11");
        SpawnBlockerBlockEntity source = SpawnWorld.place(player, new BlockPos(11000, 70, 1600));
        SpawnBlockerBlockEntity target = SpawnWorld.place(player, new BlockPos(11000, 70, 1610));
        // The source gets non-default settings so a paste is visible: a sphere of radius 7,
        // redstone ignored, and two listed mobs of which one is blocked.
        source.apply(new SpawnSettings(Shape.SPHERE, 7, 0, 100, Redstone.IGNORE,
                Map.of(SpawnWorld.id("zombie"), true, SpawnWorld.id("pig"), false)));

        ItemStack gadget = new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get());
        player.setShiftKeyDown(true);
        SpawnWorld.useOn(player, gadget, source.getBlockPos());
        assertEquals(Component.translatable(MESSAGE + "copied"), player.messages.getLast());
        // Tooltip lines are compared as rendered strings, since the expected lines are built
        // separately from the gadget's own.
        List<String> tooltip = gadget.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
        // The summary arguments 2 and 1L match the two listed mobs and the one with a true flag.
        for (Component line : List.of(SpawnMessages.text("summary", 2, 1L), SpawnMessages.text("shape_sphere"),
                SpawnMessages.text("radius_value", 7), SpawnMessages.text("rs_ignore"))) {
            assertTrue(tooltip.contains(line.getString()), line.getString());
        }

        player.setShiftKeyDown(false);
        SpawnWorld.useOn(player, gadget, target.getBlockPos());
        assertEquals(Component.translatable(MESSAGE + "pasted"), player.messages.getLast());
        // The paste makes the target equal to the source in full, mob map included.
        assertEquals(source.settings(), target.settings());

        SpawnBlockerBlockEntity owned = SpawnWorld.place(player, new BlockPos(11000, 70, 1620));
        // A copy of the loaded gadget is used by a new player who did not place this blocker.
        SpawnWorld.useOn(Play.newPlayer("Intruder11"), gadget.copy(), owned.getBlockPos());
        assertEquals(SpawnSettings.defaults(host.level()), owned.settings(), "only those who may edit paste");
    }
}
