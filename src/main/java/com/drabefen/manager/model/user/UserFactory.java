/*
 * Maps a RoomUserInfo's userRight to the matching User subtype.
 */
package com.drabefen.manager.model.user;

import com.drabefen.log.Logger2;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;

public class UserFactory {

    private static final String TAG = "UserFactory";

    public User createUser(RoomUserInfo roomUserInfo){

        switch (roomUserInfo.userRight){
            case 1: //围观
                return new ViewerUser(roomUserInfo);
            case 2: //来宾
                return new GuestUser(roomUserInfo);
            case 3: //主持人
                 return new HostUser(roomUserInfo);
            // Any other userRight is logged and still yields a ViewerUser, so callers always get a
            // User back.
            default:
                Logger2.error(TAG,"create User return null, userRight = " + roomUserInfo.userRight);
                return new ViewerUser(roomUserInfo);
        }

    }
}
