/*
 * Tracks whether scrolling is enabled and whether a transition toward the first or last end is
 * running.
 */
package com.peldatia.launcher;

public class ScrollState {
    boolean enabled = true;
    boolean active = false;
    boolean toFirst = false;
    boolean toLast = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Sets active and exactly one of toFirst and toLast; any value other than TO_FIRST means
     * toLast.
     */
    public void startTransition(Direction direction) {
        active = true;
        toFirst = direction == Direction.TO_FIRST;
        toLast = !toFirst;
    }

    /**
     * Clears the transition but leaves enabled unchanged.
     */
    public void reset() {
        active = false;
        toFirst = false;
        toLast = false;
    }

    public boolean isToFirst() {
        return toFirst;
    }

    public boolean isToLast() {
        return toLast;
    }
}
