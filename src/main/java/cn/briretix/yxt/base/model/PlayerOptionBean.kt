/*
 * An action the web player offers beside the video (collect, download), handed to the page as
 * JSON, and the option the page hands back when the user taps it: its name, the task or file id,
 * a type and its state (collected 1 / not 0).
 */
package cn.briretix.yxt.base.model

class PlayerOptionBean(val method: String?, val data: OptionBean?) {

    class OptionBean(val name: String?, val id: String, val type: Int, val status: Int)
}
