package com.drabefen.manager.model.user;

import com.drabefen.nativeapi.adaptor.RoomUserInfo;

/**
 * Built by UserFactory for userRight 3. It adds nothing to User.
 */
public class HostUser extends User {

    HostUser(RoomUserInfo userInfo) {
        super(userInfo);
    }
}
