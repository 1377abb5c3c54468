/*
 * One java.util.Random, made on first use, serves every caller of nextFloat.
 */
package random

import java.util.Random

/**
 * The app's random numbers. java.util.Random, since kotlin.random's default source looks up
 * Android's Build class, which only a running Android (or Robolectric) has.
 */
object RandomSource {
    private val random = Random()

    /** A random value in [0, 1). */
    fun nextFloat() = random.nextFloat()
}
