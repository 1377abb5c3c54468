/*
 * Reading birdName before it is set throws, because settings delegation finds no key.
 */
package parts

/** Birds flying at an altitude; they land on the part named [ground]. */
class BirdSprite(altitude: Float, name: String, ground: String) : Part(name) {
    var birdName: String by settings

    init {
        set("altitude", altitude)
        set("ground", ground)
    }

    fun setSpeed(speed: Float) = set("speed", speed)
}
