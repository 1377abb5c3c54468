/*
 * Keeps the home id and the ordered, duplicate-free recents, all in normalized form. Changes go
 * through requestDelta and then apply, which writes Repository's JSON to the database and only
 * then dispatches onChange. The delta is cleared before that, so listeners can request a new one.
 * The started flag and load task are only held here for the code that loads the manager.
 */
package yo.lib.mp.model.location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import rs.lib.mp.event.Signal;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.task.Task;
import yo.lib.mp.model.database.MpOptionsDatabaseAccess;

/**
 * The user's locations: the home and the recents. apply() saves them as JSON under the jsonMap key
 * "location" and sends the requested delta to the listeners.
 */
public class LocationManager {
    public final Signal<Delta> onChange = new Signal<>();
    public final Repository repository = new Repository();
    private final List<String> recents = new ArrayList<>();
    private String homeId;
    private boolean started;
    private Delta delta;
    private Task loadTask;

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Does not touch started, the delta or the load task.
     */
    public void clear() {
        recents.clear();
        homeId = null;
    }

    /** Adds the ids not yet among the recents, at the front or at the end. */
    public void addRecents(List<String> ids, boolean toFront) {
        // Inserting at an advancing index keeps the given order: recents [gn:1] with ids ["2",
        // "gn:1", "3"] and toFront become [gn:2, gn:3, gn:1].
        int index = toFront ? 0 : recents.size();
        for (String id : ids) {
            // A null or blank id throws, and ids earlier in the list stay added.
            String normal = LocationId.normalizeId(id);
            // Checking after each insert also drops duplicates within ids.
            if (!recents.contains(normal)) recents.add(index++, normal);
        }
    }

    /** The home, or else the first recent. */
    public String resolveHomeId() {
        if (homeId != null) return homeId;
        if (recents.isEmpty()) throw new IllegalStateException("no home and no recents");
        return recents.get(0);
    }

    public Delta getDelta() {
        return delta;
    }

    public Delta requestDelta() {
        if (delta == null) delta = new Delta();
        return delta;
    }

    public void apply() {
        Delta d = delta;
        // With no requested delta, nothing is written and no listener is told.
        if (d == null) return;
        delta = null;
        MpOptionsDatabaseAccess.INSTANCE.getDb().getJsonMapQueries().insert("location", repository.writeJson().toString());
        onChange.dispatch(d);
    }

    public Task getLoadTask() {
        return loadTask;
    }

    public void setLoadTask(Task task) {
        loadTask = task;
    }

    public static String formatLatitudeOrNull(double value) {
        // Locale.US keeps the decimal point a dot in any locale: 50.08804 gives "50.0880", and NaN
        // gives null.
        return Double.isNaN(value) ? null : String.format(Locale.US, "%.4f", value);
    }

    public static String formatLongitudeOrNull(double value) {
        return formatLatitudeOrNull(value);
    }

    public static class Delta {
        public boolean home;
        public boolean all;

        public void setAll(boolean value) {
            all = value;
        }
    }

    /** Reads and writes the manager's JSON: {"home": id, "recents": [ids]}. */
    public class Repository {
        /** With restoreInfos, recents whose info is not in the cache are dropped. */
        public void readJson(JsonObject json, boolean restoreInfos) {
            String home = JsonUtil.getString(json, "home");
            // A missing or blank home clears homeId rather than keeping the old one.
            homeId = LocationId.normalizeIdOrNull(home);
            JsonArray array = JsonUtil.getArray(json, "recents");
            if (array == null) return;
            List<String> ids = new ArrayList<>();
            for (JsonElement e : array) {
                // Each element must be a JSON primitive, and its content is the id before
                // normalizing.
                String id = ((JsonPrimitive) e).getContent();
                if (!restoreInfos || LocationInfoCache.INSTANCE.getOrNull(id) != null) ids.add(id);
            }
            // Recents are not cleared first: ids already present keep their place, and new ones go
            // at the end.
            addRecents(ids, false);
        }

        public JsonObject writeJson() {
            List<JsonElement> ids = new ArrayList<>();
            for (String id : recents) ids.add(JsonElementKt.JsonPrimitive(id));
            java.util.Map<String, JsonElement> map = new java.util.LinkedHashMap<>();
            // Home is left out when unset, while recents are always written, even as an empty
            // array.
            if (homeId != null) map.put("home", JsonElementKt.JsonPrimitive(homeId));
            map.put("recents", new JsonArray(ids));
            return new JsonObject(map);
        }
    }
}
