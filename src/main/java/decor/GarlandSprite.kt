package decor

import parts.Part

/** A garland of lights. */
class GarlandSprite(name: String) : Part(name)
