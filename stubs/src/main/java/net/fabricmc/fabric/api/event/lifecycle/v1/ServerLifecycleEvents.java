// Stand-in for Fabric API's ServerLifecycleEvents: SYNC_DATA_PACK_CONTENTS, fired by the stand-in server on join and reload.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

public final class ServerLifecycleEvents {
    /**
     * Only this event is offered here; Fabric's class also has server start, stop and reload
     * events.
     */
    public static final Event<SyncDataPackContents> SYNC_DATA_PACK_CONTENTS = EventFactory.createArrayBacked(
            SyncDataPackContents.class, listeners -> (player, joined) -> {
                for (SyncDataPackContents listener : listeners) {
                    listener.onSyncDataPackContents(player, joined);
                }
            });

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface SyncDataPackContents {
        void onSyncDataPackContents(ServerPlayer player, boolean joined);
    }
}
