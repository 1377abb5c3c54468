/*
 * Keeps the child list and each child's parent link in step, finds children by name hash, and maps
 * points between this container's space and the root's.
 */
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import village.geom.Point2d;

/** A display object that holds children, drawn in order (index 0 first, behind the others). */
public class DisplayContainer extends DisplayObject {
    private final List<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() {
        // A read-only view: callers cannot change it, but they see later changes.
        return Collections.unmodifiableList(children);
    }

    public void addChild(DisplayObject child) {
        // Removing first matters when the child is already here: the end index is read after the
        // removal, so re-adding moves the child last instead of going out of range.
        if (child.parent != null) child.parent.removeChild(child);
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        if (child.parent != null) child.parent.removeChild(child);
        children.add(index, child);
        child.parent = this;
    }

    public void removeChild(DisplayObject child) {
        if (children.remove(child)) child.parent = null;
    }

    /**
     * Returns the first match in draw order; names with equal hashes are not told apart.
     */
    public DisplayObject childByNameOrNull(int nameHash) {
        for (DisplayObject child : children) {
            if (child.getName() != null && child.getNameHash() == nameHash) return child;
        }
        return null;
    }

    /** Converts a point of this container's space to the root's, through each parent's position and scale. */
    public Point2d localToGlobal(Point2d point) {
        Point2d p = point.copy();
        // Applies scale and then offset from this container up to the root, e.g. (2,3) in a
        // container at x 10 with scale 2, under a root at the origin with scale 1, gives (14,6).
        for (DisplayObject o = this; o != null; o = o.parent) {
            p = new Point2d(p.getValues()[0] * o.getScale() + o.getX(), p.getValues()[1] * o.getScale() + o.getY());
        }
        return p;
    }

    public Point2d globalToLocal(Point2d point) {
        List<DisplayObject> chain = new ArrayList<>();
        for (DisplayObject o = this; o != null; o = o.parent) chain.add(0, o);
        Point2d p = point.copy();
        // Undoes each level root first, so (14,6) gives back (2,3).
        for (DisplayObject o : chain) {
            p = new Point2d((p.getValues()[0] - o.getX()) / o.getScale(), (p.getValues()[1] - o.getY()) / o.getScale());
        }
        return p;
    }
}
