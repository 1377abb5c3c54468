/*
 * A LocationInfo edit's record, with a list of landscape items and an all flag, kept from
 * requestDelta until that info's apply.
 */
package yo.lib.mp.model.location;

import java.util.ArrayList;
import java.util.List;

public class LocationInfoDelta {
    public final List<ServerLocationInfo.LandscapeItem> landscapeItems = new ArrayList<>();
    private boolean all;

    public boolean getAll() {
        return all;
    }

    public void setAll(boolean value) {
        all = value;
    }
}
