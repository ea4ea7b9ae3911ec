/*
 * One AI knowledge base open to the student; OrgSettingUtil only counts them.
 */
package com.briretix.student.lib.api.response

class KnowldegeDb
