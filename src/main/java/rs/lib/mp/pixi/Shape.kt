/*
 * A sized filled box whose width and height change only through setSize.
 */
package rs.lib.mp.pixi

/** A filled rectangle of [color] (0xRRGGBB), placed so that its point ([pivotX], [pivotY]) is at (x, y). */
class Shape : DisplayObject() {
    var color = 0
    var width = 0f
        private set
    var height = 0f
        private set
    var pivotX = 0f
    var pivotY = 0f

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }
}
