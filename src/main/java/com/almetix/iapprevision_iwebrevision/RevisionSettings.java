package com.almetix.iapprevision_iwebrevision;

/** Loader settings: forwardOrder stacks a field's revisions oldest first. */
public class RevisionSettings {
    public static boolean forwardOrder = true;
}
