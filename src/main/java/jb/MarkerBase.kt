/*
 * Subclasses build the marker's display object; scale starts at 1 until it is set.
 */
package jb

import rs.lib.mp.pixi.DisplayObject

/** A map marker at [path]; [createDisplayObject] makes its display object at the marker's [scale]. */
abstract class MarkerBase(val path: String) {
    var scale = 1f

    abstract fun createDisplayObject(): DisplayObject
}
