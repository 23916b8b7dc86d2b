/*
 * Holds a block of recommended comics with its count, display style and a jsonid tag. convert
 * builds the object from a response element: jsonid is read from the top level, and when a data
 * object is present, Gson parses it into a fresh instance. ConverToComicBeanNoCountResult then
 * copies count, list and style into a ComicBeanNoCountResult.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.common.retrofit.ConvertData;

import java.util.List;

@Keep
public class RecommendComicBeans implements ConvertData<RecommendComicBeans> {

    private int    count;
    private int    style;
    private String jsonid;
    private List<ComicBean> list;

    public ComicBeanNoCountResult ConverToComicBeanNoCountResult() {
        ComicBeanNoCountResult comicBeanNoCountResult = new ComicBeanNoCountResult();
        comicBeanNoCountResult.setCount(count);
        comicBeanNoCountResult.setDataList(list);
        comicBeanNoCountResult.setStyle(style);
        return comicBeanNoCountResult;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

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

    public void setDataList(List<ComicBean> list) {
        this.list = list;
    }

    public List<ComicBean> getDataList() {
        return list;
    }

    /**
     * 获取前N个
     * @param subNum 前N个
     */
    public List<ComicBean> getDataListSubList(int subNum) {
        // Returns null for a null or empty list and the whole list when subNum exceeds its size.
        // Otherwise it returns a subList view of the first subNum items: with 5 items, subNum 3
        // yields items 0 to 2 and subNum 8 yields all 5. The view is backed by list, so later
        // changes to list show through it.
        return ListUtils.isNullOrEmpty(list) ? null : subNum > list.size() ? list : list.subList(0, subNum);
    }

    @Override
    public RecommendComicBeans convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // jsonid sits beside data rather than inside it, so it is read first and then stamped onto
        // whichever object is returned.
        String jsonId = jsonObject.get("jsonid").getAsString();
        RecommendComicBeans result = this;
        if(jsonObject.has("data")) {
            JsonElement dataElement = jsonObject.get("data");
            JsonObject dataObject = dataElement.getAsJsonObject();
            Gson gson = new Gson();
            // Gson fills the fields by name from the data object into a new instance, and this
            // receiver is not modified.
            result = gson.fromJson(dataObject, RecommendComicBeans.class);
            result.setJsonid(jsonId);
        } else {
            // Without data, the receiver itself is returned, keeping the count, style and list it
            // already had.
            setJsonid(jsonId);
        }
        return result;
    }
}
