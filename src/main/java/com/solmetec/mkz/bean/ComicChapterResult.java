/*
 * Response for chapter pages: BaseResult plus a FeeChapterData payload holding the page list and
 * purchase flags. convert does not read the receiver; it lets Gson build a new instance from the
 * whole element.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solmetec.mkz.common.retrofit.ConvertData;

import java.util.List;

@Keep
public class ComicChapterResult extends BaseResult implements ConvertData<ComicChapterResult> {

    public static final String CODE_NEED_LOGIN = "102";

    private FeeChapterData data;

    public FeeChapterData getData() {
        return data;
    }

    public void setData(FeeChapterData data) {
        this.data = data;
    }

    @Override
    public ComicChapterResult convert(JsonElement e) throws Exception {
        Gson gson = new Gson();
        // The new instance carries code and message from BaseResult as well as data.
        return gson.fromJson(e, ComicChapterResult.class);
    }

    @Keep
    public static class FeeChapterData {
        private List<ChapterPage> list;
        private String is_auto;//是否自动购买 1自动
        private String buy_status;//是否立即购买 1立即购买

        public void setList(List<ChapterPage> list) {
            this.list = list;
        }

        public List<ChapterPage> getList() {
            return list;
        }

        /**
         * Both purchase flags are true only for the string "1"; null or any other value gives
         * false.
         */
        public boolean isAuto() {
            return "1".equals(is_auto);
        }

        public boolean isBuyNow() {
            return "1".equals(buy_status);
        }
    }
}
