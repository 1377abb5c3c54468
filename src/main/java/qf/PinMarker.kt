/*
 * Draws a pin marker as one Shape of myWidth by myHeight, scaled by scale and filled with myColor.
 * setWidth only affects later createDisplayObject calls.
 */
package qf

import jb.MarkerBase
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Shape

class PinMarker(path: String) : MarkerBase(path) {
    override fun createDisplayObject(): DisplayObject {
        val s = scale
        val pin = Shape()
        pin.name = "pin"
        pin.color = myColor
        pin.setSize(myWidth * s, myHeight * s)
        pin.pivotX = 0f
        // With the pivot at the bottom-left, the shape's position marks its bottom edge.
        pin.pivotY = pin.height
        return pin
    }

    private var myWidth = 20f
    private var myHeight = 8f
    private var myColor = 0x328FE1

    fun setWidth(value: Float) {
        myWidth = value
    }
}
