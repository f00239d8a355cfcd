/*
 * Exercises copy (sneaking click) and paste (plain click) with the registered gadget on spawn
 * blockers and GadgetWorld machines. Each test checks either the last chat message or the report
 * keys, and checks the ConfigurationProfile stored in the stack. clickAs clears the report before
 * its click and always puts the player back in survival, so each refusal assertion sees only the
 * keys of its own click. The refusal tests also check that a refused copy stores nothing and that
 * a refused paste leaves the target's settings object untouched.
 */
package com.torvanor.engineerstoolkit;

import static com.torvanor.engineerstoolkit.GadgetWorld.*;
import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torvanor.engineerstoolkit.compat.ConfigurationProfile;
import com.torvanor.engineerstoolkit.spawn.SpawnBlockerBlockEntity;
import com.torvanor.engineerstoolkit.spawn.SpawnContent;
import com.torvanor.engineerstoolkit.spawn.SpawnSettings;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** J2 copy and J3 paste through the registered gadget, on spawn blockers and machines. */
class GadgetCopyPasteTest {
    /**
     * A spawn blocker profile names this id both as its adapter and as its block.
     */
    private static final ResourceLocation SPAWN_BLOCKER = ResourceLocation.parse("engineerstoolkit:spawn_blocker");

    private static SpawnBlockerBlockEntity blocker(BlockPos pos) {
        host(); // the blocker is registered once the host has booted
        return place(pos, SpawnContent.BLOCK.get());
    }

    /** The report keys after a click with the player in the given game mode. */
    private static List<String> clickAs(GameType mode, BlockPos pos, boolean sneak) {
        var player = host().player();
        player.setGameMode(mode);
        // Clearing first makes the returned list hold only the keys produced by this one click.
        forgetReport();
        try {
            click(player, pos, sneak);
        } finally {
            // Restored in finally so a failing click cannot leave later steps or tests in
            // spectator or adventure mode.
            player.setGameMode(GameType.SURVIVAL);
        }
        return report();
    }

    @Test
    void copyStoresTheBlockersSettings() {
        var source = blocker(new BlockPos(6000, 64, 0));
        source.apply(source.settings().geometry(SpawnSettings.Shape.SPHERE, 7, 60, 70, host().level()));
        var stack = gadgetInHand(host().player());
        click(host().player(), source.getBlockPos(), true);
        assertEquals(MESSAGE + "copied", lastMessage(host().player()));
        var profile = ConfigurationProfile.read(stack);
        assertEquals(List.of(SPAWN_BLOCKER, SPAWN_BLOCKER), List.of(profile.adapter(), profile.block()));
        // The stored settings equal the blocker's own saved tag, so paste can reapply them
        // exactly.
        assertEquals(source.settings().save(), profile.settings());
        // These sphere settings are summarised in four lines.
        assertEquals(4, profile.summary().size());
    }

    @Test
    void copyRefusals() {
        var pos = new BlockPos(6000, 64, 4);
        blocker(pos);
        var stack = gadgetInHand(host().player());
        // Spectator and adventure players are both refused before anything is read from the block.
        assertEquals(List.of(MESSAGE + "denied"), clickAs(GameType.SPECTATOR, pos, true));
        assertEquals(List.of(MESSAGE + "denied"), clickAs(GameType.ADVENTURE, pos, true));
        place("machine", new BlockPos(6000, 64, 6));
        // No data-pack definition is loaded for the plain "machine" block here, so no adapter
        // claims it.
        assertEquals(List.of(MESSAGE + "unsupported"), clickAs(GameType.SURVIVAL, new BlockPos(6000, 64, 6), true));
        // At RIVAL_POS both the api_machine adapter and the rival adapter claim the block, which
        // gives the conflict refusal.
        place("api_machine", RIVAL_POS);
        assertEquals(List.of(MESSAGE + "conflict"), clickAs(GameType.SURVIVAL, RIVAL_POS, true));
        // None of the four refused copies wrote a profile.
        assertFalse(ConfigurationProfile.isStored(stack));
    }

    @Test
    void pasteAppliesTheStoredSettings() {
        var source = blocker(new BlockPos(6000, 64, 8));
        source.apply(source.settings().geometry(SpawnSettings.Shape.CYLINDER, 9, 10, 20, host().level()));
        var target = blocker(new BlockPos(6002, 64, 8));
        var stack = gadgetInHand(host().player());
        click(host().player(), source.getBlockPos(), true);
        click(host().player(), target.getBlockPos(), false);
        assertEquals(MESSAGE + "pasted", lastMessage(host().player()));
        assertEquals(source.settings(), target.settings());
        // Pasting does not use up the profile, so the same copy can be pasted again.
        assertTrue(ConfigurationProfile.isStored(stack));
    }

    @Test
    void pasteRefusals() {
        var pos = new BlockPos(6000, 64, 12);
        var target = blocker(pos);
        var before = target.settings();
        var stack = gadgetInHand(host().player());
        // Pasting from an empty gadget answers with the tooltip's empty key.
        assertEquals(List.of("tooltip.engineerstoolkit.configuration_gadget.empty"),
                clickAs(GameType.SURVIVAL, pos, false));
        var machine = new BlockPos(6000, 64, 14);
        place("api_machine", machine);
        // Stores an api_machine profile, which the spawn blocker then refuses as a mismatch.
        click(host().player(), machine, true);
        assertEquals(List.of(MESSAGE + "mismatch"), clickAs(GameType.SURVIVAL, pos, false));
        // Writes a spawn blocker profile with revision 2 by hand; the constructor takes adapter,
        // revision, block, settings and summary in that order.
        new ConfigurationProfile(SPAWN_BLOCKER, 2, SPAWN_BLOCKER, before.save(), List.of()).write(stack);
        assertEquals(List.of(MESSAGE + "outdated"), clickAs(GameType.SURVIVAL, pos, false));
        // assertSame shows that none of the three refused pastes replaced the blocker's settings
        // object.
        assertSame(before, target.settings());
    }
}
