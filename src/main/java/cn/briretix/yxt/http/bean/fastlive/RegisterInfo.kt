/*
 * Holds one registration field's settings in an immutable, value-compared data class.
 */
package cn.briretix.yxt.http.bean.fastlive

data class RegisterInfo(
  val editAble: Int,
  val inUse: Int,
  val isDefault: Boolean,
  val must: Int,
  val name: String,
  val title: String
)
