/*
 * A play list (URL-encoded JSON array of the files to play) handed to the player on the EventBus.
 */
package cn.briretix.yxt.http.model.event

class PlayerListEvent(val playList: String?)
