/*
 * The engine's statistics streams that the RTC plugin subscribes to: speaker volumes, error and
 * device reports, the connection state, the channel's network report and each user's network
 * quality. A subscription lasts until its scope ends.
 */
package cn.briretix.rtcs;

import autodispose2.ScopeProvider;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Map;

public interface IEngineEventHandler {
    void subscribeVolumeStats(ScopeProvider scope, Consumer<Map<String, Integer>> consumer);

    void subscribeErrorCodeStats(ScopeProvider scope, Consumer<List<Object>> consumer);

    void subscribeDeviceCodeStats(ScopeProvider scope, Consumer<List<Object>> consumer);

    void subscribeConnectStats(ScopeProvider scope, Consumer<Integer> consumer);

    void subscribeNetworkStats(ScopeProvider scope, Consumer<List<String>> consumer);

    void subscribeNetworkStats(String uid, ScopeProvider scope, Consumer<Integer> consumer);
}
