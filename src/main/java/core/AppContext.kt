/*
 * AppContext and hostapp.AppHost are one type; either name reaches the same members.
 */
package core

typealias AppContext = hostapp.AppHost
