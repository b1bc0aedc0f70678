package com.drabefen.onlinecall.entity;

/**
 * Reply of the room-delete, verification and binding requests; its fields are not read.
 */
public class CallRequest {
}
