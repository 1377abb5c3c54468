/*
 * Checks that PinMarker at scale 2 builds a Shape named "pin" with a fixed color and size, whose
 * pivotY equals its height so the pin's bottom edge sits at the pivot.
 */
package qf

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.Shape

@RunWith(RobolectricTestRunner::class)
class PinMarkerTest {
    @Test
    fun pinIsAScaledShapeWithItsBaseAtThePivot() {
        val marker = PinMarker("map/pin")
        marker.scale = 2f
        val pin = marker.createDisplayObject() as Shape
        assertEquals("pin", pin.name)
        assertEquals(0x328FE1, pin.color)
        assertEquals(40f, pin.width, 0f)
        assertEquals(16f, pin.height, 0f)
        assertEquals(16f, pin.pivotY, 0f)
    }
}
