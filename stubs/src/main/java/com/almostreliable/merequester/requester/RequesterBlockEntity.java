// Stand-in for ME Requester (com.almostreliable.merequester.requester.RequesterBlockEntity), written for this project from the calls the mod makes; not the real code.
package com.almostreliable.merequester.requester;

import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.util.SettingsFrom;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A networked block keeping a row of stock requests; exports and imports them with the memory card. */
public class RequesterBlockEntity extends AENetworkedBlockEntity {
    public static final int REQUEST_COUNT = 5;

    private final RequestManager requestManager = new RequestManager(REQUEST_COUNT, this::saveChanges);

    public RequesterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    /** The request at the index was changed from outside: whatever it was doing starts over, so it is idle. */
    public void requestChanged(int index) {
        RequestManager.Request request = requestManager.get(index);
        if (!request.clientStatus().equals("idle")) {
            requestManager.set(index, new RequestManager.Request(request.state(), request.key(), request.amount(),
                    request.batch(), "idle"));
        }
    }

    @Override
    protected void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, Player player) {
        super.exportSettings(mode, builder, player);
        builder.set(RequestManager.EXPORTED_REQUESTS, requestManager.toList());
    }

    /** Request i takes entry i of the imported list; requests past its end stay as they are. */
    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
        super.importSettings(mode, input, player);
        List<RequestManager.Request> requests = input.get(RequestManager.EXPORTED_REQUESTS);
        if (requests != null) {
            for (int i = 0; i < Math.min(requests.size(), requestManager.size()); i++) {
                requestManager.set(i, requests.get(i));
            }
        }
    }
}
