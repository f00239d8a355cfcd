// Stand-in for Sophisticated Core (StackSettings), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.function.Consumer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Settings kept in an upgrade stack's custom data (at the root or under one key), so they travel
 * with the stack when the storage is saved, loaded or copied. Every change is reported to onChanged.
 */
public class StackSettings {
    protected final ItemStack upgrade;
    private final Consumer<ItemStack> onChanged;
    private final String key;

    public StackSettings(ItemStack upgrade, Consumer<ItemStack> onChanged, String key) {
        this.upgrade = upgrade;
        this.onChanged = onChanged;
        this.key = key;
    }

    protected CompoundTag read() {
        CompoundTag root = upgrade.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return key == null ? root : root.getCompound(key);
    }

    protected void write(Consumer<CompoundTag> change) {
        CustomData.update(DataComponents.CUSTOM_DATA, upgrade, root -> {
            CompoundTag data = key == null ? root : root.getCompound(key);
            change.accept(data);
            if (key != null) root.put(key, data);
        });
        onChanged.accept(upgrade);
    }

    protected boolean bool(String name, boolean fallback) {
        CompoundTag data = read();
        return data.contains(name) ? data.getBoolean(name) : fallback;
    }

    protected void setBool(String name, boolean value) {
        write(data -> data.putBoolean(name, value));
    }

    protected int number(String name, int fallback) {
        CompoundTag data = read();
        return data.contains(name) ? data.getInt(name) : fallback;
    }

    protected void setNumber(String name, int value) {
        write(data -> data.putInt(name, value));
    }

    protected <E extends Enum<E>> E option(String name, E fallback) {
        CompoundTag data = read();
        return data.contains(name) ? Enum.valueOf(fallback.getDeclaringClass(), data.getString(name)) : fallback;
    }

    protected void setOption(String name, Enum<?> value) {
        write(data -> data.putString(name, value.name()));
    }

    protected ItemStack stack(String name) {
        return ItemStack.parseOptional(RegistryAccess.BUILT_IN, read().getCompound(name));
    }

    protected void setStack(String name, ItemStack stack) {
        write(data -> data.put(name, stack.saveOptional(RegistryAccess.BUILT_IN)));
    }
}
