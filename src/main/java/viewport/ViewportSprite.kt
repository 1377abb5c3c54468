/*
 * Both size bounds live in the part's settings map and are read and written through the delegated
 * properties.
 */
package viewport

import math.Size2d
import parts.Part

/** The part of the scene a screen may show, between its smallest and largest size. */
class ViewportSprite : Part("viewport") {
    var minSize: Size2d by settings
    var maxSize: Size2d by settings
}
