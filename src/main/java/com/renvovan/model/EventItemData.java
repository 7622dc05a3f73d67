/*
 * Event holding one PhotoLocationData, which getEventData returns as an Object.
 */
package com.renvovan.model;

public final class EventItemData implements EventData {
    private PhotoLocationData mData;

    public EventItemData(PhotoLocationData data) {
        this.mData = data;
    }

    @Override
    public final Object getEventData() {
        return mData;
    }
}
