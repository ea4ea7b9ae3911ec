/*
 * Asks for the settings of one organisation.
 */
package cn.briretix.yxt.http.api.request

class OrgSettingReq(var orgId: Int) : BasicReq()
