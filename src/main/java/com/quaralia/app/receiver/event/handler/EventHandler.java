/*
 * Contract for one source of peripheral events: return an event for an intent it recognises, or
 * null so that the next handler is tried.
 */
package com.quaralia.app.receiver.event.handler;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quaralia.app.receiver.event.PeripheralEvent;

public interface EventHandler {
    @Nullable
    PeripheralEvent handle(@NonNull Context context, @NonNull Intent intent);
}
