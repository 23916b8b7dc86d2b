/*
 * Builds MmtjData records for the recommendation system. Each record carries the comic involved,
 * the user id, the device id, the section name, a json id, and a pipe-separated list of every
 * comic id shown in that section. The builders differ only in where that id list comes from: a
 * flat comic list, a section list plus extra ids taken from HomeData, grouped lists flattened in
 * order, or banner adverts whose links carry the comic id in their query string.
 */
package com.solmetec.mkz.business.main.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.douluo.mkz.R;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.Advert;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.HomeData;
import com.solmetec.mkz.bean.mmtj.MmtjData;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.utils.DataFormatUtils;

import java.util.List;

/**
 * 构建推荐系统数据 MmtjData 的工具类
 */

public class MmtjReporter {
    private Context context;

    public MmtjReporter(Context context) {
        this.context = context;
    }

    public MmtjData buildListData(List<ComicBean> comics,ComicBean comic, String sectionName) {
        MmtjData mmtjData = MmtjData.build().setCid(comic.getComicId()).setUid(UserAccountManager.getInstance().getUid())
                .setSectionName(sectionName).setDeviceID(DataFormatUtils.getDeviceId(context)).setJsonID("");
        StringBuilder cidsBuilder = new StringBuilder(64);
        for (ComicBean b : comics) {
            cidsBuilder.append(b.getComicId()).append("|");
        }
        // Removes the separator the loop leaves after the last id, so ids 12 and 34 become
        // "12|34".
        cidsBuilder.deleteCharAt(cidsBuilder.length() - 1);
        mmtjData.setCidsInsection(cidsBuilder.toString());
        return mmtjData;
    }

    public MmtjData buildSectionData(List<ComicBean> comics,String comicId, String sectionName,String jsonId, HomeData data) {

        MmtjData mmtjData = MmtjData.build().setCid(comicId).setUid(UserAccountManager.getInstance().getUid())
                .setSectionName(sectionName).setDeviceID(DataFormatUtils.getDeviceId(context)).setJsonID(jsonId);
        StringBuilder cidsBuilder = new StringBuilder(64);
        for (ComicBean b : comics) {
            cidsBuilder.append(b.getComicId()).append("|");
        }
        //"独家"、"最新"、"VIP作品"等标题需额外添加id数据
        if(data.getNewComics().size() > 0){
            if(sectionName.contentEquals(context.getString(R.string.mkz_exclusive))){
                //在控件最后，为“独家”添加第一个comic_id
                cidsBuilder.append(data.getNewComics().get(0));
                String url = data.getCooperationAdvert().getLink();
                String cooperationID = extractComicId(url);
                LogUtils.debug("comicID = "+cooperationID);
                if(!TextUtils.isEmpty(cooperationID)){
                    cidsBuilder.append("|").append(cooperationID);
                }
            }else if (sectionName.contentEquals(context.getString(R.string.mkz_latest))) {
                //在控件最后，为“最新”添加第二个comic_id
                if (data.getNewComics().size() > 1) {
                    cidsBuilder.append(data.getNewComics().get(1));
                }
            }else if (sectionName.contentEquals(context.getString(R.string.mkz_vip_works))) {
                //在控件最后，为“VIP作品”添加第二个comic_id
                if (data.getNewComics().size() > 1) {
                    cidsBuilder.append(data.getNewComics().get(1));
                }
            }
            mmtjData.setCidsInsection(cidsBuilder.toString());
        }else{
            // With no new comics, the list is closed like in the other builders by removing the
            // final separator.
            cidsBuilder.deleteCharAt(cidsBuilder.length() - 1);
            mmtjData.setCidsInsection(cidsBuilder.toString());
        }
        return mmtjData;
    }

    /**
     * Returns the text after the first '=' (up to any further '=') in the part between the first
     * and second '?'. For example, "x?id=55" gives "55". An empty url, a url with no query, or a
     * query with no '=' gives an empty string.
     */
    public String extractComicId(String url){
        String id = "";
        if(TextUtils.isEmpty(url)){
            id = "";
        }else{
            String[] strs = url.split("\\?");
            if(strs.length > 1 && !TextUtils.isEmpty(strs[1])){
                String[] kv = strs[1].split("=");
                if (kv.length > 1) {
                    id = kv[1];
                }
            }
        }
        return id;
    }

    public MmtjData buildGroupedData(List<ComicBeanNoCountResult> groupComics, ComicBean comic, String sectionName, String jsonId) {

        MmtjData mmtjData = MmtjData.build().setCid(comic.getComicId()).setUid(UserAccountManager.getInstance().getUid())
                .setSectionName(sectionName).setDeviceID(DataFormatUtils.getDeviceId(context)).setJsonID(jsonId);
        StringBuilder cidsBuilder = new StringBuilder(64);
        //按组展开所有漫画id
        for(ComicBeanNoCountResult group:groupComics){
            for(ComicBean c:group.getDataList()){
                cidsBuilder.append(c.getComicId()).append("|");
            }
        }
        cidsBuilder.deleteCharAt(cidsBuilder.length() - 1);
        mmtjData.setCidsInsection(cidsBuilder.toString());
        return mmtjData;
    }

    public MmtjData buildBannerData(List<Advert> banners, String comicId) {
        // The second argument is treated as a link, and its comic id is read from the query string
        // the same way as for each banner.
        String id = extractComicId(comicId);
        MmtjData mmtjData = MmtjData.build().setCid(id).setUid(UserAccountManager.getInstance().getUid())
                .setSectionName("banner").setDeviceID(DataFormatUtils.getDeviceId(context)).setJsonID("");
        StringBuilder cidsBuilder = new StringBuilder(64);
        if(!ListUtils.isNullOrEmpty(banners)){
            for(Advert b:banners){
                // A banner whose link yields no id still adds an empty entry, e.g. "5||7".
                cidsBuilder.append(extractComicId(b.getLink())).append("|");
            }
        }
        LogUtils.debug("comicIds = "+cidsBuilder.toString());
        // The length check covers an empty banner list, which produces an empty id list instead of
        // deleting from an empty builder.
        if (cidsBuilder.length() > 0) {
            cidsBuilder.deleteCharAt(cidsBuilder.length() - 1);
        }
        mmtjData.setCidsInsection(cidsBuilder.toString());
        return mmtjData;
    }
}
