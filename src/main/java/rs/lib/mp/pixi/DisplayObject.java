/*
 * Holds one node's placement, look, name and pointer hookup. The name hash is worked out whenever
 * the name is set, and the package-private parent is kept by DisplayContainer as children move.
 */
package rs.lib.mp.pixi;

import naming.NameHash;
import rs.lib.mp.event.Signal;

/**
 * A node of the display tree. The renderer that would draw the tree is not rebuilt: a node keeps
 * its settings. Written in Java so that callers may use both the property and the getter form.
 */
public class DisplayObject {
    DisplayContainer parent;
    private String name;
    private int nameHash;
    private float x;
    private float y;
    /**
     * Multiplied during coordinate conversion, so it starts at 1 rather than 0.
     */
    private float scale = 1f;
    private float alpha = 1f;
    private boolean visible = true;
    /**
     * False by default, so pointer events are dropped until it is set.
     */
    private boolean interactive;
    private float[] colorTransform;
    private final Signal<PointerEvent> onPointerEvent = new Signal<>();

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
        // A null name gets hash 0; childByNameOrNull skips null names so that 0 cannot match them.
        nameHash = value == null ? 0 : NameHash.fromString(value);
    }

    public int getNameHash() {
        return nameHash;
    }

    public DisplayContainer getParent() {
        return parent;
    }

    public float getX() {
        return x;
    }

    public void setX(float value) {
        x = value;
    }

    public float getY() {
        return y;
    }

    public void setY(float value) {
        y = value;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float value) {
        scale = value;
    }

    public float getAlpha() {
        return alpha;
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        visible = value;
    }


    public void setInteractive(boolean value) {
        interactive = value;
    }

    public float[] getColorTransform() {
        return colorTransform;
    }

    /**
     * Stores the caller's array itself, so later writes to that array show through.
     */
    public void setColorTransform(float[] value) {
        colorTransform = value;
    }

    /** Pointer events on this object. A renderer would dispatch them; here the host does. */
    public Signal<PointerEvent> getOnPointerEvent() {
        return onPointerEvent;
    }

    /** Passes the event to the listeners if this object is interactive. */
    public void dispatchPointerEvent(PointerEvent e) {
        if (interactive) onPointerEvent.dispatch(e);
    }

    @Override
    public String toString() {
        // Prints e.g. "Shape(null)" before a name is set.
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
