package com.drabefen.manager.model;

import com.drabefen.nativeapi.adaptor.RoomUserInfo;

/**
 * <p>
 *     创建用户模型对象的工厂类
 * </p>
 *
 */
public class UserItemFactory {

    /**
     * 创建用户模型对象
     * @param userInfo 用户信息
     * @return 用户模型对象
     */
    public MeetingUser createUserItem(RoomUserInfo userInfo) {
        // Each call returns a new MeetingUser; no instance is reused.
        return new MeetingUser(userInfo);
    }

}
