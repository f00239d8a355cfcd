/*
 * Splits a catalogue into payloads: chunk 0 holds the metadata and each later chunk holds one
 * definition, all sharing a new transfer number. Encoded definition bytes are cached per instance.
 * On the receiving side, Receiver keeps one transfer per scope, stores chunks by index, and once
 * every index has arrived returns the metadata tag with a "structures" list added. Stale,
 * malformed or timed-out transfers are dropped and signalled by a null result.
 */
package com.torvanor.engineerstoolkit.multiblock;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

/** Splits the structure catalogue into bounded packets and reassembles them on receipt. */
final class CatalogChunks {
    /**
     * The per-chunk cap of 256 KiB is checked when encoding and again when receiving.
     */
    static final int MAX_BYTES = 256 * 1024;
    /**
     * The receiver ignores any payload that claims more than 258 chunks.
     */
    static final int MAX_CHUNKS = 258;
    /**
     * incrementAndGet starts at 1, so sent transfers always pass the receiver's check that
     * transfer > 0.
     */
    private static final AtomicLong NEXT = new AtomicLong();
    /**
     * Keyed by instance identity, so an equal but distinct definition is encoded again.
     */
    private static final Map<MultiblockDefinition, byte[]> CACHE = Collections.synchronizedMap(new IdentityHashMap<>());
    static void clearCache() { CACHE.clear(); }

    static List<BuilderNetwork.CatalogPayload> packets(Collection<MultiblockDefinition> definitions, CompoundTag metadata) {
        if (definitions.size() > MultiblockCatalog.MAX_STRUCTURES) {
            throw new IllegalArgumentException("Too many catalogue entries");
        }
        List<byte[]> encoded = new ArrayList<>();
        encoded.add(encode(metadata));
        for (MultiblockDefinition definition : definitions) {
            byte[] bytes = CACHE.get(definition);
            if (bytes == null) {
                CompoundTag tag = new CompoundTag();
                tag.put("definition", definition.save());
                bytes = encode(tag);
                // At 512 entries the whole cache is cleared instead of evicting single entries.
                if (CACHE.size() >= 512) CACHE.clear();
                CACHE.put(definition, bytes);
            }
            encoded.add(bytes);
        }
        long transfer = NEXT.incrementAndGet();
        List<BuilderNetwork.CatalogPayload> packets = new ArrayList<>();
        for (int i = 0; i < encoded.size(); i++) {
            packets.add(new BuilderNetwork.CatalogPayload(transfer, i, encoded.size(), encoded.get(i)));
        }
        return List.copyOf(packets);
    }

    /**
     * The written tag is read back once to prove it decodes. The mark and reset return the reader
     * index so the same bytes are then copied out, and the buffer is released even on failure.
     */
    private static byte[] encode(CompoundTag tag) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            buffer.writeNbt(tag);
            if (buffer.readableBytes() > MAX_BYTES) {
                throw new IllegalArgumentException("Catalogue entry too large");
            }
            buffer.markReaderIndex();
            buffer.readNbt();
            buffer.resetReaderIndex();
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            return bytes;
        } finally {
            buffer.release();
        }
    }

    /**
     * Holds state for at most one transfer at a time; its methods are not synchronized.
     */
    static final class Receiver {
        private Object scope;
        private long newest, expires;
        private CompoundTag[] chunks;
        private int received;
        void clear() { scope = null; newest = 0L; chunks = null; received = 0; }
        /**
         * A new scope object (compared by identity) resets everything, including newest. A timeout
         * only drops the partial chunks, so older transfer numbers stay ignored.
         */
        void expire(Object current, long now) {
            if (scope != current) { clear(); scope = current; }
            else if (chunks != null && now > expires) { chunks = null; received = 0; }
        }
        CompoundTag accept(BuilderNetwork.CatalogPayload payload, Object current, long now) {
            expire(current, now);
            // Payloads with impossible headers are ignored silently, before any state changes.
            if (current == null || payload.transfer() <= 0L || payload.count() < 1
                || payload.count() > MAX_CHUNKS || payload.index() < 0
                || payload.index() >= payload.count() || payload.bytes().length > MAX_BYTES) return null;
            // A newer transfer number replaces any partial transfer. Its window ends 30,000 units
            // of now after the first chunk that arrives.
            if (payload.transfer() < newest) return null;
            if (payload.transfer() > newest) {
                newest = payload.transfer();
                chunks = new CompoundTag[payload.count()];
                received = 0;
                expires = now + 30_000L;
            }
            // After completion or failure, chunks is null, so further chunks of that transfer are
            // dropped. A repeated index or a count that disagrees with the first chunk is dropped
            // too.
            if (chunks == null || chunks.length != payload.count() || chunks[payload.index()] != null) return null;
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.wrappedBuffer(payload.bytes()));
            try {
                CompoundTag tag = buffer.readNbt();
                // Trailing bytes after the tag make the chunk invalid.
                if (tag == null || buffer.isReadable()) throw new IllegalArgumentException("Invalid catalogue chunk");
                chunks[payload.index()] = tag;
            } catch (RuntimeException malformed) {
                // One bad chunk abandons the whole transfer. Because newest is unchanged, that
                // transfer cannot start over; only a higher number can.
                chunks = null; received = 0; return null;
            } finally { buffer.release(); }
            // Returns null until the last missing index arrives. For a count of 3, the third
            // distinct chunk triggers assembly.
            if (++received != chunks.length) return null;
            // Chunk 0 is copied, so the result does not share that tag's contents.
            CompoundTag result = chunks[0].copy();
            ListTag structures = new ListTag();
            for (int i = 1; i < chunks.length; i++) {
                // A chunk without a definition discards the assembled transfer.
                if (!chunks[i].contains("definition", Tag.TAG_COMPOUND)) { chunks = null; return null; }
                structures.add(chunks[i].getCompound("definition"));
            }
            result.put("structures", structures);
            chunks = null;
            return result;
        }
    }
}
