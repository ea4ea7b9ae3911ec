/*
 * Holds one live session's details in a data class, which gives value-based equals, hashCode and
 * copy. The registration fields for the session are kept as a list of RegisterInfo records.
 */
package cn.briretix.yxt.http.bean.fastlive

/**
 * endTime is the only var, so it is the only property that can change after construction.
 * teacherTags is the only nullable property, and platform and playbackUrl hold elements of any
 * type.
 */
data class LiveInfo(
  val __v: Int,
  val _id: String,
  val appId: String,
  val beginTime: Long,
  val classOption: Int,
  val coverUrl: String,
  val desc: String,
  var endTime: Long,
  val fastLiveMode: Int,
  val firstStreamTime: Int,
  val groups: List<Group>,
  val mediaType: Int,
  val meetingId: String,
  val platform: List<Any>,
  val playback: Boolean,
  val playbackUrl: List<Any>,
  val priceUserNum: Int,
  val recordAvator: String,
  val registerInfo: List<RegisterInfo>,
  val shareUrl: String,
  val sharpness: Int,
  val source: Int,
  val status: Int,
  val streamStatus: Int,
  val subId: String,
  val teacherName: String,
  val teacherOrgName: String,
  val teacherShortDesc: String,
  val teacherTags: List<String>?,
  val title: String,
  val videoSource: Int,
  val watchcond: Boolean
)
