/*
 * Reserves and then takes the items a storage upgrade needs, so that either every requested stack
 * is obtained or none is. The constructor snapshots the player inventory into before and a working
 * plan. Each reserve call draws first from the optional item source, then from inventory slots.
 * extractAll checks the inventory against the snapshot, pulls source items and writes the plan.
 * commit or rollback must follow.
 */
package com.torvanor.engineerstoolkit.compat.sophisticatedstorage;

import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** All-or-nothing item funding from an optional item source and the player inventory. */
final class StorageUpgradeFunding {
    /**
     * inventorySlot is -1 for parts drawn from the item source, which are flagged by network.
     */
    record Part(int inventorySlot, ItemStack stack, boolean network) {}
    static final class Request {
        final List<Part> parts = new ArrayList<>(); List<ItemStack> extracted = List.of();
        ItemStack preview(){ return parts.isEmpty()?ItemStack.EMPTY:parts.getFirst().stack.copyWithCount(1); }
        /**
         * Merges all extracted parts into one stack of the first part's item with the summed
         * count, e.g. 3 from the source plus 2 from a slot gives 5; empty until extractAll runs.
         */
        ItemStack tierStack(){ return extracted.isEmpty()?ItemStack.EMPTY:extracted.getFirst().copyWithCount(extracted.stream().mapToInt(ItemStack::getCount).sum()); }
    }
    private final Player player; private final UpgradeItemSource source; private final List<ItemStack> before=new ArrayList<>(), planned=new ArrayList<>(); private final List<Request> requests=new ArrayList<>(); private boolean inventoryWritten;

    StorageUpgradeFunding(UseOnContext context){
        player=context.getPlayer(); if(player==null) throw ConfigurationException.invalid();
        source=UpgradeItemSources.create(context);
        for(int i=0;i<player.getInventory().getContainerSize();i++){ before.add(player.getInventory().getItem(i).copy()); planned.add(before.getLast().copy()); }
    }
    Request reserve(ItemStack type,int count){ return reserve(type,count,false); }
    Request reserveModule(ItemStack type){ return reserve(type,1,true); }
    private Request reserve(ItemStack type,int count,boolean acceptConfiguredItem){
        // Slots are shrunk on a copy of the plan, so a reservation that falls short leaves earlier
        // reservations untouched.
        Request request=new Request(); List<ItemStack> trial=planned.stream().map(ItemStack::copy).collect(Collectors.toCollection(ArrayList::new)); int remaining=count;
        ItemStack wanted=type.copyWithCount(count); ItemStack network=source==null?ItemStack.EMPTY:acceptConfiguredItem?source.simulateMatchingItem(wanted):source.simulate(wanted);
        // The source may cover only part of the count, but a different item or a larger count is
        // rejected.
        if(!network.isEmpty()){ if(network.getItem()!=type.getItem() || network.getCount()>count) throw ConfigurationException.invalid(); request.parts.add(new Part(-1,network.copy(),true)); remaining-=network.getCount(); }
        // Main inventory slots and the offhand; armor slots are skipped.
        for(int i=0;remaining>0&&i<trial.size();i++){ if(i<Inventory.INVENTORY_SIZE||i==Inventory.SLOT_OFFHAND){ ItemStack stack=trial.get(i); if(!stack.isEmpty()&&stack.getItem()==type.getItem()){ int taken=Math.min(remaining,stack.getCount()); request.parts.add(new Part(i,stack.copyWithCount(taken),false)); stack.shrink(taken); remaining-=taken; } } }
        // A shortfall returns null, e.g. asking for 4 with 1 from the source and 2 in slots leaves
        // remaining at 1.
        if(remaining!=0) return null; for(int i=0;i<planned.size();i++) planned.set(i,trial.get(i)); requests.add(request); return request;
    }
    /**
     * Inventory parts are not removed one by one; writing the plan removes them all at once, after
     * the source parts have been extracted and matched.
     */
    void extractAll(){ for(int i=0;i<before.size();i++) if(!ItemStack.matches(before.get(i),player.getInventory().getItem(i))) throw ConfigurationException.invalid(); for(Request request:requests){ List<ItemStack> actual=new ArrayList<>(); for(Part part:request.parts){ ItemStack taken=part.network?source.extract(part.stack):part.stack.copy(); if(!ItemStack.matches(taken,part.stack)) throw ConfigurationException.invalid(); actual.add(taken.copy()); } request.extracted=actual; } inventoryWritten=true; write(planned); }
    boolean outOfRange(){ return source!=null&&source.isOutOfRange(); }
    void commit(){ sync(); if(source!=null) source.commit(); }
    /**
     * The snapshot is only written back if extractAll reached its inventory write, so an earlier
     * failure leaves the inventory as it is.
     */
    void rollback(){ if(inventoryWritten) write(before); if(source!=null) source.rollback(); sync(); }
    private void write(List<ItemStack> stacks){ for(int i=0;i<stacks.size();i++) player.getInventory().setItem(i,stacks.get(i).copy()); }
    private void sync(){ player.getInventory().setChanged(); player.inventoryMenu.broadcastChanges(); if(player.containerMenu!=player.inventoryMenu) player.containerMenu.broadcastChanges(); }
}
