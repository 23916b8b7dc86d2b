/*
 * Holds a user's fund figures (gold, tickets, VIP flag and VIP end time) along with the code and
 * message inherited from BaseResult. convert turns a response element into an instance, taking
 * code and message from the top level and the figures from a nested data object when one is
 * present. copyTo pushes four of the figures onto another instance.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.mkz.common.retrofit.ConvertData;

@Keep
public class UserFundInfo extends BaseResult implements ConvertData<UserFundInfo> {

    private long gold;
    private long ticket;
    private String is_vip;

    private long vip_end_time;

    /**
     * 阅读券数量
     */
    private int readTicketCount;

    public int getReadTicketCount() {
        return readTicketCount;
    }

    public void setReadTicketCount(int readTicketCount) {
        this.readTicketCount = readTicketCount;
    }

    /**
     * Overwrites gold, ticket, is_vip and vip_end_time on other. Its readTicketCount and its
     * BaseResult code and message stay as they were.
     */
    public void copyTo(UserFundInfo other) {
        other.gold = gold;
        other.ticket = ticket;
        other.is_vip = is_vip;
        other.vip_end_time = vip_end_time;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public long getTicket() {
        return ticket;
    }

    public void setTicket(long ticket) {
        this.ticket = ticket;
    }

    public String getIsVip() {
        return is_vip;
    }

    /**
     * 是否Vip，空或"0"以外的值都算
     */
    public boolean isVip() {
        // null and "" give false, "0" gives false, and "1" or "2" give true.
        return !TextUtils.isEmpty(is_vip) && !TextUtils.equals(is_vip, "0");
    }

    public void setIsVip(String is_vip) {
        this.is_vip = is_vip;
    }

    public long getVipEndTime() {
        return vip_end_time;
    }

    public void setVipEndTime(long vip_end_time) {
        this.vip_end_time = vip_end_time;
    }

    @Override
    public UserFundInfo convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // Code and message sit beside data at the top level, so they are read first and stamped
        // onto whichever object is returned.
        String code = jsonObject.get("code").getAsString();
        String message = jsonObject.get("message").getAsString();
        UserFundInfo result = this;
        if (jsonObject.has("data")) {
            JsonElement dataElement = jsonObject.get("data");
            JsonObject dataObject = dataElement.getAsJsonObject();
            Gson gson = new Gson();
            // Gson builds a fresh instance from the data object, matching keys such as gold,
            // ticket, is_vip and vip_end_time by field name. The code and message are then set on
            // that new object.
            result = gson.fromJson(dataObject, UserFundInfo.class);
            result.setMessage(message);
            result.setCode(code);
        } else {
            // With no data, the receiver is returned and only its code and message change.
            setCode(code);
            setMessage(message);
        }
        return result;
    }
}
