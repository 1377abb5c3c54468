/*
 * Keeps the window's current landscape and a display tree that shows it. The stage has one
 * landscape container, which holds at most one child named after the current landscape. The model
 * restores the last saved choice when it is built, and the selector changes it, stores non-preview
 * choices under "landscape", redraws the container, and then calls onSelect.
 */
package controller

import android.content.Context
import hostapp.AppHost
import landscapeload.LandscapeLoadRequest
import rs.lib.mp.pixi.DisplayContainer

/**
 * The window: its landscape model and selector, and its stage, the display tree a renderer would
 * draw (the renderer is not rebuilt).
 */
class WindowController(context: Context, private val onSelect: () -> Unit) {
    val stage = DisplayContainer().apply { name = "stage" }
    private val landscapeView = DisplayContainer().apply { name = "landscape" }
    private val model = WindowModel(LandscapeModel(context))
    private val selector = LandscapeSelector()

    /**
     * Shows the restored landscape at once, so the tree matches the model from the start.
     */
    init {
        stage.addChild(landscapeView)
        model.getLandscapeModel().landscape?.let(::show)
    }

    fun getModel() = model

    fun getLandscapeSelector() = selector

    private fun show(request: LandscapeLoadRequest) {
        // Copies the children first, so removing them does not change the list being iterated.
        landscapeView.children.toList().forEach(landscapeView::removeChild)
        // The child is named after the URL's last segment, e.g. ".../l/abc" gives "abc".
        landscapeView.addChild(DisplayContainer().apply { name = request.url.substringAfterLast('/') })
    }

    inner class LandscapeSelector {
        /** Makes [request] the window's current landscape; with [save] a non-preview one is kept as the user's choice. */
        fun select(request: LandscapeLoadRequest, save: Boolean) {
            model.getLandscapeModel().landscape = request
            if (save && !request.isPreview) AppHost.getOptions().edit().putString(KEY, request.url).apply()
            show(request)
            // Called last, after the model and the tree are updated, so the callback sees the new
            // landscape.
            onSelect()
        }
    }

    class WindowModel(private val landscapeModel: LandscapeModel) {
        fun getLandscapeModel() = landscapeModel
    }

    /** The window's current landscape, at first the one the user chose last. */
    class LandscapeModel(private val context: Context) {
        /**
         * Null when no choice was ever saved.
         */
        var landscape = AppHost.getOptions().getString(KEY, null)?.let { LandscapeLoadRequest(context, it).apply { isPreview = false } }

        fun getLandscapeContext() = context
    }

    private companion object {
        /**
         * The same key is used by the model that reads the choice and the selector that writes it.
         */
        const val KEY = "landscape"
    }
}
