/*
 * Holds a recommendation payload as a list of ComicBeanNoCountResult groups, plus a style value
 * and the jsonid sent with it.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solmetec.mkz.common.retrofit.ConvertData;

import java.util.List;

@Keep
public class GuessYouLikeComicBeans implements ConvertData<GuessYouLikeComicBeans> {
    private List<ComicBeanNoCountResult> list;
    private int count;
    private int style;
    private String jsonid;

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setJsonid(String jsonid) {
        this.jsonid = jsonid;
    }

    public String getJsonid() {
        return jsonid;
    }

    public void setDataList(List<ComicBeanNoCountResult> list) {
        this.list = list;
    }


    public List<ComicBeanNoCountResult> getDataList() {
        return list;
    }

    @Override
    public GuessYouLikeComicBeans convert(JsonElement e) throws Exception {
        JsonObject json = e.getAsJsonObject();
        String jsonid = json.get("jsonid").getAsString();
        if (json.has("data")){
            JsonElement data = json.get("data");
            List<ComicBeanNoCountResult> list = new Gson().fromJson(data,
                    new TypeToken<List<ComicBeanNoCountResult>>() {
                    }.getType());
            this.list = list;
        }
        setJsonid(jsonid);
        return this;
    }
}
