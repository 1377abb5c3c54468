/*
 * Holds three mutable float coordinates, each 0 unless given.
 */
package x5

class Vector3(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f)
