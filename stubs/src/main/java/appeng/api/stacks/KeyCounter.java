// Stand-in for Applied Energistics 2 (appeng.api.stacks.KeyCounter), written for this project from the calls the mod makes; not the real code.
package appeng.api.stacks;

import appeng.api.config.FuzzyMode;

import it.unimi.dsi.fastutil.objects.AbstractObject2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Amounts per key; keys whose amount drops to zero are removed. */
public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public long get(AEKey key) {
        return amounts.getLong(key);
    }

    public void add(AEKey key, long amount) {
        set(key, get(key) + amount);
    }

    public void remove(AEKey key, long amount) {
        set(key, get(key) - amount);
    }

    public void set(AEKey key, long amount) {
        if (amount <= 0) {
            amounts.removeLong(key);
        } else {
            amounts.put(key, amount);
        }
    }

    /**
     * Entries for the stored variants of the same item as the given key (for every mode: the
     * stand-in keeps no damage values to compare).
     */
    public Iterable<Object2LongMap.Entry<AEKey>> findFuzzy(AEKey key, FuzzyMode mode) {
        List<Object2LongMap.Entry<AEKey>> result = new ArrayList<>();
        for (Object2LongMap.Entry<AEKey> entry : this) {
            if (entry.getKey().getId().equals(key.getId())) {
                result.add(new AbstractObject2LongMap.BasicEntry<>(entry.getKey(), entry.getLongValue()));
            }
        }
        return result;
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return amounts.object2LongEntrySet().iterator();
    }
}
