/*
 * User subtype that UserFactory creates for userRight 2, with no added behavior.
 */
package com.drabefen.manager.model.user;

import com.drabefen.nativeapi.adaptor.RoomUserInfo;

public class GuestUser extends User {

    GuestUser(RoomUserInfo userInfo) {
        super(userInfo);
    }
}
