/*
 * Marks a message as received or sent for detail requests.
 */
package com.briretix.student.lib.msg

enum class MsgType {
    Received,
    Sent
}
