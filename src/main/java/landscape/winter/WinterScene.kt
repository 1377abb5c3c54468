/*
 * Builds a winter landscape scene. doInit creates a scene layer holding a season group of sky,
 * firs, balloons, birds, snow and ground strips, a life sprite that carries the house area, and a
 * foreground added beside the season group. It then starts a wind model and a sound controller.
 * Play changes are forwarded to both, and disposal shuts them down before the base class. Because
 * most fields are lateinit, doInit must run before any other override touches them.
 */
package landscape.winter

import balloon.BalloonSprite
import building.HouseSprite
import decor.GarlandSprite
import geometry.CameraParams
import math.Size2d
import parts.BirdSprite
import parts.ForegroundSprite
import parts.GroundSprite
import parts.ImageSprite
import parts.SeasonGroup
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.LoadTask
import scene.BaseScene
import scene.SceneLayer
import season.Seasons.Season
import sound.SoundController
import trees.TreeSprite
import viewport.ViewportSprite
import wind.WindModel
import yo.lib.mp.model.landscape.LandscapeInfoDelta

class WinterScene : BaseScene() {

    /**
     * Assigned only in doInit; captureShot and onInfoDelta read it, so they throw if called before
     * init.
     */
    lateinit var life: LifeSprite

    /**
     * Supplies the list returned by getChildren; it is initialized and disposed together with
     * bindings.
     */
    private val items: ItemSet = ItemSet(this)
    val bindings: SceneBindings = SceneBindings(this)

    private lateinit var windModel: WindModel
    private lateinit var soundController: SoundController
    private lateinit var foreground: ForegroundSprite
    private lateinit var balloons: BalloonSprite
    lateinit var house: HouseSprite
    private var ready: Boolean = false
    private var active: Boolean = false

    companion object {
        /**
         * Base distance for the house-area sprites: the tree sits at 500, the well rocks at 390,
         * the pond bottom at 400 and the pond top at 465.
         */
        val houseWidth = 460f
    }

    fun getReady(): Boolean {
        return ready
    }

    fun getActive(): Boolean {
        return active
    }

    /**
     * Wind and sound are shut down before items and bindings, and the base class is disposed last.
     */
    override fun doDispose() {
        windModel.stop()
        soundController.release()
        items.dispose()
        bindings.dispose()
        super.doDispose()
    }

    override fun doInit() {
        items.init()
        bindings.init()
        val sceneLayer = SceneLayer(this)
        sceneLayer.setSize(15f, 2f)
        sceneLayer.setTimeScale(2.0833333f)
        sceneLayer.setDensity(1f)
        sceneLayer.setLength(1200f)
        // Stored before setupCamera runs, because the camera reads this layer's scale and height.
        layer = sceneLayer

        val seasonGroup = SeasonGroup()
        seasonGroup.setParent(null)
        seasonGroup.setName("season")
        sceneLayer.children.add(seasonGroup)

        windModel = WindModel().also{
            it.init(context)
            // Starts in the scene's current play state; doPlayChange keeps it in sync afterwards.
            it.setPlay(isPlay())
        }

        val sky = Sky()
        sky.setDistance(2000f)
        seasonGroup.add(sky)

        val firs = ImageSprite("firs", 800f)
        firs.setWidth(1200f)
        seasonGroup.add(firs)

        life = LifeSprite(this, "life")
        life.setAnimated(true)
        life.setWidth(1200f)
        seasonGroup.add(life)

        val balloons = BalloonSprite("balloons", "ground")
        // The range follows the layer scale, so a scale of 2 gives 1344.
        balloons.setRange(672 * sceneLayer.getScale())
        balloons.setDistance(900f)
        seasonGroup.add(balloons)
        this.balloons = balloons

        val birds = BirdSprite(600f, "birds", "ground").also {
            it.birdName = "crow"
            // 500 / 4f evaluates to 125.
            it.setSpeed(500 / 4f)
            it.setDistance(850f)
        }
        seasonGroup.add(birds)

        val snow = SnowSprite().also {
            it.setWidth(1200f)
            it.setSeason(Season.WINTER)
        }
        seasonGroup.add(snow)

        val ground = GroundSprite("ground", 300f, 1200f).also {
            it.tiled = true
            it.setWidth(1200f)
        }
        seasonGroup.add(ground)

        val road = ImageSprite("road", 300f).also {
            it.repeating = true
            it.setWidth(1200f)
        }
        seasonGroup.add(road)

        val groundFront = ImageSprite("ground_front", 300f).also {
            it.repeating = true
            it.setWidth(1200f)
        }
        seasonGroup.add(groundFront)

        // Distance 770, the sum of 300, 270 and 200.
        val fence = ImageSprite("fence", (300 + 270 + 200).toFloat())
        life.add(fence)

        val houseWidth = WinterScene.houseWidth
        val house = HouseSprite(houseWidth)
        // Evaluates to 384.75.
        house.y = 240 + 144.75f
        house.z = 595.85f
        life.add(house)
        this.house = house

        val houseGround = ImageSprite("house_ground_cover", houseWidth)
        life.add(houseGround)

        val garland = GarlandSprite("garland_mc").apply {
            setDistance(houseWidth)
        }
        life.add(garland)

        val tree = TreeSprite(houseWidth + 40, "newyearTree", "pond_top")
        tree.y = 600f
        tree.z = 684f
        tree.scale = 1f
        life.add(tree)

        val wellRocks = ImageSprite("well_rocks", houseWidth - 70)
        life.add(wellRocks)

        val pondBottom = ImageSprite("pond_bottom", houseWidth - 60).also {
            it.setFlipped(true)
        }
        life.add(pondBottom)

        val pondTop = ImageSprite("pond_top", houseWidth + 5)
        life.add(pondTop)

        // Kept in a field so captureShot can blur it; it goes straight into the layer's children
        // rather than the season group.
        foreground = ForegroundSprite("foreground").also {
            it.setOpacity(0.9f)
            it.setX(30f)
            it.setRangeWidth(220f)
            it.setRangeHeight(600f)
            it.textureName = "landscape/foreground/burdocks2"
            it.setWidth(2000f)
            it.setParent(null)
        }
        sceneLayer.children.add(foreground)

        seasonGroup.add(ViewportSprite().apply {
            minSize = Size2d(500f, 628f)
            maxSize = Size2d(1200f, 2000f)
        })

        // Created after the wind model because it takes that model, and started in the current
        // play state.
        soundController = SoundController(
            context,
            windModel
        )
        soundController.setPlay(isPlay())
        soundController.start()
    }

    override fun doPlayChange(play: Boolean) {
        windModel.setPlay(play)
        soundController.setPlay(play)
    }

    override fun captureShot(shotId: String, callback: Runnable) {
        // The safe calls skip hiding when there is no landscape or stage; the callback still runs
        // synchronously afterwards.
        getLandscape()?.getStage()?.setVisible(false)

        foreground.setBlurRadius(8f)
        life.hide()

        callback.run()
    }

    override fun onLayout() {
        super.onLayout()
    }

    override fun setupCamera() {
        super.setupCamera()
        val cameraParams = CameraParams().apply {
            // Offsets scale with the layer: at scale 1 the camera sits at x -110 and z 740, and y
            // is half the layer height.
            setX(-110 * layer.getScale())
            setY(layer.getHeight() / 2f)
            setZ(740 * layer.getScale())
            setRoll(270f)
            setPitch(300f)
        }
        layer.setCamera(cameraParams)
    }

    override fun addLoadTask(parent: CompositeTask) {
        val loader = getContext().getLoader()
        // With no loader, no task is added, so the parent composite proceeds without a load step.
        if (loader != null) {
            val task = LoadTask(loader)
            task.setOnFinishCallbackFun(LoadFinishCallback(loader, this, parent))
            parent.add(task)
        }
    }

    override fun onInfoDelta(delta: LandscapeInfoDelta) {
        // Every info delta refreshes the life sprite, whatever the delta contains.
        life.refresh()
    }

    override fun getChildren(): List<Any> {
        // Children come from the item set, not from the layer's sprite tree.
        return items.list()
    }
}
