/*
 * Part of the stand-in for the Aliyun player SDK (not the library): why the stand-in player
 * refused a source.
 */
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_SOURCE_EMPTY,
    ERROR_SOURCE_UNSUPPORTED
}
