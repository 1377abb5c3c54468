package qb

import rs.lib.mp.pixi.DisplayContainer

/** A living figure; its armature draws into [container]. */
class Creature(val container: DisplayContainer)
