/*
 * Base class for landscape scenes: it holds the layer, context, landscape view and play flag that
 * subclasses read, and runs their hooks in a fixed order.
 */
package scene;

import java.util.Collections;
import java.util.List;
import rs.lib.mp.task.CompositeTask;
import yo.lib.mp.model.landscape.LandscapeInfoDelta;

/**
 * A landscape scene: init(context) builds it (doInit) and lays it out, setPlay passes play changes
 * after init to doPlayChange (before init the scene reads isPlay() itself), layout() runs onLayout
 * and setupCamera, dispose() runs doDispose. Written in Java so that callers may use both the
 * property and the getter form.
 */
public abstract class BaseScene {
    private SceneLayer layer;
    private SceneContext context;
    private LandscapeView landscape;
    private boolean play;
    private boolean initialized;

    public void init(SceneContext context) {
        // Stored before doInit, so that parts built there, such as SceneBindings, can reach
        // getContext.
        this.context = context;
        doInit();
        // Set after doInit, so a play change made during doInit is only stored.
        initialized = true;
        // Lays out once after building; later calls to layout redo it.
        layout();
    }

    public void dispose() {
        doDispose();
    }

    public void layout() {
        onLayout();
        setupCamera();
    }

    public void setPlay(boolean value) {
        // Repeating the current value does nothing. setPlay(true) before init only stores true;
        // after init it also calls doPlayChange(true).
        if (play == value) return;
        play = value;
        if (initialized) doPlayChange(value);
    }

    public boolean isPlay() {
        return play;
    }

    public SceneLayer getLayer() {
        return layer;
    }

    public void setLayer(SceneLayer value) {
        layer = value;
    }

    public SceneContext getContext() {
        return context;
    }

    public LandscapeView getLandscape() {
        return landscape;
    }

    public void setLandscape(LandscapeView value) {
        landscape = value;
    }

    protected abstract void doInit();

    protected void doDispose() {
    }

    protected void doPlayChange(boolean play) {
    }

    protected void onLayout() {
    }

    protected void setupCamera() {
    }

    /** Prepares the scene for a screenshot, then runs the callback. */
    public void captureShot(String shotId, Runnable callback) {
        // The base captures nothing and runs the callback at once on the caller's thread.
        callback.run();
    }

    /** Adds the scene's loading to the parent task. */
    public void addLoadTask(CompositeTask parent) {
    }

    public void onInfoDelta(LandscapeInfoDelta delta) {
    }

    public List<Object> getChildren() {
        // An empty immutable list unless a subclass overrides it.
        return Collections.emptyList();
    }
}
