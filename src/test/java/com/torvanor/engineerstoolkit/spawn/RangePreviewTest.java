/*
 * Checks the client-side range preview that the spawn blocker screen toggles. The frame helper
 * posts a render-stage event with the camera at the blocker's centre and measures how far the
 * drawn vertices reach from it, so the outline's size can be compared with the live area. The
 * SpawnBlockerMenuTest harness opens the screen, presses its buttons and ticks, and its remember
 * and close steps run around each test.
 */
package com.torvanor.engineerstoolkit.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.spawn.SpawnSettings.Shape;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J31: show/hide range in the blocker's screen draws the live area's outline around the blocker. */
class RangePreviewTest {
    /** Renders one frame from the blocker's centre and returns the largest distance drawn along x and y. */
    private static List<Float> frame(BlockPos pos) {
        // DRAWN is static and keeps vertices across frames, so it is emptied first; otherwise an
        // earlier frame's vertices would raise the maxima.
        MultiBufferSource.BufferSource.DRAWN.clear();
        Camera camera = new Camera();
        camera.setPosition(Vec3.atCenterOf(pos));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), camera));
        List<Vector3f> drawn = List.copyOf(MultiBufferSource.BufferSource.DRAWN);
        // Takes the largest absolute coordinate on each axis; an empty frame gives 0 through
        // orElse, which is how "nothing drawn" shows up as [0, 0].
        return List.of((float) drawn.stream().mapToDouble(v -> Math.abs(v.x)).max().orElse(0),
                (float) drawn.stream().mapToDouble(v -> Math.abs(v.y)).max().orElse(0));
    }

    /**
     * An instance is kept only to run its remember and close steps around each test; opening,
     * pressing and ticking go through its static helpers.
     */
    private final SpawnBlockerMenuTest menu = new SpawnBlockerMenuTest();

    @BeforeEach
    void remember() {
        menu.remember();
    }

    @AfterEach
    void close() {
        menu.close();
    }

    @Test
    void showRangeDrawsTheLiveAreaUntilHidden() {
        var mc = Minecraft.getInstance();
        BlockPos pos = new BlockPos(11000, 70, 1000);
        SpawnBlockerBlockEntity blocker = SpawnBlockerMenuTest.open(pos, Map.of());
        // The client's player stands at the blocker, as the network would have it.
        Vec3 before = mc.player.position();
        mc.player.setPos(Vec3.atCenterOf(pos));
        try {
            assertEquals(List.of(0F, 0F), frame(pos), "nothing is drawn before show range");
            SpawnBlockerMenuTest.press("show_range");
            assertTrue(SpawnClient.showing(pos));
            // 32.5 is the radius of 32 blocks from the blocker block, plus the half block from its
            // centre to its edge.
            assertEquals(List.of(32.5F, 32.5F), frame(pos), "the default cube of radius 32");

            blocker.apply(blocker.settings().geometry(Shape.CYLINDER, 6, 60, 90, blocker.getLevel()));
            // The frame is checked after one tick, by which point the preview must show the
            // cylinder just applied.
            SpawnBlockerMenuTest.tick();
            // Horizontal: radius 6 + 0.5 = 6.5. Vertical: the camera sits at y 70.5 and the top of
            // block 90 is 91, so 91 - 70.5 = 20.5; the bottom at 60 is only 10.5 below, so 20.5 is
            // the maximum.
            assertEquals(List.of(6.5F, 20.5F), frame(pos), "the live cylinder from y 60 to the top of 90");

            SpawnBlockerMenuTest.press("hide_range");
            assertFalse(SpawnClient.showing(pos));
            assertEquals(List.of(0F, 0F), frame(pos));
        } finally {
            // Puts the client player back where it was so later tests see its original position.
            mc.player.setPos(before);
        }
    }
}
