/*
 * The two screen modes a player can be in: Small and Full.
 */
package com.briretix.student.lib.liveclass.fastlive.view.player

enum class PlayerScreenMode {
    Small,
    Full
}
