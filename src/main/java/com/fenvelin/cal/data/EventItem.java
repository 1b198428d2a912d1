package com.fenvelin.cal.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of one day: custom and synced events, and one state value that the calendar draws
 * as a dot (0 is no state).
 */
public class EventItem {

    private final List<CustomEvent> mCustomEvents = new ArrayList<CustomEvent>();
    private final List<SyncEvent> mSyncEvents = new ArrayList<SyncEvent>();
    private int mState;

    public void addCustomEvent(List<CustomEvent> events) {
        mCustomEvents.addAll(events);
    }

    public void addSyncEvent(List<SyncEvent> events) {
        mSyncEvents.addAll(events);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public void resetState() {
        mState = 0;
    }
}
