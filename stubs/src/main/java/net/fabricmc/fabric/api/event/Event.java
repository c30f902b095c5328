// Stand-in for Fabric API's Event: listeners are registered on it and called through its invoker.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
