/*
 * Response to adding a comment: BaseResult plus the created CommentBean. convert does not read the
 * receiver; it returns a fresh Gson-parsed instance of the whole element.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solmetec.mkz.common.retrofit.ConvertData;

@Keep
public class CommentAddResult extends BaseResult implements ConvertData<CommentAddResult> {

    private CommentBean data;

    public CommentBean getData() {
        return data;
    }

    @Override
    public CommentAddResult convert(JsonElement e) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(e, CommentAddResult.class);
    }

}
