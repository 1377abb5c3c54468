// Stand-in for the Spine animation runtime and its art (not rebuilt): placeholder animations from spine/placeholder.json.
package village.spine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import village.geom.Point2d

/** A placeholder animation: its length in seconds and its events' times by name. */
class AnimationData(val duration: Float, val events: Map<String, Float>)

/** The placeholder data: animations by name and bone positions (relative to the skeleton's root). */
object SpineData {
    /**
     * Parsed on the first use of SpineData; a missing resource fails at the !!, and a missing key
     * fails at getValue.
     */
    private val root = Json.parseToJsonElement(SpineData::class.java.getResource("/spine/placeholder.json")!!.readText()).jsonObject
    val animations = root.getValue("animations").jsonObject.mapValues { (_, v) ->
        val events = v.jsonObject["events"]?.jsonObject?.mapValues { it.value.jsonPrimitive.float }
        // An animation without an events object gets an empty map and fires nothing.
        AnimationData(v.jsonObject.getValue("duration").jsonPrimitive.float, events ?: emptyMap())
    }
    /**
     * Each bone is read from a two-number array as (x, y).
     */
    val bones = root.getValue("bones").jsonObject.mapValues { (_, v) ->
        Point2d(v.jsonArray[0].jsonPrimitive.float, v.jsonArray[1].jsonPrimitive.float)
    }
}

/**
 * One animation playing on a track. When the track time passes one of its events (first pass only),
 * the listener gets (entry, 5, event time, event name). Unless it loops, it is complete after its
 * duration.
 */
class TrackEntry(private val name: String, private val loop: Boolean) {
    /**
     * The name must be among the parsed animations, or building the entry throws.
     */
    private val data = SpineData.animations.getValue(name)
    private var trackTime = 0f
    private var timeScale = 1f
    private var listener: ((TrackEntry, Int, Float, String) -> Unit)? = null

    fun getName() = name
    fun getTrackTime() = trackTime
    fun getTimeScale() = timeScale
    fun setTimeScale(value: Float) {
        timeScale = value
    }
    fun setListener(value: (TrackEntry, Int, Float, String) -> Unit) {
        listener = value
    }
    /**
     * A looping entry never completes; a 2 s one-shot completes once trackTime reaches 2.
     */
    fun isComplete() = !loop && trackTime >= data.duration

    internal fun update(dt: Float) {
        val from = trackTime
        // A timeScale of 0.5 plays at half speed, and 0 holds the entry still.
        trackTime += dt * timeScale
        for ((event, time) in data.events) {
            // An event fires when its time lies in the step's range from the old time to the new
            // time, start included. An event at 0.3 fires on a step from 0.25 to 0.35, and an
            // event at 0 fires on the first update.
            if (time >= from && time < trackTime) listener?.invoke(this, 5, time, event)
        }
    }
}

/** A skeleton's animation state: four tracks, bone positions; mix and slot colours change nothing shown. */
class SpineObject {
    private val tracks = arrayOfNulls<TrackEntry>(4)

    fun getTracks() = tracks
    fun setDefaultMix(value: Float) {}
    /**
     * A fresh entry at time 0 replaces whatever the slot held; a track outside 0 to 3 throws.
     */
    fun setAnimation(track: Int, name: String, loop: Boolean) = TrackEntry(name, loop).also { tracks[track] = it }

    fun setSlotColorTransform(slot: String, transform: FloatArray) {}
    fun getBone(name: String): Point2d = SpineData.bones.getValue(name)

    fun update(dt: Float) {
        for (entry in tracks) entry?.update(dt)
    }
}
