/*
 * A snow part named "snow" that stores its season as a setting.
 */
package landscape.winter

import parts.Part
import season.Seasons.Season

/** Falling snow, as the season has it. */
class SnowSprite : Part("snow") {
    fun setSeason(season: Season) = set("season", season)
}
