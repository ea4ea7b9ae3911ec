/*
 * Network figures the player logs when it opens, to tell playback trouble from network trouble:
 * the Wi-Fi link, whether the active network has a high downstream bandwidth, and the speed of
 * fetching the played file's source (measured on a background thread).
 */
package cn.briretix.yxt.http.util.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import cn.briretix.yxt.util.logger.YXTLog
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

object NetworkUtil {
    private const val TAG = "NetworkUtil"
    /** Downstream bandwidth (kbps) from which the network counts as high bandwidth. */
    private const val HIGH_BANDWIDTH_KBPS = 10_000
    /** At most this many bytes are read to measure the speed. */
    private const val SPEED_TEST_BYTES = 1024 * 1024

    @JvmStatic
    fun getWifiInfo(context: Context): WifiInfo? {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val info = manager?.connectionInfo
        YXTLog.i(TAG, "wifi: linkSpeed=${info?.linkSpeed}Mbps rssi=${info?.rssi}")
        return info
    }

    @JvmStatic
    fun isHighBandwidth(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities: NetworkCapabilities? = manager?.getNetworkCapabilities(manager.activeNetwork)
        val downstream = capabilities?.linkDownstreamBandwidthKbps ?: 0
        YXTLog.i(TAG, "downstream bandwidth: ${downstream}kbps")
        return downstream >= HIGH_BANDWIDTH_KBPS
    }

    @JvmStatic
    fun syncTestNetworkSpeed(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        thread(name = TAG) {
            try {
                val start = System.currentTimeMillis()
                val connection = URL(url).openConnection() as HttpURLConnection
                var read = 0
                connection.inputStream.use { input ->
                    val buffer = ByteArray(16 * 1024)
                    while (read < SPEED_TEST_BYTES) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        read += count
                    }
                }
                connection.disconnect()
                val millis = (System.currentTimeMillis() - start).coerceAtLeast(1)
                YXTLog.i(TAG, "speed of $url: ${read * 1000L / 1024 / millis}KB/s")
            } catch (e: Exception) {
                YXTLog.w(TAG, "speed test of $url failed: $e")
            }
        }
    }
}
