/*
 * Event holding a PhotoLocationData list. getEventData returns the same list it was given, not a
 * copy.
 */
package com.renvovan.model;

import java.util.List;

public final class EventListData implements EventData {
    private List<PhotoLocationData> mDataList;

    public EventListData(List<PhotoLocationData> dataList) {
        this.mDataList = dataList;
    }

    @Override
    public final Object getEventData() {
        return mDataList;
    }
}
