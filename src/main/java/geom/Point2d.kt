/*
 * Lets geom code use village.geom.Point2d as Point2d; both names are one type.
 */
package geom

typealias Point2d = village.geom.Point2d
