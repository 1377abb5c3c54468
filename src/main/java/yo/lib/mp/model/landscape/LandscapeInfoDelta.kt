package yo.lib.mp.model.landscape

/** Tells that a landscape's info changed. */
class LandscapeInfoDelta
