// Stand-in for Logistics Networks (me.almana.logisticsnetworks.data.LogisticsNetwork), written for this project from the calls the mod makes; not the real code.
package me.almana.logisticsnetworks.data;

import java.util.UUID;

/** A network: id, name, owner, and how often its cached state was invalidated. */
public class LogisticsNetwork {
    private final UUID id;
    private final String name;
    private final UUID ownerUuid;
    private int invalidations;

    public LogisticsNetwork(UUID id, String name, UUID ownerUuid) {
        this.id = id;
        this.name = name;
        this.ownerUuid = ownerUuid;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public int getInvalidations() {
        return invalidations;
    }

    public void invalidate() {
        invalidations++;
    }
}
