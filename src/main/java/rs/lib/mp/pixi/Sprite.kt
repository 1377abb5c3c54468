package rs.lib.mp.pixi

/** A display object drawn from a texture (the renderer and its textures are not rebuilt). */
open class Sprite : DisplayObject()
