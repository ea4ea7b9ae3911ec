/*
 * Stand-in for com.aliyun.player.AliPlayer of the Aliyun player SDK (not the library): a player
 * of URL sources.
 */
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;

public interface AliPlayer extends IPlayer {
    void setDataSource(UrlSource source);
}
