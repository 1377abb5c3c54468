/*
 * Holds one location's state around a ServerLocationInfo and turns it to and from the JSON that
 * LocationInfoCache stores. Edits go through requestDelta and then apply, which marks the info in
 * LocationInfoCache, while setLandscapeId marks it at once without a delta. Nothing is written
 * here: the cache's own apply stores writeJson under the id.
 */
package yo.lib.mp.model.location;

import core.ThreadController;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonElementKt;
import rs.lib.mp.json.JsonUtil;

/**
 * A location's details: the server's info, the landscape chosen for it and, for a district, its
 * city. Its JSON is {"landscape": id, "demo": "true", "server": {server node}}.
 */
public class LocationInfo {
    private ServerLocationInfo serverInfo;
    private LocationInfo cityInfo;
    private String landscapeId;
    private boolean demo;
    private LocationInfoDelta delta;
    private ThreadController threadController;

    public LocationInfo(ServerLocationInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    /**
     * Any runtime error while parsing or reading, or data that readJson rejects, gives null
     * instead of an exception.
     */
    public static LocationInfo parseJsonString(String text) {
        LocationInfo info = new LocationInfo(null);
        try {
            return info.readJson(JsonUtil.parse(text)) ? info : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Returns false on data that is not a location info. */
    public boolean readJson(JsonElement json) {
        if (!(json instanceof JsonObject)) return false;
        JsonObject node = JsonUtil.getObject((JsonObject) json, "server");
        // The id is checked here because ServerLocationInfo's constructor throws on a missing id,
        // so bad data returns false with no field changed.
        if (node == null || LocationId.normalizeIdOrNull(JsonUtil.getString(node, "id")) == null) return false;
        serverInfo = new ServerLocationInfo(node);
        landscapeId = JsonUtil.getString((JsonObject) json, "landscape");
        // Only the exact string "true" counts, so a missing or other value clears demo.
        demo = "true".equals(JsonUtil.getString((JsonObject) json, "demo"));
        return true;
    }

    public JsonObject writeJson() {
        Map<String, JsonElement> map = new LinkedHashMap<>();
        // Landscape and demo are left out when unset, and readJson reads that back as null and
        // false, so a write followed by a read gives the same state.
        if (landscapeId != null) map.put("landscape", JsonElementKt.JsonPrimitive(landscapeId));
        if (demo) map.put("demo", JsonElementKt.JsonPrimitive("true"));
        map.put("server", serverInfo.getNode());
        return new JsonObject(map);
    }

    public String getId() {
        return serverInfo.getId();
    }

    public ServerLocationInfo getServerInfo() {
        return serverInfo;
    }

    public LocationInfo getCityInfo() {
        return cityInfo;
    }

    public void setCityInfo(LocationInfo value) {
        cityInfo = value;
    }

    public String getLandscapeId() {
        return landscapeId;
    }

    public void setLandscapeId(String value) {
        landscapeId = value;
        LocationInfoCache.INSTANCE.markChanged(this);
    }

    public void setThreadController(ThreadController value) {
        threadController = value;
    }

    public LocationInfoDelta requestDelta() {
        if (delta == null) delta = new LocationInfoDelta();
        return delta;
    }

    /** Ends the requested delta and marks the info for saving by the cache. */
    public void apply() {
        // The thread check runs before anything else, even when no delta is pending.
        if (threadController != null) threadController.checkThread();
        // Without a requested delta, the info is not marked changed.
        if (delta == null) return;
        delta = null;
        LocationInfoCache.INSTANCE.markChanged(this);
    }

    /** A copy without the city link, which the caller sets. */
    public LocationInfo copy() {
        // The same node is passed in and read again, so the copy gets the same id and items; the
        // delta and thread controller are not copied, and the copy is not put in the cache.
        LocationInfo copy = new LocationInfo(new ServerLocationInfo(serverInfo.getNode()));
        copy.landscapeId = landscapeId;
        copy.demo = demo;
        return copy;
    }

    @Override
    public String toString() {
        return "LocationInfo(id=" + getId() + ", name=" + serverInfo.getName() + ", landscape=" + landscapeId
            + (cityInfo != null ? ", city=" + cityInfo.getId() : "") + ")";
    }
}
