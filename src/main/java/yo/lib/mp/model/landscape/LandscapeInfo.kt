package yo.lib.mp.model.landscape

/** A landscape by its id: its name in landscape storage, or a server landscape's short id. */
class LandscapeInfo(val id: String)
