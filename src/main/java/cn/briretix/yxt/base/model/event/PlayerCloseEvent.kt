/*
 * Posted when the web player closes, with what it played and where the learner stopped; the course
 * screens apply it to their progress.
 */
package cn.briretix.yxt.base.model.event

import cn.briretix.yxt.base.model.PlayerCloseBean

class PlayerCloseEvent(val data: PlayerCloseBean)
