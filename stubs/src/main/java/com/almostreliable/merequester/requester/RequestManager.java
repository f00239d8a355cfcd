// Stand-in for ME Requester (com.almostreliable.merequester.requester.RequestManager), written for this project from the calls the mod makes; not the real code.
package com.almostreliable.merequester.requester;

import appeng.api.stacks.AEKey;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** A requester's fixed row of requests. */
public class RequestManager {
    /**
     * One request: whether it is on, what to keep in stock (null: nothing), how many, in batches of
     * how many, and the status shown to clients ("idle" while nothing is being crafted).
     */
    public record Request(boolean state, AEKey key, long amount, long batch, String clientStatus) {
        public static final Request EMPTY = new Request(false, null, 0, 1, "idle");
    }

    private static final Codec<Request> REQUEST_CODEC = Codec.compound(request -> {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("state", request.state());
        if (request.key() != null) {
            tag.put("key", AEKey.CODEC.encodeTag(request.key()).getOrThrow());
        }
        tag.putLong("amount", request.amount());
        tag.putLong("batch", request.batch());
        tag.putString("client_status", request.clientStatus());
        return tag;
    }, tag -> new Request(tag.getBoolean("state"),
            tag.contains("key") ? AEKey.CODEC.decodeTag(tag.get("key")).getOrThrow() : null,
            tag.getLong("amount"), tag.getLong("batch"), tag.getString("client_status")));

    /** merequester:exported_requests: one compound per request. */
    public static final DataComponentType<List<Request>> EXPORTED_REQUESTS = DataComponentType.<List<Request>>builder()
            .persistent(Codec.of(requests -> {
                ListTag list = new ListTag();
                requests.forEach(request -> list.add(REQUEST_CODEC.encodeTag(request).getOrThrow()));
                return list;
            }, tag -> {
                List<Request> requests = new ArrayList<>();
                for (Tag entry : (ListTag) tag) {
                    requests.add(REQUEST_CODEC.decodeTag(entry).getOrThrow());
                }
                return requests;
            })).build();

    private final Request[] requests;
    private final Runnable listener;

    public RequestManager(int size, Runnable listener) {
        this.requests = new Request[size];
        this.listener = listener;
        Arrays.fill(requests, Request.EMPTY);
    }

    public int size() {
        return requests.length;
    }

    public Request get(int index) {
        return requests[index];
    }

    public void set(int index, Request request) {
        requests[index] = request;
        listener.run();
    }

    public List<Request> toList() {
        return new ArrayList<>(Arrays.asList(requests));
    }
}
