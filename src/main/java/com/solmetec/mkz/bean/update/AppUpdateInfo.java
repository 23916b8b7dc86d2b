/*
 * Parses an update-check JSON response into version flags and latest-release details, which
 * callers read through typed accessors. convert sets code and message on the base result, then
 * reads the "data" object's is_latest and is_update strings and, when a nested "latest_data"
 * object exists, the internal version code, version name, download link and description; it fills
 * and returns this same instance. The flags stay as strings and are compared with "1" or "0" only
 * when an accessor is called.
 */
package com.solmetec.mkz.bean.update;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.util.SafeParser;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.common.retrofit.ConvertData;

@Keep
public class AppUpdateInfo extends BaseResult implements ConvertData<AppUpdateInfo> {

    private String currentVersionName;
    private String is_latest;
    private String is_update;
    private String latestVersionCode;
    private String latestVersionName;
    private String downloadUrl;
    private String updateLog;
    private long updateTime;                //更新时间


    @Override
    public AppUpdateInfo convert(JsonElement element) throws Exception {
        JsonObject obj = element.getAsJsonObject();
        setCode(obj.get("code").getAsString());
        setMessage(obj.get("message").getAsString());
        // Without "data" the flag fields stay null, so isForceUdpate, showUpdate and isLatest all
        // return false.
        if (obj.has("data")) {
            JsonObject data = obj.get("data").getAsJsonObject();
            // Gson's get returns null for an absent key, so a response missing any of these keys
            // throws from getAsString and the exception leaves convert through its throws clause.
            is_latest = data.get("is_latest").getAsString();
            is_update = data.get("is_update").getAsString();
            if (data.has("latest_data")) {
                JsonObject latestData = data.get("latest_data").getAsJsonObject();
                latestVersionCode = latestData.get("inside_version").getAsString();
                latestVersionName = latestData.get("version").getAsString();
                downloadUrl = latestData.get("download_link").getAsString();
                updateLog = latestData.get("description").getAsString();
            }
        }
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * is_update "1" reads as a forced update and "0" as an optional prompt; any other value,
     * including null, makes both methods return false.
     */
    public boolean isForceUdpate() {
        return TextUtils.equals(is_update, "1");
    }
    public boolean showUpdate() {
        return TextUtils.equals(is_update, "0");
    }

    public boolean isLatest() {
        return TextUtils.equals(is_latest, "1");
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public int getLatestVersionCode() {
        // The code is kept as the raw string and parsed on each call.
        return SafeParser.parseInt(latestVersionCode, 0);
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public long getUpdateTime() {
        return updateTime;
    }

}
