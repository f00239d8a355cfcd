// Stand-in for Pipez (de.maxhenkel.pipez.blocks.tileentity.types.PipeType), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez.blocks.tileentity.types;

import com.mojang.serialization.Codec;
import de.maxhenkel.pipez.Filter;
import de.maxhenkel.pipez.FluidFilter;
import de.maxhenkel.pipez.GasFilter;
import de.maxhenkel.pipez.ItemFilter;
import de.maxhenkel.pipez.blocks.tileentity.UpgradeTileEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/**
 * One kind of transfer a pipe does. Its settings live on the upgrade item, in this type's data
 * component; an upgrade without the component reports the defaults.
 */
public class PipeType<T, F extends Filter<?, ?>> {
    public static final PipeType<Item, ItemFilter> ITEM = new PipeType<>("item", ItemFilter::new);
    public static final PipeType<Fluid, FluidFilter> FLUID = new PipeType<>("fluid", FluidFilter::new);
    public static final PipeType<Integer, Filter<?, ?>> ENERGY = new PipeType<>("energy", null);
    public static final PipeType<Object, GasFilter> GAS = new PipeType<>("gas", GasFilter::new);

    private final String name;
    private final Supplier<F> filterFactory;
    private final DataComponentType<UpgradeData> dataComponentType;

    public PipeType(String name, Supplier<F> filterFactory) {
        this.name = name;
        this.filterFactory = filterFactory;
        this.dataComponentType = DataComponentType.<UpgradeData>builder()
                .persistent(Codec.compound(this::save, this::load)).build();
    }

    /** The settings one upgrade holds for one pipe type. */
    public record UpgradeData(UpgradeTileEntity.RedstoneMode redstoneMode, UpgradeTileEntity.Distribution distribution,
            UpgradeTileEntity.FilterMode filterMode, List<Filter<?, ?>> filters) {
        public UpgradeData {
            filters = List.copyOf(filters);
        }
    }

    public String getName() {
        return name;
    }

    public DataComponentType<UpgradeData> getDataComponentType() {
        return dataComponentType;
    }

    public boolean hasFilter() {
        return filterFactory != null;
    }

    public F createFilter() {
        if (filterFactory == null) {
            throw new UnsupportedOperationException(name + " pipes have no filters");
        }
        return filterFactory.get();
    }

    public UpgradeTileEntity.RedstoneMode getDefaultRedstoneMode() {
        return UpgradeTileEntity.RedstoneMode.IGNORED;
    }

    public UpgradeTileEntity.Distribution getDefaultDistribution() {
        return UpgradeTileEntity.Distribution.ROUND_ROBIN;
    }

    public UpgradeTileEntity.FilterMode getDefaultFilterMode() {
        return UpgradeTileEntity.FilterMode.WHITELIST;
    }

    private UpgradeData data(ItemStack upgrade) {
        UpgradeData data = upgrade.get(dataComponentType);
        return data != null ? data
                : new UpgradeData(getDefaultRedstoneMode(), getDefaultDistribution(), getDefaultFilterMode(), List.of());
    }

    public UpgradeTileEntity.RedstoneMode getRedstoneMode(ItemStack upgrade) {
        return data(upgrade).redstoneMode();
    }

    public UpgradeTileEntity.Distribution getDistribution(ItemStack upgrade) {
        return data(upgrade).distribution();
    }

    public UpgradeTileEntity.FilterMode getFilterMode(ItemStack upgrade) {
        return data(upgrade).filterMode();
    }

    public List<Filter<?, ?>> getFilters(ItemStack upgrade) {
        return data(upgrade).filters();
    }

    public void setRedstoneMode(ItemStack upgrade, UpgradeTileEntity.RedstoneMode mode) {
        UpgradeData d = data(upgrade);
        upgrade.set(dataComponentType, new UpgradeData(mode, d.distribution(), d.filterMode(), d.filters()));
    }

    public void setDistribution(ItemStack upgrade, UpgradeTileEntity.Distribution distribution) {
        UpgradeData d = data(upgrade);
        upgrade.set(dataComponentType, new UpgradeData(d.redstoneMode(), distribution, d.filterMode(), d.filters()));
    }

    public void setFilterMode(ItemStack upgrade, UpgradeTileEntity.FilterMode mode) {
        UpgradeData d = data(upgrade);
        upgrade.set(dataComponentType, new UpgradeData(d.redstoneMode(), d.distribution(), mode, d.filters()));
    }

    public void setFilters(ItemStack upgrade, List<Filter<?, ?>> filters) {
        UpgradeData d = data(upgrade);
        upgrade.set(dataComponentType, new UpgradeData(d.redstoneMode(), d.distribution(), d.filterMode(), filters));
    }

    private CompoundTag save(UpgradeData data) {
        CompoundTag tag = new CompoundTag();
        tag.putString("RedstoneMode", data.redstoneMode().name());
        tag.putString("Distribution", data.distribution().name());
        tag.putString("FilterMode", data.filterMode().name());
        ListTag filters = new ListTag();
        data.filters().forEach(filter -> filters.add(filter.toNbt()));
        tag.put("Filters", filters);
        return tag;
    }

    private UpgradeData load(CompoundTag tag) {
        List<Filter<?, ?>> filters = new ArrayList<>();
        for (Tag filter : tag.getList("Filters", Tag.TAG_COMPOUND)) {
            filters.add(createFilter().getCodec().parse(NbtOps.INSTANCE, filter).getOrThrow());
        }
        return new UpgradeData(UpgradeTileEntity.RedstoneMode.valueOf(tag.getString("RedstoneMode")),
                UpgradeTileEntity.Distribution.valueOf(tag.getString("Distribution")),
                UpgradeTileEntity.FilterMode.valueOf(tag.getString("FilterMode")), filters);
    }

    @Override
    public String toString() {
        return name;
    }
}
