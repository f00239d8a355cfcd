/*
 * Checks that the gadget copies a Mekanism transmitter's per-side connection types, its
 * transporter colour and its diversion modes, and pastes them onto another transmitter. Each test
 * places blocks through Play and writes the source state directly on the transmitter. It then
 * copies with Play.copy, pastes with Play.paste or Play.use, and reads the target back. The
 * expected sides show the paste turning the copied pattern. When both transmitters touch a
 * machine, the machine sides are matched. When neither does, the source's pulling side is turned
 * onto the clicked face. Pasting onto a different transmitter kind is expected to report
 * "mismatch".
 */
package com.torvanor.engineerstoolkit.compat.mekanism;

import static com.torvanor.engineerstoolkit.testing.Play.MESSAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mekanism.api.text.EnumColor;
import mekanism.common.content.network.transmitter.DiversionTransporter;
import mekanism.common.content.network.transmitter.DiversionTransporter.DiversionControl;
import mekanism.common.content.network.transmitter.LogisticalTransporter;
import mekanism.common.content.network.transmitter.Transmitter;
import mekanism.common.lib.transmitter.ConnectionType;
import mekanism.common.tile.transmitter.TileEntityTransmitter;

import com.jerry.mekextras.common.content.network.transmitter.ExtraLogisticalTransporter;
import com.torvanor.engineerstoolkit.testing.Play;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** J15: Mekanism (and Extras) transmitter settings through the gadget. */
class MekanismTransmitterTest {
    /**
     * Play.place infers its return type from this assignment, so a block whose tile is not a
     * TileEntityTransmitter throws a ClassCastException here rather than later.
     */
    private static Transmitter<?, ?, ?> place(BlockPos pos, String namespace, String path) {
        TileEntityTransmitter tile = Play.place(pos, Play.block(namespace, path));
        return tile.getTransmitter();
    }

    @Test
    void cableSettingsPasteRotatedOntoTheTargetsMachineSide() {
        ServerPlayer player = Play.gadgetPlayer();
        // The target sits ten blocks east, so its neighbours are kept well apart from the
        // source's.
        BlockPos from = new BlockPos(8000, 64, 8030), to = from.offset(10, 0, 0);
        Transmitter<?, ?, ?> source = place(from, "mekanism", "basic_universal_cable");
        Transmitter<?, ?, ?> target = place(to, "mekanism", "basic_universal_cable");
        place(from.relative(Direction.NORTH), "mekanism", "basic_universal_cable");
        // The source's machine is to the west and the target's is to the east, so the paste must
        // turn the whole pattern by half a turn: west to east, north to south, east to west.
        MekanismMachineTest.place(from.relative(Direction.WEST), "enrichment_chamber");
        MekanismMachineTest.place(to.relative(Direction.EAST), "enrichment_chamber");
        source.setConnectionTypeRaw(Direction.WEST, ConnectionType.PULL);
        source.setConnectionTypeRaw(Direction.NORTH, ConnectionType.NONE);
        source.setConnectionTypeRaw(Direction.UP, ConnectionType.PUSH);
        // This right-click happens before the copy, so whatever it changes on the source is part
        // of the profile the paste is checked against.
        source.onRightClick(player, Direction.UP);

        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, from));
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, to));
        // the machine side (west) lands on the target's machine side (east); north (its right) on south
        assertEquals(ConnectionType.PULL, target.getConnectionTypeRaw(Direction.EAST));
        assertEquals(ConnectionType.NONE, target.getConnectionTypeRaw(Direction.SOUTH));
        assertEquals(ConnectionType.PUSH, target.getConnectionTypeRaw(Direction.UP));
        // The source's east side was never set, and the half turn maps it onto west, so west is
        // expected to stay NORMAL.
        assertEquals(ConnectionType.NORMAL, target.getConnectionTypeRaw(Direction.WEST));
        assertTrue(target.isRedstoneReactive());
    }

    @Test
    void withoutMachinesTheCopiedPullingSideTurnsOntoTheClickedFace() {
        ServerPlayer player = Play.gadgetPlayer();
        // Neither pipe has a machine beside it, so the rotation can only come from the copied
        // pulling side and the clicked face.
        BlockPos from = new BlockPos(8000, 64, 8036), to = from.offset(4, 0, 0);
        Transmitter<?, ?, ?> source = place(from, "mekanism", "basic_mechanical_pipe");
        Transmitter<?, ?, ?> target = place(to, "mekanism", "basic_mechanical_pipe");
        // South is the only PULL side, which makes it the anchor that the paste aligns with the
        // clicked face.
        source.setConnectionTypeRaw(Direction.SOUTH, ConnectionType.PULL);
        source.setConnectionTypeRaw(Direction.WEST, ConnectionType.PUSH);
        source.setConnectionTypeRaw(Direction.UP, ConnectionType.NONE);

        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, from));
        // The false flag means not sneaking, so this use pastes. Turning south onto the clicked
        // west face is a quarter turn: west goes to north, north to east, east to south, and up
        // and down are unchanged.
        assertEquals(List.of(MESSAGE + "pasted"), Play.use(player, Play.hit(to, Direction.WEST), false));
        // south (the anchor) lands on west, west (its left) on north, up stays up
        assertEquals(ConnectionType.PULL, target.getConnectionTypeRaw(Direction.WEST));
        assertEquals(ConnectionType.PUSH, target.getConnectionTypeRaw(Direction.NORTH));
        assertEquals(ConnectionType.NONE, target.getConnectionTypeRaw(Direction.UP));
        // The source's east was left NORMAL and lands on south after the quarter turn.
        assertEquals(ConnectionType.NORMAL, target.getConnectionTypeRaw(Direction.SOUTH));
        // A universal cable is not a mechanical pipe, so the pipe profile still held by the gadget
        // is refused on it.
        place(from.offset(8, 0, 0), "mekanism", "basic_universal_cable");
        assertEquals(List.of(MESSAGE + "mismatch"), Play.paste(player, from.offset(8, 0, 0)));
    }

    @Test
    void transporterColourAndDiversionModesPasteOnlyOntoTheSameFamily() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos pos = new BlockPos(8000, 64, 8040);
        // The casts give access to the family-specific setters. A wrong block here fails at the
        // cast, before any assertion.
        var coloured = (LogisticalTransporter) place(pos, "mekanism", "basic_logistical_transporter");
        // The Extras transporter is expected to take a basic logistical transporter's profile, so
        // both count as one family for the paste.
        var extras = (ExtraLogisticalTransporter) place(pos.offset(2, 0, 0), "mekanism_extras",
                "absolute_logistical_transporter");
        var diversion = (DiversionTransporter) place(pos.offset(4, 0, 0), "mekanism", "diversion_transporter");
        var otherDiversion = (DiversionTransporter) place(pos.offset(6, 0, 0), "mekanism", "diversion_transporter");
        coloured.setColor(EnumColor.RED);
        diversion.updateMode(Direction.EAST, DiversionControl.HIGH);
        diversion.setConnectionTypeRaw(Direction.DOWN, ConnectionType.NONE);

        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, pos));
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, pos.offset(2, 0, 0)));
        assertEquals(EnumColor.RED, extras.getColor());
        // A diversion transporter is outside the logistical family, so the colour profile does not
        // apply to it.
        assertEquals(List.of(MESSAGE + "mismatch"), Play.paste(player, pos.offset(4, 0, 0)));

        // Copying again replaces the profile the gadget holds. From here on only the diversion
        // settings are pasted.
        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, pos.offset(4, 0, 0)));
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, pos.offset(6, 0, 0)));
        // modes is indexed by Direction ordinal, one entry per side.
        assertEquals(DiversionControl.HIGH, otherDiversion.modes[Direction.EAST.ordinal()]);
        assertEquals(ConnectionType.NONE, otherDiversion.getConnectionTypeRaw(Direction.DOWN));
        // The reverse case also fails: a diversion profile cannot go onto the plain logistical
        // transporter at pos.
        assertEquals(List.of(MESSAGE + "mismatch"), Play.paste(player, pos));
    }
}
