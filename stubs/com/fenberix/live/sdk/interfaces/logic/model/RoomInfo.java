/*
 * Stand-in for the live-video SDK's room model (the SDK is not part of this project).
 */
package com.fenberix.live.sdk.interfaces.logic.model;

public class RoomInfo {
    private final Long roomId;
    private final String roomName;
    private final Integer roomPeoples;
    private final String roomUrl;

    public RoomInfo(Long roomId, String roomName, Integer roomPeoples, String roomUrl) {
        this.roomId = roomId;
        this.roomName = roomName;
        this.roomPeoples = roomPeoples;
        this.roomUrl = roomUrl;
    }

    public Long getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public Integer getRoomPeoples() {
        return roomPeoples;
    }

    /** The room's background image. */
    public String getRoomUrl() {
        return roomUrl;
    }
}
