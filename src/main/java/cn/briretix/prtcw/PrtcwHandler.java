/*
 * Turns Messages posted by engine and plugin code into MethodChannel calls on the PrtcwPlugin,
 * running on the Looper of the thread that built the handler. The subscribe message polls once a
 * second until Engines.engine is a BaseEngine, then attaches two network-stat consumers stored on
 * the plugin. The other message codes forward an image list, a role change or an exit flag to
 * Dart. The handler holds the plugin weakly, and every case does nothing once the plugin has been
 * collected.
 */
package cn.briretix.prtcw;

import android.os.Handler;
import android.os.Message;

import autodispose2.ScopeProvider;

import cn.briretix.rtcs.BaseEngine;

import com.briretix.plogger.upime.UpimeLog;

import io.reactivex.rxjava3.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PrtcwHandler extends Handler {
    static final int MSG_SUBSCRIBE_CHANNEL_EVENTS = 0;
    /**
     * The handler's own reference is weak, so queued or delayed messages do not by themselves keep
     * a released plugin alive.
     */
    private WeakReference<PrtcwPlugin> pluginInstance;

    public PrtcwHandler(PrtcwPlugin plugin) {
        pluginInstance = new WeakReference<>(plugin);
    }

    private PrtcwPlugin getPlugin() {
        return pluginInstance != null ? pluginInstance.get() : null;
    }

    @Override
    public void handleMessage(Message msg) {
        PrtcwPlugin plugin = getPlugin();
        // Messages with any other what value are ignored.
        switch (msg.what) {
            case MSG_SUBSCRIBE_CHANNEL_EVENTS:
                if (plugin != null) {
                    RtcEngine engine = Engines.engine;
                    if (engine instanceof BaseEngine) {
                        // Consumers are built once and kept on the plugin, so retries and repeated
                        // subscribe messages reuse the same instances.
                        if (plugin.netStatusConsumer == null) {
                            plugin.netStatusConsumer = new Consumer<List<String>>() {
                                @Override
                                public void accept(List<String> strings) throws Throwable {
                                    Map<String, Object> data = new HashMap<>();
                                    // Expects at least four numeric strings, ordered upLoss, rtt,
                                    // systemCpu, downLoss. For example, ["3","45","20","1"] gives
                                    // rtt 45 and downLoss 1. A shorter list or a non-numeric entry
                                    // throws inside accept.
                                    data.put("rtt", Integer.parseInt(strings.get(1)));
                                    data.put("systemCpu", Integer.parseInt(strings.get(2)));
                                    data.put("upLoss", Integer.parseInt(strings.get(0)));
                                    data.put("downLoss", Integer.parseInt(strings.get(3)));
                                    plugin.channel.invokeMethod("onChannelStats", data);
                                }
                            };
                        }
                        BaseEngine baseEngine = (BaseEngine) engine;
                        // ScopeProvider.UNBOUND ties the subscription to no lifecycle, so nothing
                        // here disposes it.
                        baseEngine.getEventHandler().subscribeNetworkStats(ScopeProvider.UNBOUND, plugin.netStatusConsumer);

                        if (plugin.netSingleStatusConsumer == null) {
                            plugin.netSingleStatusConsumer = new Consumer<Integer>() {
                                @Override
                                public void accept(Integer quality) throws Throwable {
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("quality", quality);
                                    // Uses the same Dart method as the full stats, but this map
                                    // carries only a quality key, so Dart must tell the two shapes
                                    // apart by their keys.
                                    plugin.channel.invokeMethod("onChannelStats", data);
                                }
                            };
                        }
                        baseEngine.getEventHandler().subscribeNetworkStats(String.valueOf(0), ScopeProvider.UNBOUND, plugin.netSingleStatusConsumer);
                        UpimeLog.i("Prtcw", "handleMessage: netStatusConsumer success");
                    } else {
                        // This branch also covers the case where no engine has been selected. The
                        // message is posted again after 1000 ms and keeps repeating until a
                        // BaseEngine appears or the plugin is gone.
                        UpimeLog.w("Prtcw", "handleMessage: netStatusConsumer engine has not been initialized yet");
                        // Retry until the engine has been created
                        sendEmptyMessageDelayed(MSG_SUBSCRIBE_CHANNEL_EVENTS, 1000);
                    }
                } else {
                    UpimeLog.w("Prtcw", "handleMessage: PrtcwPlugin released");
                }
                break;
            case 1004:
                if (plugin != null) {
                    // msg.obj must be a List. A null obj would throw when its size is logged.
                    List list = (List) msg.obj;
                    plugin.channel.invokeMethod("onPicCallback", list);
                    UpimeLog.i("Prtcw", "handleMessage: msgSubscribePicCallback : " + list.size());
                }
                break;
            case 1001:
                if (plugin != null) {
                    int oldRole = msg.arg1;
                    int newRole = msg.arg2;
                    // arg1 and arg2 carry the old and new role, which reach Dart as a two-element
                    // int array.
                    int[] roles = new int[]{oldRole, newRole};
                    plugin.channel.invokeMethod("onRoleChanged", roles);
                    UpimeLog.i("Prtcw", "handleMessage: msgSubscribeRoleChange oldRole: " + oldRole + " , newRole: " + newRole);
                }
                break;
            case 1002:
                if (plugin != null) {
                    // Sends true only when arg1 is 0.
                    plugin.channel.invokeMethod("onExitRoom", msg.arg1 == 0);
                    UpimeLog.i("Prtcw", "handleMessage: msgSubscribeExitRoom : " + (msg.arg1 == 0));
                }
                break;
        }
    }
}
