/*
 * An engine event handler whose subscriptions can also be ended one by one.
 */
package cn.briretix.rtcs;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Map;

public interface IEngineEventHandler2 extends IEngineEventHandler {
    void unsubscribeVolumeStats(Consumer<Map<String, Integer>> consumer);

    void unsubscribeErrorCodeStats(Consumer<List<Object>> consumer);

    void unsubscribeDeviceCodeStats(Consumer<List<Object>> consumer);

    void unsubscribeConnectStats(Consumer<Integer> consumer);

    void unsubscribeNetworkStats(Consumer<List<String>> consumer);

    void unsubscribeNetworkStats(String uid, Consumer<Integer> consumer);
}
