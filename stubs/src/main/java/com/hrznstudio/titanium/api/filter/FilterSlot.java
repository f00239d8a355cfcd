// Stand-in for Titanium (com.hrznstudio.titanium.api.filter.FilterSlot), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.api.filter;

/** One ghost slot of a filter. */
public class FilterSlot<T> {
    private final int filterID;
    private T filter;

    public FilterSlot(int filterID, T filter) {
        this.filterID = filterID;
        this.filter = filter;
    }

    public int getFilterID() {
        return filterID;
    }

    public T getFilter() {
        return filter;
    }

    public void setFilter(T filter) {
        this.filter = filter;
    }
}
