/*
 * Same shape as EventListData, holding a PhotoLocationData list; only the type tells the two
 * events apart.
 */
package com.renvovan.model;

import java.util.List;

public final class EventListUpdate implements EventData {
    private List<PhotoLocationData> mDataList;

    public EventListUpdate(List<PhotoLocationData> dataList) {
        this.mDataList = dataList;
    }

    @Override
    public final Object getEventData() {
        return mDataList;
    }
}
