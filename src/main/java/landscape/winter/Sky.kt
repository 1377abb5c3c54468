/*
 * The sky part: a Part named "sky" with no other settings.
 */
package landscape.winter

import parts.Part

class Sky : Part("sky")
