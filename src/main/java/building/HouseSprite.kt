package building

import parts.Part

/** The house at a distance. */
class HouseSprite(distance: Float) : Part("house", distance)
