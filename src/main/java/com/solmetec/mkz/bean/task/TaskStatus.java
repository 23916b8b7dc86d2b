/*
 * Holds the result of a task-status check: an int status, where 1 means finished, and an award
 * with optional VIP and coupon parts. convert parses the response's "data" object with Gson into a
 * new TaskStatus, and when there is no "data" it returns the receiver unchanged.
 */
package com.solmetec.mkz.bean.task;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.common.retrofit.ConvertData;

@Keep
public class TaskStatus extends BaseResult implements ConvertData<TaskStatus> {
    /**
     * isTaskFinish counts only 1 as finished; the default 0 and any other value count as not
     * finished.
     */
    private int status;

    public TaskAward award;

    @Keep
    public class TaskAward {
        TaskVip vip;

        public TaskVip getVip() {
            return vip;
        }

        TaskCoupon coupon;

        public TaskCoupon getCoupon() {
            return coupon;
        }
    }

    @Keep
    public class TaskVip {

        private int vip_type;
        private int vip_num;

        public int getVip_type() {
            return vip_type;
        }


        public int getVip_num() {
            return vip_num;
        }

    }

    @Keep
    public class TaskCoupon {

        private int coupon_id;
        private int coupon_num;

        public int getCoupon_id() {
            return coupon_id;
        }

        public int getCoupon_num() {
            return coupon_num;
        }
    }


    @Override
    public TaskStatus convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        TaskStatus status = this;
        if (jsonObject.has("data")) {
            // Only the inner object is parsed, so the new instance takes its status and award from
            // there and not the top-level code or message.
            status = new Gson().fromJson(jsonObject.getAsJsonObject("data"), TaskStatus.class);
            LogUtils.debug("");
        }
        return status;
    }

    public boolean isTaskFinish() {
        return status == 1;
    }

}
