/*
 * Location history reply. LocationHistory gives the user, the slice's offset, count and total (all
 * 0 until set), and its LocationData entries.
 */
package com.renvovan.model;

import java.util.List;

public final class HistoryResponse extends BaseResponse {
    public HistoryResponseBody response;

    public class HistoryResponseBody {
        public UserAccount user;
        public LocationHistory history;
        public String error;
        public int status_code;

    }

    public final class LocationHistory {
        public UserProfile profile;
        public String user_id;
        public int offset = 0;
        public int count = 0;
        public int total = 0;
        public List<LocationData> locations;
    }
}
