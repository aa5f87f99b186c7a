package games.brennan.dungeontrain.editor;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/// Session-only map of `contentsId → carriage type id` for Contents
/// variants: the shell chosen to render around a Contents piece while
/// it is being edited.
///
/// Not persisted: the map lives in memory only and is cleared when the
/// server stops.
@EventBusSubscriber(modid = "dungeontrain")
public final class ContentsShellOverrides {

    /**
     * Plain HashMap guarded by the synchronized accessors; every read and write must go through
     * them, since the map is shared across threads.
     */
    private static final Map<String, String> SHELL_BY_CONTENTS = new HashMap<>();

    private ContentsShellOverrides() {}

    /// The session shell override for the contents variant id, if one
    /// has been set.
    public static synchronized Optional<String> get(String contentsId) {
        return Optional.ofNullable(SHELL_BY_CONTENTS.get(contentsId));
    }

    public static synchronized void set(String contentsId, String carriageId) {
        SHELL_BY_CONTENTS.put(contentsId, carriageId);
    }

    public static synchronized void clearAll() {
        SHELL_BY_CONTENTS.clear();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Runs on server stop so overrides from one session never carry into the next world loaded
        // in the same process.
        clearAll();
    }
}
