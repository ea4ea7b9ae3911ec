/*
 * Answer bean of HttpService: the evaluation template of a homework, its dimensions each with the
 * ratings a teacher can give.
 */
package cn.briretix.yxt.http.api.response

open class GetTemplateResp {
    private var dimensions: List<TemplateDimensions>? = null

    fun getDimensions(): List<TemplateDimensions>? = dimensions

    /** A rating a dimension offers (its name and the score it gives). */
    class Rating {
        var ratingName: String? = null
        var score: Float = 0f
    }

    /** A dimension of the template, with the rating and comment chosen for it. */
    class TemplateDimensions {
        private var name: String? = null
        private var ratingName: String? = null
        private var comment: String? = null
        private var score: Float = 0f
        var ratings: List<Rating>? = null

        fun getName(): String? = name
        fun getRatingName(): String? = ratingName
        fun setRatingName(ratingName: String?) { this.ratingName = ratingName }
        fun getComment(): String? = comment
        fun setComment(comment: String?) { this.comment = comment }
        fun getScore(): Float = score
        fun setScore(score: Float) { this.score = score }
    }

    /** A dimension as the marking's info.plist keeps it. */
    class PlistTemplateDimensions {
        private var name: String? = null
        private var ratingName: String? = null
        private var comment: String? = null
        private var score: Float = 0f

        fun getName(): String? = name
        fun getRatingName(): String? = ratingName
        fun getComment(): String? = comment
        fun getScore(): Float = score
    }
}
