/*
 * Gives each landscape part a lifecycle driven by its host. attach runs the subclass hook before
 * the colour transforms, so applyColorTransforms sees whatever onAttach set up. Both transform
 * arrays start as identity multipliers.
 */
package scene

/**
 * A part of a landscape shown in a [room]. attach() calls onAttach() and then applies the colour
 * transforms; detach() calls onDetach(); dispose() detaches if needed and calls onDispose().
 */
abstract class LandscapeElement(val room: Room) {
    /** The colour transform of the element's surfaces (a DisplayObject colour transform); set by the host. */
    var colorTransform = floatArrayOf(1f, 1f, 1f, 1f)

    /** The colour transform of its lit parts (e.g. glass at night); set by the host. */
    var lightColorTransform = floatArrayOf(1f, 1f, 1f, 1f)
    private var live = false
    private var disposed = false

    fun attach() {
        live = true
        onAttach()
        applyColorTransforms()
    }

    fun detach() {
        live = false
        onDetach()
    }

    fun dispose() {
        // An attached element is detached first, so onDetach runs before onDispose.
        if (live) detach()
        onDispose()
        // Set last, so isDisposed is still false while onDispose runs.
        disposed = true
    }

    fun isDisposed() = disposed

    fun setEnabled(enabled: Boolean) = onEnabledChanged(enabled)

    protected open fun onAttach() {}
    protected open fun onDetach() {}
    protected open fun onDispose() {}
    protected open fun onEnabledChanged(enabled: Boolean) {}
    open fun applyColorTransforms() {}
}
