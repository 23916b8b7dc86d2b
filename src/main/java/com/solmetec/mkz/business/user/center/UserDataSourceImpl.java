/*
 * Performs the user center's network calls through the shared Retrofit client. Each call is signed
 * with the current uid and sign from UserAccountManager.
 */
package com.solmetec.mkz.business.user.center;

import android.content.Context;
import android.webkit.MimeTypeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.UploadImageResult;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserDataSourceImpl implements UserCenterContract.UserDataSource {

    private Context context;
    private UserAccountManager userManager;

    public UserDataSourceImpl(Context context) {
        this.context = context;
        userManager = UserAccountManager.getInstance();
    }

    @Override
    public Observable<UploadImageResult> uploadAvatar(File file) {
        // The MIME type comes from the file's extension; for example "a.jpg" gives "image/jpeg".
        // An extension the platform map does not know falls back to a generic binary type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath()));
        RequestBody requestBody = RequestBody.create(
                MediaType.parse(mimeType != null ? mimeType : "application/octet-stream"),file);
        // The file is sent as a multipart form part named "image", using the file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image",file.getName(),requestBody);

        Map<String,String> params = new HashMap<>();
        params.put("uid",userManager.getUid());
        params.put("sign",userManager.getSign());
        // The uid and sign are carried in the query string of the upload URL; only the multipart
        // body is passed alongside the URL.
        String url = "https://member.comics.example/user/avatar/upload?uid="+userManager.getUid()+"&sign="+userManager.getSign();
        return RetrofitApiClient.getInstance(context).uploadImage(url,body);
    }

    @Override
    public Observable<BaseResult> updateUserInfo(Map<String, String> userInfo) {
        // The caller's map of changed fields is passed as it is, next to the uid and sign read at
        // call time.
        return RetrofitApiClient.getInstance(context).updateUser(userManager.getUid(),userManager.getSign(),userInfo);
    }
}
