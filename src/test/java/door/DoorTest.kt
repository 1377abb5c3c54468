/*
 * Builds a minimal door display tree in a LandscapeView and checks how Door wires itself to it.
 * Clicks open and close the door, night swaps the day and night variants, and detach and dispose
 * drop every listener. The tree has "door" with variants "door_day" and "door_night", each a
 * "door" group of "body" and "glass" sprites, plus the backs "door_back" and "door_back_night". A
 * man placed in the doorway blocks clicks.
 */
package door

import creature.Man
import geom.Point2d
import naming.NameHash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Sprite
import scene.LandscapeView
import scene.Room

@RunWith(RobolectricTestRunner::class)
class DoorTest {
    private val view = LandscapeView(800f)
    private val room = Room(view)
    private val content = view.getContentContainer()

    private fun group(name: String, vararg children: DisplayObject) =
        DisplayContainer().apply { this.name = name; children.forEach { addChild(it) } }

    private fun variant(name: String) = group(name, group("door", Sprite().apply { this.name = "body" }, Sprite().apply { this.name = "glass" }))

    /**
     * Walks child names via NameHash, and a missing name fails the !! with a NullPointerException.
     */
    private fun DisplayContainer.find(vararg path: String): DisplayObject =
        path.fold(this as DisplayObject) { o, n -> (o as DisplayContainer).childByNameOrNull(NameHash.fromString(n))!! }

    /**
     * The flags let a test leave out a back to see attach fail.
     */
    private fun door(back: Boolean = true, backNight: Boolean = true): Door {
        content.addChild(group("door", variant("door_day"), variant("door_night")))
        if (back) content.addChild(group("door_back"))
        if (backNight) content.addChild(group("door_back_night"))
        return Door(room).apply { enterScreenPoint = Point2d(600f, 0f); openSoundName = "open"; closedSoundName = "close" }
    }

    @Test
    fun clicksToggleTheDoorAndNightSwapsVariants() {
        val door = door()
        door.attach()
        assertEquals("door_day", door.currentMc.name)
        // A click on the shown variant opens the door and its tween, and a click on the day back
        // closes both.
        door.currentMc.dispatchPointerEvent(PointerEvent())
        assertTrue(door.isOpen() && door.getMainTween().isOpen)
        content.find("door_back").dispatchPointerEvent(PointerEvent())
        assertFalse(door.isOpen() || door.getMainTween().isOpen)
        // Each sound name is played with the "core/" prefix.
        assertEquals(listOf("core/open", "core/close"), view.getAudio().getSoundPool()!!.played)
        room.context.isNight = true
        assertEquals("door_night", door.currentMc.name)
        // At night the day variant and the day back are hidden.
        assertFalse(content.find("door", "door_day").isVisible || content.find("door_back").isVisible)
        val man = Man(view)
        door.placeMan(man)
        door.detach()
        // Detach disposes the placed man and unparents him.
        assertTrue(man.isDisposed())
        assertNull(man.parent)
        assertFalse(door.currentMc.onPointerEvent.hasListeners() || content.find("door_back_night").onPointerEvent.hasListeners())
        door.dispose()
        // Dispose removes the door's listener on the room context.
        assertFalse(room.context.onChange.hasListeners())
    }

    @Test
    fun dayNightChangesWhileDetachedWaitForTheNextAttach() {
        val door = door()
        room.context.isNight = true
        door.attach()
        door.detach()
        // A change while detached adds no listeners, and the next attach wires the day variant.
        room.context.isNight = false
        assertFalse(door.currentMc.onPointerEvent.hasListeners())
        door.attach()
        door.currentMc.dispatchPointerEvent(PointerEvent())
        assertTrue(door.isOpen())
        door.detach()
        // A second detach and attach wires the listeners again rather than leaving them off.
        door.attach()
        assertTrue(door.currentMc.onPointerEvent.hasListeners())
    }

    @Test
    fun missingPartsThrow() {
        content.addChild(group("door"))
        // A door group without variants fails on attach.
        assertThrows(IllegalStateException::class.java) { Door(room).attach() }
        // Removed so that door() can add a complete group.
        content.removeChild(content.find("door"))
        // Attach also fails when only the night back is missing.
        assertThrows(IllegalStateException::class.java) { door(backNight = false).attach() }
    }

    @Test
    fun clicksAreIgnoredOnceAManIsInTheDoorway() {
        val door = door()
        door.attach()
        val man = Man(view)
        view.selected = man
        door.placeMan(man)
        // After placeMan the click leaves the door shut, the selection is cleared, and the man is
        // a child of the current variant.
        door.currentMc.dispatchPointerEvent(PointerEvent())
        assertFalse(door.isOpen())
        assertNull(view.selected)
        assertSame(door.currentMc, man.parent)
        assertEquals("body", man.getBody().container.name)
    }

    @Test
    fun glassTakesTheLightTransformOnlyAtNight() {
        val door = door()
        door.lightColorTransform = floatArrayOf(1f, 0.9f, 0.6f, 1f)
        door.attach()
        // By day the glass has the door's colorTransform; at night it takes lightColorTransform,
        // while the body keeps colorTransform.
        assertSame(door.colorTransform, content.find("door", "door_day", "door", "glass").colorTransform)
        room.context.isNight = true
        assertSame(door.lightColorTransform, content.find("door", "door_night", "door", "glass").colorTransform)
        assertSame(door.colorTransform, content.find("door", "door_night", "door", "body").colorTransform)
    }
}
