// Stand-in for Titanium (com.hrznstudio.titanium.component.filter.MultiFilterComponent), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.component.filter;

import com.hrznstudio.titanium.api.filter.IFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The filters of a tile, in the order they were added. */
public class MultiFilterComponent {
    private final List<IFilter<?>> filters = new ArrayList<>();

    public void add(IFilter<?> filter) {
        filters.add(filter);
    }

    public List<IFilter<?>> getFilters() {
        return Collections.unmodifiableList(filters);
    }
}
