/*
 * Registers the schedule and contact actions under their names so the plugin framework can
 * dispatch calls to them.
 */
package com.quaralia.app.widget.calendarcontact;

import com.quaralia.plugin.PluginProvider;

public class ScheduleContactProvider extends PluginProvider {

    @Override
    protected void registerActions() {
        registerAction("ScheduleAction", new ScheduleAction());

        registerAction("ContactAction", new ContactAction());
    }
}
