// Stand-in for NeoForge (ItemCapability), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A named item capability. Lookup order: providers registered for the stack's item, then the item
 * itself when it is an instance of the capability's type; otherwise null.
 */
public final class ItemCapability<T, C> {
    private static final Map<ResourceLocation, ItemCapability<?, ?>> CREATED = new HashMap<>();

    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new HashMap<>();

    private ItemCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        ItemCapability<?, ?> existing = CREATED.get(name);
        if (existing != null) {
            if (existing.typeClass != typeClass || existing.contextClass != contextClass) {
                throw new IllegalArgumentException("Capability " + name + " already exists with other classes");
            }
            return (ItemCapability<T, C>) existing;
        }
        ItemCapability<T, C> created = new ItemCapability<>(name, typeClass, contextClass);
        CREATED.put(name, created);
        return created;
    }

    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public ResourceLocation name() { return name; }

    public Class<T> typeClass() { return typeClass; }

    public Class<C> contextClass() { return contextClass; }

    void addProvider(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        providers.computeIfAbsent(item, i -> new ArrayList<>()).add(provider);
    }

    /** Called by ItemStack.getCapability. */
    public T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) return null;
        for (ICapabilityProvider<ItemStack, C, T> provider : providers.getOrDefault(stack.getItem(), List.of())) {
            T found = provider.getCapability(stack, context);
            if (found != null) return found;
        }
        // When no provider answers, this stub returns the stack's item if it is an instance of the
        // capability type, but NeoForge does not do this and returns null. An item class that
        // merely implements the interface, with no registered provider, gets the capability here
        // but not in the game.
        return typeClass.isInstance(stack.getItem()) ? typeClass.cast(stack.getItem()) : null;
    }

    @Override
    public String toString() {
        return "ItemCapability[" + name + "]";
    }
}
