// Stand-in for the Paper API: something that happened, passed to listeners by priority.
package org.bukkit.event;

public abstract class Event {
    /** The same list as the event class's static getHandlerList. */
    public abstract HandlerList getHandlers();
}
