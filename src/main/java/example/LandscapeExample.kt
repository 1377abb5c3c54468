/*
 * Runs the three examples one after another, each finishing before the next starts.
 */
package example

/** The README's landscape example: a door, a winter scene and a dog fetch game, each run by its host part. */
fun main() {
    runDoorExample()
    runWinterExample()
    runFetchExample()
}
