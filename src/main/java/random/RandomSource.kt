package random

import kotlin.random.Random

object RandomSource {
    /** A random value in [0, 1). */
    fun nextFloat() = Random.nextFloat()
}
