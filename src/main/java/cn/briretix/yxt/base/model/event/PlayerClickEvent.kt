/*
 * The user tapped an option of the web player (collect, download): the player activity and the
 * option, for the course screen that opened the player.
 */
package cn.briretix.yxt.base.model.event

import androidx.appcompat.app.AppCompatActivity
import cn.briretix.yxt.base.model.PlayerOptionBean

class PlayerClickEvent(val activity: AppCompatActivity, val data: PlayerOptionBean.OptionBean)
