/*
 * Keeps at most one child script and forwards each frame's update to it. Switching mode always
 * disposes an old pet script first, and modes other than 3 leave no child script.
 */
package village.script

import village.actor.SpineActor
import village.events.EventDispatcher

/** The dog's script: runs one child script, picked by mode; mode 3 (fetch) runs a [DogPetScript]. */
class ScriptDogController(private val figure: SpineActor, private val dispatcher: EventDispatcher) {
    private var childScript: Any? = null

    fun getChildScript() = childScript

    /** A fresh child script each time; the old one stops answering the dispatcher's events. */
    fun requestMode(mode: Int) {
        (childScript as? DogPetScript)?.dispose()
        childScript = if (mode == 3) DogPetScript(figure, dispatcher) else null
    }

    fun update(dt: Float) {
        (childScript as? DogPetScript)?.update(dt)
    }
}
