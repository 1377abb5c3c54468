/*
 * Checks one WinterScene through its whole life. init against a SceneContext builds a layer tree
 * whose child names, range and camera settings are asserted. Then play toggles the wind sound in
 * context.audio, an info-change dispatch refreshes the life group, captureShot hides the stage and
 * blurs the foreground, and addLoadTask runs the context loader. The second test shows that a
 * setPlay made before init is remembered and applied at init. dispose must come last; the test
 * then checks that it stops the sound, empties the children and detaches the info-change listener.
 */
package landscape.winter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import parts.Group
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.LoadTask
import scene.LandscapeView
import scene.SceneContext
import yo.lib.mp.model.landscape.LandscapeInfoDelta

@RunWith(RobolectricTestRunner::class)
class WinterSceneTest {
    /**
     * Reads each child's "name" setting in child order, so the list assertions check order as well
     * as membership.
     */
    private fun names(g: Group) = g.children.map { it.settings["name"] }

    @Test
    fun buildsPlaysShootsLoadsAndDisposesTheWinterScene() {
        var loads = 0
        // The loader counts its calls into loads, which later shows that the added load task ran
        // it exactly once.
        val context = SceneContext(LoadTask.Loader { loads++ }, scale = 2f, windSpeed = 5f)
        val scene = WinterScene().apply { landscape = LandscapeView(800f) }
        scene.init(context)
        val layer = scene.layer
        val season = layer.children[0] as Group
        assertEquals(listOf("season", "foreground"), names(layer))
        assertEquals(listOf("sky", "firs", "life", "balloons", "birds", "snow", "ground", "road", "ground_front", "viewport"), names(season))
        assertEquals(listOf("fence", "house", "house_ground_cover", "garland_mc", "newyearTree", "well_rocks", "pond_bottom", "pond_top"), names(scene.life))
        // By the order asserted above, season.children[3] is "balloons", so this range belongs to
        // that group.
        assertEquals(1344f, season.children[3].settings["range"])
        assertEquals("{x=-220.0, y=1.0, z=1480.0, roll=270.0, pitch=300.0}", layer.settings["camera"].toString())
        assertEquals(layer.children, scene.getChildren())

        scene.setPlay(true)
        // With windSpeed 5 the wind plays at 0.5, but the second test gets 1 for windSpeed 20
        // rather than 2, so the volume is not windSpeed/10 over the whole range.
        assertEquals(mapOf("winter/wind" to 0.5f), context.audio.playing)
        scene.setPlay(false)
        assertTrue(context.audio.playing.isEmpty())

        context.onInfoChange.dispatch(LandscapeInfoDelta())
        // One dispatch gives one refresh; the same count after dispose shows the listener is gone.
        assertEquals(1, scene.life.settings["refreshes"])

        var shot = false
        // The callback has run by the time captureShot returns, since shot is checked with no
        // looper step in between.
        scene.captureShot("shot", Runnable { shot = true })
        assertTrue(shot)
        assertFalse(scene.landscape!!.getStage().isVisible)
        assertEquals(8f, layer.children[1].settings["blurRadius"])
        assertEquals(false, scene.life.settings["visible"])

        val parent = CompositeTask()
        // The loader count and parent's success are checked right after start(), so the added
        // child completes within start.
        scene.addLoadTask(parent)
        parent.start()
        assertEquals(1, loads)
        assertTrue(parent.isSuccess)

        // Sound is switched on again just before dispose, so the empty audio map afterwards shows
        // that dispose stops it.
        scene.setPlay(true)
        scene.dispose()
        assertTrue(context.audio.playing.isEmpty())
        assertTrue(scene.getChildren().isEmpty())
        context.onInfoChange.dispatch(LandscapeInfoDelta())
        assertEquals(1, scene.life.settings["refreshes"])
    }

    @Test
    fun playSetBeforeInitStartsWindAndSoundAtInit() {
        val context = SceneContext(windSpeed = 20f)
        val scene = WinterScene()
        scene.setPlay(true)
        scene.init(context)
        assertEquals(mapOf("winter/wind" to 1f), context.audio.playing)
    }
}
