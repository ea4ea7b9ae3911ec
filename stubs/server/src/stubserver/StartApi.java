/*
 * Part of the backend stand-in (see StubServer): what the app asks at its start (SplashActivity,
 * MainApplication): the device check, the custom configuration of an OEM package, the
 * organisation settings and the device model's screenshot rule.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class StartApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.add("/api/checkAndrodDevice", this::checkDevice);
        routes.add("/api/getCustomConfig", this::customConfig);
        routes.add("/api/getNcOrgSetting", this::orgSetting);
        routes.add("/yxt/servlet/org/getOrgConfig", this::orgSetting);
        routes.add("/custom/deviceModel/checkScreenshotModel", this::screenshotModel);
    }

    /** Records the reported model (once per model) and says whether it is a known pad. */
    private Object checkDevice(Call call) {
        String model = call.need("model");
        State state = call.state();
        JsonObject known = state.find("deviceModels", "model", model);
        if (known == null) {
            known = new JsonObject();
            known.addProperty("model", model);
            state.list("deviceModels").add(known);
        }
        known.addProperty("reports", (known.has("reports") ? known.get("reports").getAsInt() : 0) + 1);
        JsonObject answer = new JsonObject();
        answer.addProperty("model", model);
        answer.addProperty("isPad", known.has("isPad") && known.get("isPad").getAsBoolean());
        return Api.ok(answer);
    }

    /** The custom configuration of the organisation whose OEM name the package carries. */
    private Object customConfig(Call call) {
        String oemName = call.need("oemName");
        JsonObject org = null;
        for (JsonElement item : call.state().list("orgs")) {
            if (oemName.equalsIgnoreCase(item.getAsJsonObject().get("oemName").getAsString())) {
                org = item.getAsJsonObject();
            }
        }
        if (org == null) {
            throw new Call.Refused(Call.NOT_FOUND, "unknown oem " + oemName);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("oemId", org.get("id").getAsLong());
        answer.addProperty("oemName", org.get("oemName").getAsString());
        answer.add("platform", org.get("platform"));
        answer.add("name", org.get("name"));
        answer.add("web", org.get("web"));
        answer.add("appRecord", org.get("appRecord"));
        answer.addProperty("guest", org.has("guest") && org.get("guest").getAsBoolean());
        answer.add("config", org.get("customConfig"));
        return Api.ok(answer);
    }

    /**
     * The settings of the organisation the request names (orgId, or the logged-in user's), as
     * OrgSettingResp reads them: the stored switches plus orgId and the organisation's web root.
     */
    private Object orgSetting(Call call) {
        long orgId = call.lng("orgId", call.lng("org_id", call.lng("oemId", 0)));
        if (orgId <= 0) {
            orgId = call.user().get("org_id").getAsLong();
        }
        JsonObject org = call.state().org(orgId);
        if (org == null) {
            throw new Call.Refused(Call.NOT_FOUND, "unknown organisation " + orgId);
        }
        JsonObject settings = org.has("settings") ? org.getAsJsonObject("settings").deepCopy() : new JsonObject();
        settings.addProperty("orgId", orgId);
        if (!settings.has("web")) {
            settings.add("web", org.get("web"));
        }
        return Api.ok(settings);
    }

    /** The screenshot rule of a device model; models without a rule get empty flags. */
    private Object screenshotModel(Call call) {
        String model = call.need("model");
        JsonObject known = call.state().find("deviceModels", "model", model);
        JsonObject answer = new JsonObject();
        answer.addProperty("model", model);
        if (known != null) {
            answer.add("useScreenshot", known.get("useScreenshot"));
            answer.add("useEmbeddedWebView", known.get("useEmbeddedWebView"));
        }
        return Api.ok(answer);
    }
}
