// Stand-in for NeoForge (IPayloadContext), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows: the receiving side's player. Work is run at once (one thread). */
public interface IPayloadContext {
    /** On the server the sending ServerPlayer; on the client the local player. */
    Player player();

    default CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }

    default <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        return CompletableFuture.completedFuture(work.get());
    }
}
