/*
 * A mutable box given by its corner position, width and height.
 */
package rs.lib.mp.pixi

class Rectangle(var x: Float, var y: Float, var width: Float, var height: Float)
