/*
 * Keeps each part's state as named settings and links groups to their children, so that tree()
 * prints the whole hierarchy.
 */
package parts

/**
 * A part of a landscape scene. The renderer that would draw it is not rebuilt: a part holds its
 * settings, in the order they were set, and prints them as a tree with its children.
 */
open class Part(name: String? = null, distance: Float? = null) {
    /**
     * Declared before the delegates and the init block that use it during construction; a key set
     * again keeps its first place in the order.
     */
    val settings = linkedMapOf<String, Any?>()
    private var parent: Part? = null
    /**
     * Reading y or z before it is set throws, because the map has no such key.
     */
    var y: Float by settings
    var z: Float by settings

    init {
        name?.let { setName(it) }
        distance?.let { setDistance(it) }
    }

    protected fun set(key: String, value: Any?) {
        settings[key] = value
    }

    fun setName(name: String) = set("name", name)
    fun setParent(parent: Part?) {
        this.parent = parent
    }
    fun setX(x: Float) = set("x", x)
    fun setWidth(width: Float) = set("width", width)
    fun setDistance(distance: Float) = set("distance", distance)

    open fun tree(indent: String = ""): String = "$indent${javaClass.simpleName} $settings"
}

/** A part that holds other parts. */
open class Group(name: String? = null) : Part(name) {
    val children = mutableListOf<Part>()

    fun add(part: Part) {
        part.setParent(this)
        children.add(part)
    }

    /**
     * Each level adds two spaces, e.g. "Group {name=a}" followed by "  Part {name=b}".
     */
    override fun tree(indent: String): String =
        (listOf(super.tree(indent)) + children.map { it.tree("$indent  ") }).joinToString("\n")
}
