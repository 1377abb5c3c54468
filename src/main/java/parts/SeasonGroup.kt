package parts

/** The group of the parts that change with the season. */
class SeasonGroup : Group()
