// Stand-in for Minecraft (net.minecraft.nbt.NbtAccounter), written for this project from the calls the mod makes; not the real code.
package net.minecraft.nbt;

/** Counts the bytes and nesting depth read, failing once a limit is passed. */
public class NbtAccounter {
    private static final int MAX_DEPTH = 512;

    private final long quota;
    private long usage;
    private int depth;

    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) {
        if (bytes < 0 || usage + bytes > quota) {
            throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: " + (usage + bytes)
                    + " bytes where max allowed: " + quota);
        }
        usage += bytes;
    }

    public void pushDepth() {
        if (++depth > MAX_DEPTH) {
            throw new NbtAccounterException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
    }

    public void popDepth() {
        depth--;
    }

    /** Thrown when a read goes past the quota or depth. */
    public static class NbtAccounterException extends RuntimeException {
        public NbtAccounterException(String message) {
            super(message);
        }
    }
}
