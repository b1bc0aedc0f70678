package com.drabefen.manager.model.user;

import com.drabefen.nativeapi.adaptor.RoomUserInfo;

/**
 * Built by UserFactory for userRight 1 and any unknown right. It adds nothing to User.
 */
public class ViewerUser extends User {

    ViewerUser(RoomUserInfo userInfo) {
        super(userInfo);
    }
}
