/*
 * Resolves which backend the app talks to. It takes an environment code from a persisted login
 * switch or from manifest meta-data, combines it with the OEM code in BriretixProp and the YxtAppUtil
 * platform checks, and writes the chosen server URL, its host and a single-page URL into
 * BriretixProp. The chosen server is persisted in SpUtil under one slot per OEM family and
 * environment code. A persisted single-page URL overrides each mapped default unless it points at
 * another platform's hosts. initSever is the entry point, updateOemSever and updateSinglePage
 * persist a new choice and rerun it, and the route helpers at the end pair each server with a "-t"
 * counterpart.
 */
package cn.briretix.yxt.http.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;

import com.briretix.util.BriretixProp;

public class EnvUtil {

    /**
     * Starts true, and the set*Server methods only ever clear it for non-default environment
     * codes. Nothing here sets it back to true except setRelease, so after a run with "t!", a
     * later run with the default code still leaves it false.
     */
    private static boolean releaseLabel = true;

    private static final String TAG = "EnvUtil";
    /**
     * Optional override passed to BriretixProp by initSever; while null, initSever uses the class of
     * the Context it is given.
     */
    private static Class launchClass;
    /**
     * Null until setEnvServers has run. For oem "ai" or the ai platform it is a fixed site; in
     * every other branch it copies the OEM server just written to BriretixProp.
     */
    private static String mWebsiteDomain;

    /**
     * Accepts a host under the ai domain suffix or one of two exact hosts. Empty input, or a
     * string whose Uri has no host, gives false.
     */
    private static boolean isAiOemServer(String server) {
        if (TextUtils.isEmpty(server)) {
            return false;
        }
        String host = Uri.parse(server).getHost();
        return host != null && (host.endsWith("partnera.example")
                || host.equals("usaai.vendor.example")
                || host.equals("usa.vendor.example"));
    }

    /**
     * A suffix check on the host only; hostOf covers empty input, and a null host gives false.
     */
    private static boolean isHxOemServer(String server) {
        String host = hostOf(server);
        return host != null && host.endsWith("partnerb.example");
    }

    /**
     * Clears the persisted single page when it belongs to another platform's hosts, so the
     * override step in the set*Server methods cannot carry it across platforms. An empty stored
     * value is left untouched.
     */
    private static void dropSinglePageIfPlatformMismatch() {
        String singlePage = SpUtil.INSTANCE.getSinglePage();
        if (TextUtils.isEmpty(singlePage) || singlePageMatchesPlatform(singlePage)) {
            return;
        }
        YXTLog.i(TAG, "drop single page, platform mismatch: " + singlePage);
        SpUtil.INSTANCE.setSinglePage("");
    }

    /**
     * Checks run in a fixed order. On the ai platform (oem "ai" or isAiPlatform) only ai hosts
     * match. On the hx platform (oem "hx" or "hxonline", or isHxPlatform) only hx hosts match.
     * Everywhere else any host matches except those under the ai or hx suffixes and the exact
     * usaai host.
     */
    private static boolean singlePageMatchesPlatform(String singlePage) {
        String oem = BriretixProp.getOem();
        boolean aiPlatform = TextUtils.equals(oem, "ai") || YxtAppUtil.isAiPlatform();
        if (aiPlatform) {
            return isAiOemServer(singlePage);
        }
        boolean hxPlatform = TextUtils.equals(oem, "hx") || TextUtils.equals(oem, "hxonline")
                || YxtAppUtil.isHxPlatform();
        if (hxPlatform) {
            return isHxOemServer(singlePage);
        }
        // A string with no host is rejected by the two platform branches above, because their host
        // checks return false, but it is accepted here.
        String host = hostOf(singlePage);
        if (host == null) {
            return true;
        }
        return !host.endsWith("partnera.example")
                && !host.equals("usaai.vendor.example")
                && !host.endsWith("partnerb.example");
    }

    /**
     * Returns null for null or empty input. Uri.getHost can also return null, for example for a
     * string with no scheme and authority, so callers must handle null in both cases.
     */
    private static String hostOf(String server) {
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        return Uri.parse(server).getHost();
    }

    public static String getWebsiteDomain() {
        return mWebsiteDomain;
    }

    public static void setWebsiteDomain(String websiteDomain) {
        mWebsiteDomain = websiteDomain;
    }

    public static boolean isRelease() {
        return releaseLabel;
    }

    public static void setRelease(boolean release) {
        releaseLabel = release;
    }

    public static Class getLaunchClass() {
        return launchClass;
    }

    public static void setLaunchClass(Class cls) {
        launchClass = cls;
    }

    /**
     * The persisted "login_switch_env" value wins when it is non-empty; otherwise the manifest
     * meta-data "SERVER_ENV" is used, defaulting to an empty string. Every Sp slot getter and
     * setter below calls this again, so each access reads PackageManager and SpUtil anew.
     */
    public static String getLoginEnv(Context context) {
        String serverEnv;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String loginSwitchEnv = SpUtil.INSTANCE.getLoginEnv("login_switch_env");
            if (loginSwitchEnv.equals("")) {
                // An empty code matches no named branch anywhere below, so it behaves like any
                // unknown code and lands on each default branch.
                serverEnv = appInfo.metaData.getString("SERVER_ENV", "");
            } else {
                serverEnv = loginSwitchEnv;
            }
        } catch (PackageManager.NameNotFoundException e) {
            YXTLog.e(TAG, "getLoginEnv error:" + e.getMessage());
            // "p!" is not matched by any set*Server or Sp slot branch, so it also takes the
            // default branches; only getBackupApiRoute handles it by name.
            serverEnv = "p!";
        }
        return serverEnv;
    }

    /**
     * Order matters: BriretixProp receives the env code and launch class before setEnvServers runs.
     * setEnvServers reads BriretixProp.getOem(), which must already be set elsewhere.
     */
    public static void initSever(Context context) {
        String env = getLoginEnv(context);
        BriretixProp.setServer_env(env);
        if (null != launchClass) {
            BriretixProp.setLaunchClass(launchClass);
        } else {
            BriretixProp.setLaunchClass(context.getClass());
        }
        // The OEM code comes from BriretixProp, not from this class; an empty or unknown code routes
        // through the platform checks in setEnvServers.
        setEnvServers(BriretixProp.getOem(), env);
    }

    /**
     * Each set*Server method copies the persisted single page into BriretixProp, so the mismatch
     * check must run first. For "yangguan" the check is skipped and any stored page is kept
     * whatever its host. Explicit OEM codes are tested before the platform checks, so any other
     * code, "hxonline" included, reaches the else branch.
     */
    public static void setEnvServers(String oem, String env) {
        YXTLog.i(TAG, "SinglePagePath old:" + BriretixProp.getSinglePagePath());
        YXTLog.i(TAG, "OemServer old:" + BriretixProp.getOem_server());
        YXTLog.i(TAG, "RealoemServer old:" + BriretixProp.getRealoem_server());

        // For yangguan, singlePageMatchesPlatform would fall to its default rule. Skipping the
        // check keeps whatever page the user stored.
        if (!TextUtils.equals(oem, "yangguan")) {
            dropSinglePageIfPlatformMismatch();
        }

        if (TextUtils.equals(oem, "ai")) {
            setAIServer(env);
            setWebsiteDomain("https://www.partnera.example/");
        } else if (TextUtils.equals(oem, "hx")) {
            setHxOnlineServer(env);
            // setHxOnlineServer has just written the OEM server into BriretixProp, so the website
            // domain follows the env code chosen for hx.
            setWebsiteDomain(BriretixProp.getOem_server());
        } else if (TextUtils.equals(oem, "yangguan")) {
            setYangGuanOnlineServer(env);
            setWebsiteDomain(BriretixProp.getOem_server());
        } else {
            // Platform fallback order is ai first, then hx, then the default family. A device
            // reporting both platforms therefore gets the ai servers.
            if (YxtAppUtil.isAiPlatform()) {
                setAIServer(env);
                setWebsiteDomain("https://www.partnera.example/");
            } else if (YxtAppUtil.isHxPlatform()) {
                setHxOnlineServer(env);
                setWebsiteDomain(BriretixProp.getOem_server());
            } else {
                setYXTServer(env);
                setWebsiteDomain(BriretixProp.getOem_server());
            }
        }

        YXTLog.i(TAG, "SinglePagePath new:" + BriretixProp.getSinglePagePath());
        YXTLog.i(TAG, "OemServer new:" + BriretixProp.getOem_server());
        YXTLog.i(TAG, "RealoemServer new:" + BriretixProp.getRealoem_server());
    }

    /**
     * Sets the single-page path first. It then prefers the server already persisted for the
     * current OEM slot and env code. When that slot is empty, it stores the default into the slot
     * so later reads agree, then uses it. Realoem_server always receives the host alone. For
     * example, an empty slot with code "t!" makes the test URL the OEM server, and its host name
     * without scheme or slash becomes the real host.
     */
    private static void setServerConfig(String singlePagePath, String defaultOemServer) {
        BriretixProp.setSinglePagePath(singlePagePath);
        String oemServer = getOemServer();
        if (!TextUtils.equals(oemServer, "")) {
            BriretixProp.setOem_server(oemServer);
            String realHost = Uri.parse(oemServer).getHost();
            BriretixProp.setRealoem_server(realHost);
        } else {
            setOemServer(defaultOemServer);
            BriretixProp.setOem_server(defaultOemServer);
            String realHost = Uri.parse(defaultOemServer).getHost();
            BriretixProp.setRealoem_server(realHost);
        }
    }

    /**
     * Each known env code maps to one URL used as both page and default server. The final branch,
     * reached by "p!", "" and unknown codes, uses a different host for the single page than for
     * the server. Codes other than "u!" and the default also clear releaseLabel.
     */
    private static void setYXTServer(String env) {
        if (env.equals("d!")) {
            setServerConfig("https://dev.vendor.example/", "https://dev.vendor.example/");
            releaseLabel = false;
        } else if (env.equals("t!")) {
            setServerConfig("https://test.vendor.example/", "https://test.vendor.example/");
            releaseLabel = false;
        } else if (env.equals("i!")) {
            setServerConfig("https://itest.vendor.example/", "https://itest.vendor.example/");
            releaseLabel = false;
        } else if (env.equals("u!")) {
            setServerConfig("https://usa.vendor.example/", "https://usa.vendor.example/");
        } else if (env.equals("b!")) {
            setServerConfig("https://b.vendor.example/", "https://b.vendor.example/");
            releaseLabel = false;
        } else if (env.equals("f!")) {
            setServerConfig("https://ftest.vendor.example/", "https://ftest.vendor.example/");
            releaseLabel = false;
        } else {
            setServerConfig("https://wwwr.vendor.example/", "https://www.vendor.example/");
        }
        // A non-empty stored page overrides the mapped one. The write-back below persists the
        // mapped page when nothing was stored, so later runs keep that page even after the env
        // code changes, until updateSinglePage or dropSinglePageIfPlatformMismatch replaces it.
        if (!TextUtils.equals(SpUtil.INSTANCE.getSinglePage(), "")) {
            BriretixProp.setSinglePagePath(SpUtil.INSTANCE.getSinglePage());
        }
        SpUtil.INSTANCE.setSinglePage(BriretixProp.getSinglePagePath());
    }

    /**
     * Same shape and rules as setYXTServer, using the ai host family. Its "u!" target is the exact
     * usaai host that isAiOemServer accepts.
     */
    private static void setAIServer(String env) {
        if (env.equals("d!")) {
            setServerConfig("https://dev.partnera.example/", "https://dev.partnera.example/");
            releaseLabel = false;
        } else if (env.equals("t!")) {
            setServerConfig("https://test.partnera.example/", "https://test.partnera.example/");
            releaseLabel = false;
        } else if (env.equals("i!")) {
            setServerConfig("https://itest.partnera.example/", "https://itest.partnera.example/");
            releaseLabel = false;
        } else if (env.equals("u!")) {
            setServerConfig("https://usaai.vendor.example/", "https://usaai.vendor.example/");
        } else if (env.equals("b!")) {
            setServerConfig("https://b.partnera.example/", "https://b.partnera.example/");
            releaseLabel = false;
        } else if (env.equals("f!")) {
            setServerConfig("https://ftest.partnera.example/", "https://ftest.partnera.example/");
            releaseLabel = false;
        } else {
            setServerConfig("https://wwwr.partnera.example/", "https://www.partnera.example/");
        }
        if (!TextUtils.equals(SpUtil.INSTANCE.getSinglePage(), "")) {
            BriretixProp.setSinglePagePath(SpUtil.INSTANCE.getSinglePage());
        }
        SpUtil.INSTANCE.setSinglePage(BriretixProp.getSinglePagePath());
    }

    /**
     * Unlike setServerConfig, this ignores the persisted OEM slot. It writes fixed URLs into
     * BriretixProp and overwrites the slot on every run, so getOemServer afterwards returns the
     * mapped URL. The default branch again uses different hosts for the page and the server.
     */
    private static void setHxOnlineServer(String env) {
        if (env.equals("d!")) {
            BriretixProp.setOem_server("https://dev.partnerb.example/");
            BriretixProp.setSinglePagePath("https://dev.partnerb.example/");
            setOemServer("https://dev.partnerb.example/");
            releaseLabel = false;
        } else if (env.equals("t!")) {
            BriretixProp.setOem_server("https://test.partnerb.example/");
            BriretixProp.setSinglePagePath("https://test.partnerb.example/");
            setOemServer("https://test.partnerb.example/");
            releaseLabel = false;
        } else if (env.equals("i!")) {
            BriretixProp.setOem_server("https://itest.partnerb.example/");
            BriretixProp.setSinglePagePath("https://itest.partnerb.example/");
            setOemServer("https://itest.partnerb.example/");
            releaseLabel = false;
        } else if (env.equals("u!")) {
            BriretixProp.setOem_server("https://usa.partnerb.example/");
            BriretixProp.setSinglePagePath("https://usa.partnerb.example/");
            setOemServer("https://usa.partnerb.example/");
        } else if (env.equals("b!")) {
            BriretixProp.setOem_server("https://b.partnerb.example/");
            BriretixProp.setSinglePagePath("https://b.partnerb.example/");
            setOemServer("https://b.partnerb.example/");
            releaseLabel = false;
        } else if (env.equals("f!")) {
            BriretixProp.setOem_server("https://ftest.partnerb.example/");
            BriretixProp.setSinglePagePath("https://ftest.partnerb.example/");
            setOemServer("https://ftest.partnerb.example/");
            releaseLabel = false;
        } else {
            BriretixProp.setOem_server("https://www.partnerb.example/");
            BriretixProp.setSinglePagePath("https://wwwr.partnerb.example/");
            setOemServer("https://www.partnerb.example/");
        }
        if (!TextUtils.equals(SpUtil.INSTANCE.getSinglePage(), "")) {
            BriretixProp.setSinglePagePath(SpUtil.INSTANCE.getSinglePage());
        }
        SpUtil.INSTANCE.setSinglePage(BriretixProp.getSinglePagePath());
    }

    /**
     * Only "y!" selects the livedev host. Every other code gets the livehome host, including the
     * codes the other families map.
     */
    private static void setYangGuanOnlineServer(String env) {
        if (env.equals("y!")) {
            BriretixProp.setOem_server("https://livedev.partnerc.example/");
            BriretixProp.setSinglePagePath("https://livedev.partnerc.example/");
            setOemServer("https://livedev.partnerc.example/");
        } else {
            BriretixProp.setOem_server("https://livehome.partnerc.example/");
            BriretixProp.setSinglePagePath("https://livehome.partnerc.example/");
            setOemServer("https://livehome.partnerc.example/");
        }
        if (!TextUtils.equals(SpUtil.INSTANCE.getSinglePage(), "")) {
            BriretixProp.setSinglePagePath(SpUtil.INSTANCE.getSinglePage());
        }
        SpUtil.INSTANCE.setSinglePage(BriretixProp.getSinglePagePath());
    }

    /**
     * The env argument only feeds the log line. getOemServer re-reads the env through getLoginEnv,
     * so passing a different code does not change the result.
     */
    public static String getPrimaryApiRoute(String env) {
        String currentServer = getOemServer();
        YXTLog.i(TAG, "Primary API route for " + env + ": " + currentServer);
        return currentServer;
    }

    /**
     * For each known code, when the current server is one of the "-t" hosts, the backup is the
     * plain host for the OEM. Otherwise the backup is the "-t" host, which exists only for the
     * default and ai families. For example, with "t!" and oem "ai" and the plain ai test server
     * current, the backup is the ai "-t" test route. With the ai "-t" test route current, the
     * backup is the plain ai test server.
     */
    public static String getBackupApiRoute(String env) {
        String currentServer = getPrimaryApiRoute(env);
        String oem = BriretixProp.getOem();
        String backupServer = "";

        if ("p!".equals(env)) {
            if (isAnyRoute(currentServer,
                    "https://www-t.vendor.example/",
                    "https://www-t.partnera.example/")) {
                backupServer = resolveRouteByOem(oem,
                        "https://www.vendor.example/",
                        "https://www.partnera.example/",
                        "https://www.partnerb.example/",
                        "https://livehome.partnerc.example/");
            } else {
                // Only the default and ai routes are given here. resolveRouteByOem skips the null
                // hx and yangguan routes, so those OEMs use its later fallbacks.
                backupServer = resolveRouteByOem(oem,
                        "https://www-t.vendor.example/",
                        "https://www-t.partnera.example/",
                        null, null);
            }
        } else if ("d!".equals(env)) {
            if (isAnyRoute(currentServer,
                    "https://dev-t.vendor.example/",
                    "https://dev-t.partnera.example/")) {
                backupServer = resolveRouteByOem(oem,
                        "https://dev.vendor.example/",
                        "https://dev.partnera.example/",
                        "https://dev.partnerb.example/",
                        "https://livedev.partnerc.example/");
            } else {
                backupServer = resolveRouteByOem(oem,
                        "https://dev-t.vendor.example/",
                        "https://dev-t.partnera.example/",
                        null, null);
            }
        } else if ("t!".equals(env)) {
            if (isAnyRoute(currentServer,
                    "https://test-t.vendor.example/",
                    "https://test-t.partnera.example/")) {
                // In the "t!", "b!", "f!" and "i!" branches the yangguan route is the livedev
                // host; only "p!" maps to livehome.
                backupServer = resolveRouteByOem(oem,
                        "https://test.vendor.example/",
                        "https://test.partnera.example/",
                        "https://test.partnerb.example/",
                        "https://livedev.partnerc.example/");
            } else {
                backupServer = resolveRouteByOem(oem,
                        "https://test-t.vendor.example/",
                        "https://test-t.partnera.example/",
                        null, null);
            }
        } else if ("b!".equals(env)) {
            if (isAnyRoute(currentServer,
                    "https://b-t.vendor.example/",
                    "https://b-t.partnera.example/")) {
                backupServer = resolveRouteByOem(oem,
                        "https://b.vendor.example/",
                        "https://b.partnera.example/",
                        "https://b.partnerb.example/",
                        "https://livedev.partnerc.example/");
            } else {
                backupServer = resolveRouteByOem(oem,
                        "https://b-t.vendor.example/",
                        "https://b-t.partnera.example/",
                        null, null);
            }
        } else if ("f!".equals(env)) {
            if (isAnyRoute(currentServer,
                    "https://ftest-t.vendor.example/",
                    "https://ftest-t.partnera.example/")) {
                backupServer = resolveRouteByOem(oem,
                        "https://ftest.vendor.example/",
                        "https://ftest.partnera.example/",
                        "https://ftest.partnerb.example/",
                        "https://livedev.partnerc.example/");
            } else {
                backupServer = resolveRouteByOem(oem,
                        "https://ftest-t.vendor.example/",
                        "https://ftest-t.partnera.example/",
                        null, null);
            }
        } else if ("i!".equals(env)) {
            if (isAnyRoute(currentServer,
                    "https://itest-t.vendor.example/",
                    "https://itest-t.partnera.example/")) {
                backupServer = resolveRouteByOem(oem,
                        "https://itest.vendor.example/",
                        "https://itest.partnera.example/",
                        "https://itest.partnerb.example/",
                        "https://livedev.partnerc.example/");
            } else {
                backupServer = resolveRouteByOem(oem,
                        "https://itest-t.vendor.example/",
                        "https://itest-t.partnera.example/",
                        null, null);
            }
        } else if ("u!".equals(env)) {
            // "u!" returns one fixed host whatever the OEM or the current server, so it has no
            // "-t" pairing.
            backupServer = "https://usa.vendor.example/";
        } else {
            // "", unknown codes and "y!" all get the production "-t" route for the default or ai
            // family.
            backupServer = resolveRouteByOem(oem,
                    "https://www-t.vendor.example/",
                    "https://www-t.partnera.example/",
                    null, null);
        }

        YXTLog.i(TAG, "Backup API route for " + env + ": " + backupServer);
        return backupServer;
    }

    /**
     * Exact string comparison, so scheme and trailing slash must match: a route lacking the final
     * "/" never matches. An empty route, a null array and empty candidates never match.
     */
    private static boolean isAnyRoute(String route, String... candidates) {
        if (TextUtils.isEmpty(route) || candidates == null) return false;
        for (String candidate : candidates) {
            if (!TextUtils.isEmpty(candidate) && TextUtils.equals(route, candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Precedence: an explicit oem "ai", "hxonline" or "yangguan" with a non-empty route for it;
     * then the ai platform; then oem "hx" or the hx platform; then the default route. For example,
     * oem "yangguan" with a null ygRoute falls through, and the default route is returned unless a
     * platform check matches first.
     */
    private static String resolveRouteByOem(String oem,
                                            String yxtRoute,
                                            String aiRoute,
                                            String hxRoute,
                                            String ygRoute) {
        if (TextUtils.equals(oem, "ai") && !TextUtils.isEmpty(aiRoute)) {
            return aiRoute;
        }
        if (TextUtils.equals(oem, "hxonline") && !TextUtils.isEmpty(hxRoute)) {
            return hxRoute;
        }
        if (TextUtils.equals(oem, "yangguan") && !TextUtils.isEmpty(ygRoute)) {
            return ygRoute;
        }
        if (YxtAppUtil.isAiPlatform() && !TextUtils.isEmpty(aiRoute)) {
            return aiRoute;
        }
        if (TextUtils.equals(oem, "hx") || YxtAppUtil.isHxPlatform()) {
            if (!TextUtils.isEmpty(hxRoute)) {
                return hxRoute;
            }
            // Every "-t" call passes a null hx route, so hx keeps its current server here and the
            // backup equals the primary. Only when that server is empty does hx fall back to the
            // default route.
            String fallbackOemServer = getOemServer();
            if (!TextUtils.isEmpty(fallbackOemServer)) {
                YXTLog.i(TAG, "hx backup missing, keep " + fallbackOemServer);
                return fallbackOemServer;
            }
        }
        return yxtRoute;
    }

    /**
     * On the ai or hx platform, a server outside that platform's hosts is ignored and nothing is
     * persisted. This guard checks only YxtAppUtil, not the BriretixProp OEM code. A different value
     * is persisted through setOemServer, but initSever reruns only when the value changed and
     * either no user is logged in or isUserOptimize is true.
     */
    public static void updateOemSever(String oemSever, boolean isUserOptimize) {
        String currentOemSever = getOemServer();
        if (YxtAppUtil.isAiPlatform() && !isAiOemServer(oemSever)) {
            YXTLog.i(TAG, "ignore stale oem server: " + oemSever);
            return;
        }
        if (YxtAppUtil.isHxPlatform() && !isHxOemServer(oemSever)) {
            YXTLog.i(TAG, "ignore stale oem server: " + oemSever);
            return;
        }
        boolean changed = false;
        if (!TextUtils.equals(oemSever, currentOemSever)) {
            setOemServer(oemSever);
            changed = true;
        }

        // Example: a logged-in user, isUserOptimize false and a new server. The value is persisted
        // but BriretixProp keeps the old one until the next initSever.
        if ((LoginRespUtil.getUser() != null && !isUserOptimize) || !changed) {
            YXTLog.i(TAG, "selete current oem sever without change");
        } else {
            YXTLog.i(TAG, "update oem sever: " + oemSever);
            initSever(YxtAppUtil.getContext());
        }
    }

    public static void updateSinglePage(String singlePage, boolean isUserOptimize) {
        if (!singlePage.endsWith("/")) {
            singlePage = singlePage + "/";
        }
        String currentSinglePage = SpUtil.INSTANCE.getSinglePage();
        boolean changed = false;
        if (!singlePage.equals(currentSinglePage)) {
            SpUtil.INSTANCE.setSinglePage(singlePage);
            changed = true;
        }
        boolean keepCurrent = LoginRespUtil.getUser() != null && !isUserOptimize;

        if (changed && !keepCurrent) {
            YXTLog.i(TAG, "update single page: " + singlePage);
            initSever(YxtAppUtil.getContext());
        } else {
            YXTLog.i(TAG, "selete current single page without change");
        }
    }

    /**
     * Picks the slot family with the same precedence as getOemServer, so a value written here is
     * what getOemServer returns afterwards under the same OEM, platform and env code.
     */
    private static void setOemServer(String serverCurrent) {
        String oem = BriretixProp.getOem();
        if (TextUtils.equals(oem, "ai")) {
            setAiOemServerSp(serverCurrent);
        } else if (TextUtils.equals(oem, "hx")) {
            setHxOnlineOemServerSp(serverCurrent);
        } else if (TextUtils.equals(oem, "yangguan")) {
            setYangguanServerSp(serverCurrent);
        } else {
            if (YxtAppUtil.isAiPlatform()) {
                setAiOemServerSp(serverCurrent);
            } else if (YxtAppUtil.isHxPlatform()) {
                setHxOnlineOemServerSp(serverCurrent);
            } else {
                setYxtOemServerSp(serverCurrent);
            }
        }
    }

    /**
     * The env code is re-read at call time, so the value lands in the slot of the currently active
     * environment. "p!", "" and unknown codes share the release slot.
     */
    private static void setYxtOemServerSp(String serverCurrent) {
        String env = getLoginEnv(YxtAppUtil.getContext());
        if (env.equals("d!")) {
            SpUtil.INSTANCE.setOemServerYxtDebug(serverCurrent);
        } else if (env.equals("t!")) {
            SpUtil.INSTANCE.setOemServerYxtTest(serverCurrent);
        } else if (env.equals("i!")) {
            SpUtil.INSTANCE.setOemServerYxtInter(serverCurrent);
        } else if (env.equals("u!")) {
            SpUtil.INSTANCE.setOemServerYxtUsa(serverCurrent);
        } else if (env.equals("b!")) {
            SpUtil.INSTANCE.setOemServerYxtGray(serverCurrent);
        } else if (env.equals("f!")) {
            SpUtil.INSTANCE.setOemServerYxtFtest(serverCurrent);
        } else {
            SpUtil.INSTANCE.setOemServerYxtRelease(serverCurrent);
        }
    }

    /**
     * Same slot mapping as setYxtOemServerSp, for the ai family.
     */
    private static void setAiOemServerSp(String serverCurrent) {
        String env = getLoginEnv(YxtAppUtil.getContext());
        if (env.equals("d!")) {
            SpUtil.INSTANCE.setOemServerAiDebug(serverCurrent);
        } else if (env.equals("t!")) {
            SpUtil.INSTANCE.setOemServerAiTest(serverCurrent);
        } else if (env.equals("i!")) {
            SpUtil.INSTANCE.setOemServerAiInter(serverCurrent);
        } else if (env.equals("u!")) {
            SpUtil.INSTANCE.setOemServerAiUsa(serverCurrent);
        } else if (env.equals("b!")) {
            SpUtil.INSTANCE.setOemServerAiGray(serverCurrent);
        } else if (env.equals("f!")) {
            SpUtil.INSTANCE.setOemServerAiFtest(serverCurrent);
        } else {
            SpUtil.INSTANCE.setOemServerAiRelease(serverCurrent);
        }
    }

    /**
     * Same slot mapping as setYxtOemServerSp, for the hx family.
     */
    private static void setHxOnlineOemServerSp(String serverCurrent) {
        String env = getLoginEnv(YxtAppUtil.getContext());
        if (env.equals("d!")) {
            SpUtil.INSTANCE.setOemServerHxDebug(serverCurrent);
        } else if (env.equals("t!")) {
            SpUtil.INSTANCE.setOemServerHxTest(serverCurrent);
        } else if (env.equals("i!")) {
            SpUtil.INSTANCE.setOemServerHxInter(serverCurrent);
        } else if (env.equals("u!")) {
            SpUtil.INSTANCE.setOemServerHxUsa(serverCurrent);
        } else if (env.equals("b!")) {
            SpUtil.INSTANCE.setOemServerHxGray(serverCurrent);
        } else if (env.equals("f!")) {
            SpUtil.INSTANCE.setOemServerHxFtest(serverCurrent);
        } else {
            SpUtil.INSTANCE.setOemServerHxRelease(serverCurrent);
        }
    }

    /**
     * Only "y!" writes the debug slot; every other code shares the release slot.
     */
    private static void setYangguanServerSp(String serverCurrent) {
        String env = getLoginEnv(YxtAppUtil.getContext());
        if (env.equals("y!")) {
            SpUtil.INSTANCE.setOemServerYgDebug(serverCurrent);
        } else {
            SpUtil.INSTANCE.setOemServerYgRelease(serverCurrent);
        }
    }

    /**
     * The read-side mirror of setOemServer: the same OEM-then-platform order, then the per-env
     * slot. setServerConfig treats an empty result as "no stored choice" and installs its default.
     */
    public static String getOemServer() {
        String oem = BriretixProp.getOem();
        if (TextUtils.equals(oem, "ai")) {
            return getAiOemServerSp();
        }
        if (TextUtils.equals(oem, "hx")) {
            return getHxOnlineOemServerSp();
        }
        if (TextUtils.equals(oem, "yangguan")) {
            return getYangguanServerSp();
        }
        if (YxtAppUtil.isAiPlatform()) {
            return getAiOemServerSp();
        }
        if (YxtAppUtil.isHxPlatform()) {
            return getHxOnlineOemServerSp();
        }
        return getYxtOemServerSp();
    }

    /**
     * Each branch reads the slot that setYxtOemServerSp writes for the same code.
     */
    private static String getYxtOemServerSp() {
        String env = getLoginEnv(YxtAppUtil.getContext());
        if (env.equals("d!")) {
            return SpUtil.INSTANCE.getOemServerYxtDebug();
        } else if (env.equals("t!")) {
            return SpUtil.INSTANCE.getOemServerYxtTest();
        } else if (env.equals("i!")) {
            return SpUtil.INSTANCE.getOemServerYxtInter();
        } else if (env.equals("u!")) {
            return SpUtil.INSTANCE.getOemServerYxtUsa();
        } else if (env.equals("b!")) {
            return SpUtil.INSTANCE.getOemServerYxtGray();
        } else if (env.equals("f!")) {
            return SpUtil.INSTANCE.getOemServerYxtFtest();
        } else {
            return SpUtil.INSTANCE.getOemServerYxtRelease();
        }
    }

    /**
     * Each branch reads the slot that setAiOemServerSp writes for the same code.
     */
    private static String getAiOemServerSp() {
        String env = getLoginEnv(YxtAppUtil.getContext());
        if (env.equals("d!")) {
            return SpUtil.INSTANCE.getOemServerAiDebug();
        } else if (env.equals("t!")) {
            return SpUtil.INSTANCE.getOemServerAiTest();
        } else if (env.equals("i!")) {
            return SpUtil.INSTANCE.getOemServerAiInter();
        } else if (env.equals("u!")) {
            return SpUtil.INSTANCE.getOemServerAiUsa();
        } else if (env.equals("b!")) {
            return SpUtil.INSTANCE.getOemServerAiGray();
        } else if (env.equals("f!")) {
            return SpUtil.INSTANCE.getOemServerAiFtest();
        } else {
            return SpUtil.INSTANCE.getOemServerAiRelease();
        }
    }

    /**
     * Each branch reads the slot that setHxOnlineOemServerSp writes for the same code.
     */
    private static String getHxOnlineOemServerSp() {
        String env = getLoginEnv(YxtAppUtil.getContext());
        if (env.equals("d!")) {
            return SpUtil.INSTANCE.getOemServerHxDebug();
        } else if (env.equals("t!")) {
            return SpUtil.INSTANCE.getOemServerHxTest();
        } else if (env.equals("i!")) {
            return SpUtil.INSTANCE.getOemServerHxInter();
        } else if (env.equals("u!")) {
            return SpUtil.INSTANCE.getOemServerHxUsa();
        } else if (env.equals("b!")) {
            return SpUtil.INSTANCE.getOemServerHxGray();
        } else if (env.equals("f!")) {
            return SpUtil.INSTANCE.getOemServerHxFtest();
        } else {
            return SpUtil.INSTANCE.getOemServerHxRelease();
        }
    }

    /**
     * Mirrors setYangguanServerSp: "y!" reads the debug slot, and everything else reads the
     * release slot.
     */
    private static String getYangguanServerSp() {
        String env = getLoginEnv(YxtAppUtil.getContext());
        if (env.equals("y!")) {
            return SpUtil.INSTANCE.getOemServerYgDebug();
        } else {
            return SpUtil.INSTANCE.getOemServerYgRelease();
        }
    }

    /**
     * contains("-t") matches anywhere in the URL, not just the host label. For a known code,
     * getBackupApiRoute maps a "-t" server back to its plain counterpart. For example, "d!" with
     * the default-family dev "-t" host current yields the plain dev host chosen by OEM. "u!"
     * always yields its fixed host.
     */
    public static String getMainApiRoute() {
        String env = getLoginEnv(YxtAppUtil.getContext());
        // A "-t" route is the alternate line; use its counterpart as the main route
        if (getPrimaryApiRoute(env).contains("-t")) {
            return getBackupApiRoute(env);
        } else {
            return getPrimaryApiRoute(env);
        }
    }

    /**
     * Returns the host only, without scheme, port or path. An empty route gives a null host.
     */
    public static String getMainApiHost() {
        return Uri.parse(getMainApiRoute()).getHost();
    }
}
