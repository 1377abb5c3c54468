/*
 * Parses a server location node into fields and keeps the node itself, so LocationInfo can write
 * it back and copy it. readServerNode can be called again on an existing object and replaces every
 * field. The landscape items are the one mutable part: their flags can be set through the array
 * that getLandscapeItems returns.
 */
package yo.lib.mp.model.location;

import java.util.Objects;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.json.JsonUtil;

/** What the server says of a location: its "l" node. A node with "city" is a district of that city. */
public class ServerLocationInfo {
    private JsonObject node;
    private String id;
    private String name;
    private String digest;
    private String cityId;
    private String cityDigest;
    private LandscapeItem[] landscapeItems;

    public ServerLocationInfo(JsonObject node) {
        readServerNode(node);
    }

    public void readServerNode(JsonObject node) {
        String id = LocationId.normalizeIdOrNull(JsonUtil.getString(node, "id"));
        // The check comes before any assignment, so a rejected node leaves an existing object as
        // it was.
        if (id == null) throw new IllegalArgumentException("location id missing: " + node);
        this.node = node;
        this.id = id;
        name = JsonUtil.getString(node, "name");
        digest = JsonUtil.getString(node, "e_digest");
        cityId = JsonUtil.getString(node, "city");
        cityDigest = JsonUtil.getString(node, "e_city_digest");
        JsonArray items = JsonUtil.getArray(JsonUtil.getObject(node, "landscapes"), "l");
        // Reset first so that a node without items keeps none from an earlier read.
        landscapeItems = null;
        if (items != null) {
            landscapeItems = new LandscapeItem[items.size()];
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = (JsonObject) items.get(i);
                String version = JsonUtil.getString(item, "v");
                // A missing "v" gives version 0, and a non-numeric one makes parseInt throw
                // NumberFormatException.
                landscapeItems[i] = new LandscapeItem(JsonUtil.getString(item, "id"), version == null ? 0 : Integer.parseInt(version));
            }
        }
    }

    public JsonObject getNode() {
        return node;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDigest() {
        return digest;
    }

    public String getCityId() {
        return cityId;
    }

    public String requireCityId() {
        // Throws for a location without "city", where getCityId would return null instead.
        if (cityId == null) throw new IllegalStateException("not a district: " + id);
        return cityId;
    }

    public String getCityDigest() {
        return cityDigest;
    }

    public boolean isDistrict() {
        return cityId != null;
    }

    public LandscapeItem[] getLandscapeItems() {
        return landscapeItems;
    }

    /** A landscape the server offers for the location; items are the same landscape when their ids are. */
    public static class LandscapeItem {
        public final String shortId;
        public final int version;
        /**
         * Both flags start false on every read, since readServerNode builds new items.
         */
        public boolean isNew;
        public boolean isReloadRequired;

        public LandscapeItem(String shortId, int version) {
            this.shortId = shortId;
            this.version = version;
        }

        @Override
        public boolean equals(Object o) {
            // Only shortId is compared: items "150" v1 and "150" v2 are equal, so version and
            // flags play no part in contains checks or sets.
            return o instanceof LandscapeItem && Objects.equals(((LandscapeItem) o).shortId, shortId);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(shortId);
        }

        @Override
        public String toString() {
            // For example "150 v2 new".
            return shortId + " v" + version + (isNew ? " new" : "") + (isReloadRequired ? " reload" : "");
        }
    }
}
