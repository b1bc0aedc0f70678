/*
 * Holds groups for the favourite requests: SessionManager's collectionFrame sends the id, name and
 * members of each, and EnshrineManager copies the same fields into its tables.
 */
package com.drabefen.onlinecall.entity;

import java.util.ArrayList;

/**
 * Groups of the online-call service, as the favourite requests send them.
 */
public class GroupListResponse {

    /** One group: id, name, members and whether it is a favourite (1). */
    public static class GroupInfo {
        /**
         * A long here, while each GroupMember's userId is an int; both end up in INTEGER columns
         * of enshrine.db.
         */
        private long groupId;
        private String groupName;
        /**
         * Has no setter, so it stays 0 unless a JSON parser fills it.
         */
        private int collectionFlag;
        /**
         * May be null; EnshrineManager.addCollection then stores no members, and
         * SessionManager.collectionFrame sends an empty MemberList.
         */
        private ArrayList<GroupMember> members;

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getCollectionFlag() {
            return collectionFlag;
        }

        public ArrayList<GroupMember> getMembers() {
            return members;
        }

        public void setMembers(ArrayList<GroupMember> members) {
            this.members = members;
        }

        /** A member of a group. */
        public static class GroupMember {
            /**
             * Sent as "UserId" beside displayName as "UserDisplayName" in the favourite frames.
             */
            private int userId;
            private String displayName;

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public String getDisplayName() {
                return displayName;
            }

            public void setDisplayName(String displayName) {
                this.displayName = displayName;
            }
        }
    }
}
