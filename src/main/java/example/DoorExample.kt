/*
 * Runs a Door through a scripted session and prints its state at each step. It builds a view and a
 * room, fills the content container with named groups for the door's day and night variants and
 * its back layers, and attaches the door. It then dispatches two pointer events as clicks, sets
 * color transforms and switches the room to night before disposing of the door. state() finds the
 * shown clip's wing and glass by hashed child names.
 */
package example

import door.Door
import geom.Point2d
import naming.NameHash
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Sprite
import scene.LandscapeView
import scene.Room

/** The host's part: builds a room with a door, clicks it open and shut, switches to night. */
fun runDoorExample() {
    val view = LandscapeView(800f)
    val room = Room(view)
    view.getContentContainer().apply {
        // Each variant holds a "door" wing (body and glass) and a frame; state() relies on these
        // names.
        addChild(group("door", variant("door_day"), variant("door_night")))
        addChild(group("door_back"))
        addChild(group("door_back_night"))
    }
    val door = Door(room)
    door.enterScreenPoint = Point2d(600f, 300f)
    door.openSoundName = "door_open"
    door.closedSoundName = "door_close"
    door.attach()
    println("attached: " + state(door))
    // An empty pointer event on the shown clip stands for a click; the second one toggles the door
    // back.
    door.currentMc.dispatchPointerEvent(PointerEvent())
    println("clicked: " + state(door))
    door.currentMc.dispatchPointerEvent(PointerEvent())
    println("clicked again: " + state(door))
    door.colorTransform = floatArrayOf(0.3f, 0.3f, 0.5f, 1f)
    door.lightColorTransform = floatArrayOf(1f, 0.9f, 0.6f, 1f)
    room.context.isNight = true
    println("night: " + state(door))
    door.dispose()
}

private fun state(door: Door): String {
    // The cast and the !! throw if the shown clip lacks a "door" container with a "glass" child.
    val wing = door.currentMc.childByNameOrNull(NameHash.fromString("door")) as DisplayContainer
    val glass = wing.childByNameOrNull(NameHash.fromString("glass"))!!
    return "shown=${door.currentMc.name} open=${door.isOpen()} wingOpen=${door.getMainTween().isOpen}" +
        " glass=${glass.colorTransform.contentToString()}"
}

private fun variant(name: String) =
    group(name, group("door", Sprite().named("body"), Sprite().named("glass")), Sprite().named("frame"))

private fun group(name: String, vararg children: DisplayObject) =
    DisplayContainer().named(name).apply { children.forEach { addChild(it) } }

/**
 * Returns the receiver, so naming can be chained inside group() calls.
 */
private fun <T : DisplayObject> T.named(name: String) = apply { this.name = name }
