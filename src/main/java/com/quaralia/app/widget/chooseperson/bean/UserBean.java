package com.quaralia.app.widget.chooseperson.bean;

import android.text.TextUtils;

/**
 * A user row of the contact plug-in's lists. Two beans are the same user when their userguids are
 * equal, so a user is chosen once whichever list it was picked from.
 */
public class UserBean {
    public String userguid;
    public String displayname;
    public String sequenceid;

    @Override
    public boolean equals(Object o) {
        return o instanceof UserBean && TextUtils.equals(userguid, ((UserBean) o).userguid);
    }

    @Override
    public int hashCode() {
        return userguid == null ? 0 : userguid.hashCode();
    }
}
