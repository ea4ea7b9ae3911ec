/*
 * The pages the board embeds for the class's exams and homework: one entry per feature the class
 * turns on, with the page types (teacher's and student's) the host answers getEmbedPageUrl for.
 */
package cn.briretix.yxt.base.liveclass.embed

import cn.briretix.upime.ClassConfig
import cn.briretix.upime.embed.ExamPageUrlType
import cn.briretix.upime.embed.HomeworkPageUrlType

object EmbedFeatureConfigDefaults {
    fun applyExamEmbedFeatureConfigs(config: ClassConfig) {
        val configs = mutableListOf<Map<String, Any>>()
        if (config.enableLiveclassExam) {
            configs.add(mapOf("feature" to "exam", "teacher" to ExamPageUrlType.TEACHER, "student" to ExamPageUrlType.STUDENT,
                "testStemMode" to config.enableTestStemMode))
        }
        if (config.enableLiveclassHomework) {
            configs.add(mapOf("feature" to "homework", "teacher" to HomeworkPageUrlType.TEACHER, "student" to HomeworkPageUrlType.STUDENT))
        }
        config.embedFeatureConfigs = configs
    }
}
