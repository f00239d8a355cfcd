// Stand-in for Minecraft (net.minecraft.nbt.NbtIo), written for this project from the calls the mod makes; not the real code.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The binary NBT format: a named root (type id, UTF name, payload), optionally gzip-compressed;
 * on the network an unnamed root (type id, payload).
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)));
        write(tag, out);
        out.close();
    }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        return read(in, accounter);
    }

    /** Writes a root compound with an empty name. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return read(in, NbtAccounter.unlimitedHeap());
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return (CompoundTag) readPayload(in, type, accounter);
    }

    /** Network form: type id then payload, no name. */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            tag.write(out);
        }
    }

    public static Tag readAnyTag(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        return type == Tag.TAG_END ? EndTag.INSTANCE : readPayload(in, type, accounter);
    }

    /**
     * IO failures from a payload reach the caller here as plain IOException, unlike Minecraft,
     * which wraps a failed payload read in a ReportedNbtException that carries a crash report.
     */
    static Tag readPayload(DataInput in, byte type, NbtAccounter acc) throws IOException {
        switch (type) {
            case Tag.TAG_END -> {
                return EndTag.INSTANCE;
            }
            case Tag.TAG_BYTE -> {
                acc.accountBytes(9);
                return ByteTag.valueOf(in.readByte());
            }
            case Tag.TAG_SHORT -> {
                acc.accountBytes(10);
                return ShortTag.valueOf(in.readShort());
            }
            case Tag.TAG_INT -> {
                acc.accountBytes(12);
                return IntTag.valueOf(in.readInt());
            }
            case Tag.TAG_LONG -> {
                acc.accountBytes(16);
                return LongTag.valueOf(in.readLong());
            }
            case Tag.TAG_FLOAT -> {
                acc.accountBytes(12);
                return FloatTag.valueOf(in.readFloat());
            }
            case Tag.TAG_DOUBLE -> {
                acc.accountBytes(16);
                return DoubleTag.valueOf(in.readDouble());
            }
            case Tag.TAG_STRING -> {
                acc.accountBytes(36);
                String s = in.readUTF();
                acc.accountBytes(2L * s.length());
                return StringTag.valueOf(s);
            }
            case Tag.TAG_BYTE_ARRAY -> {
                int n = in.readInt();
                acc.accountBytes(24 + (long) n);
                byte[] data = new byte[n];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY -> {
                int n = in.readInt();
                acc.accountBytes(24 + 4L * n);
                int[] data = new int[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY -> {
                int n = in.readInt();
                acc.accountBytes(24 + 8L * n);
                long[] data = new long[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readLong();
                }
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                acc.pushDepth();
                byte elementType = in.readByte();
                int n = in.readInt();
                if (elementType == Tag.TAG_END && n > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                acc.accountBytes(37 + 4L * n);
                List<Tag> list = new ArrayList<>(Math.min(n, 512));
                for (int i = 0; i < n; i++) {
                    list.add(readPayload(in, elementType, acc));
                }
                acc.popDepth();
                return new ListTag(list, elementType);
            }
            case Tag.TAG_COMPOUND -> {
                acc.pushDepth();
                acc.accountBytes(48);
                // A LinkedHashMap keeps the keys in the order they were read, unlike Minecraft's
                // CompoundTag, which uses a HashMap, so key order after a load is not preserved
                // there.
                Map<String, Tag> map = new LinkedHashMap<>();
                byte entryType;
                while ((entryType = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    acc.accountBytes(28 + 2L * key.length());
                    Tag value = readPayload(in, entryType, acc);
                    if (map.put(key, value) == null) {
                        acc.accountBytes(36);
                    }
                }
                acc.popDepth();
                return new CompoundTag(map);
            }
            default -> throw new IOException("Invalid tag id: " + type);
        }
    }
}
