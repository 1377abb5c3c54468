/*
 * Builds a landscape's display tree with the content container as the stage's child. It wraps the
 * given audio device (null for none) and keeps one selected actor, compared by identity.
 */
package scene

import rs.lib.mp.pixi.DisplayContainer
import sound.AudioDevice
import yo.lib.mp.gl.landscape.actor.LandscapeActor

/** Shows a landscape: its content container on a stage, its audio, and the actor the user selected. */
class LandscapeView(stageWidth: Float, soundPool: AudioDevice? = AudioDevice()) {
    private val stage = Stage(stageWidth)
    private val content = DisplayContainer().also { stage.addChild(it) }
    private val audio = LandscapeAudio(soundPool)
    var selected: LandscapeActor? = null

    fun getContentContainer() = content
    fun getStage() = stage
    fun getAudio() = audio
    fun isSelected(actor: LandscapeActor) = selected === actor

    fun deselect(actor: LandscapeActor) {
        // Only the actor that holds the selection can clear it, so a stale actor leaves a newer
        // choice alone.
        if (selected === actor) selected = null
    }
}

class Stage(private val width: Float) : DisplayContainer() {
    fun getWidth() = width
}

class LandscapeAudio(private val soundPool: AudioDevice?) {
    fun getSoundPool() = soundPool
}
