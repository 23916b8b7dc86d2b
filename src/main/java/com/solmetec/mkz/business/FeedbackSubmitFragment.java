/*
 * Lets a user pick a feedback type, type a message and an optional contact, and send it together
 * with device and network details. The arguments "from", "from_detail" and "feedback" are read in
 * onCreate and turned into empty strings when absent. onViewCreated wires the inputs and builds
 * the type grid, whose adapter holds the selected index that buildParams later reads. A tap on
 * submit passes the static click throttle, then buildParams validates the input and builds the
 * request map, and submitFeedback sends it to the guest or the logged-in endpoint depending on
 * whether uid and sign are present. The host activity must be a BaseRxActivity, because requests
 * are bound to its lifecycle and it is finished after a successful submit.
 */
package com.solmetec.mkz.business;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.base.fragment.BaseFragment;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.mkz.bean.FeedBackResult;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.data.FeedbackType;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 提交反馈Fragment
 */

public class FeedbackSubmitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 上次点击时间
     */
    private static long lastClickTime;
    /**
     * 类型网格选择
     */
    private GridView typeGrid;
    /**
     * 类型列表适配器
     */
    private FeedbackTypeAdapter typeAdapter;
    /**
     * 反馈内容输入框
     */
    private EditText contentEdit;
    /**
     * 邮件输入框
     */
    private EditText mailEdit;
    /**
     * 来自
     */
    private String from;
    /**
     * 来自流程细节
     */
    private String fromDetail;
    /**
     * Prefilled text from the "feedback" argument; when non-empty it is put into the content box
     * and makes TYPE_PIC the preselected type.
     */
    private String feedbackText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            from = arguments.getString("from");
            fromDetail = arguments.getString("from_detail");
            feedbackText = arguments.getString("feedback");
        }
        // Missing arguments become empty strings, so later code only has to test for emptiness.
        if (from == null) {
            from = "";
        }
        if (fromDetail == null) {
            fromDetail = "";
        }
        if (feedbackText == null) {
            feedbackText = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_fragment_submit_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        typeGrid = view.findViewById(R.id.grid_feedback);
        contentEdit = view.findViewById(R.id.et_feedback_content);
        if (!TextUtils.isEmpty(feedbackText)) {
            contentEdit.setText(feedbackText);
        }
        mailEdit = view.findViewById(R.id.et_mail);
        View submitBtn = view.findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(this);
        // Must run here, because setupTypeGrid creates typeAdapter, which buildParams reads on
        // submit.
        setupTypeGrid();
    }

    /**
     * 点击事件回调
     *
     * @param v 被点击的View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The throttle is checked before validation, so even a tap that then fails
                // validation starts a new 2500 ms window.
                if (isRepeatClick()) {
                    return;
                }
                HashMap<String, String> params = buildParams();
                // A null map means validation failed and a toast was already shown, so nothing is
                // sent.
                if (params != null) {
                    submitFeedback(params);
                }
                break;
        }
    }

    /**
     * 组成请求参数
     *
     * @return 请求参数
     */
    private HashMap<String, String> buildParams() {
        Context context = getContext();
        int selectedIndex = typeAdapter.getSelectedIndex();
        // -1 is the adapter's value for no selection.
        if (selectedIndex == -1) {
            // 没有选择类型
            DialogToastUtils.showToast(context, R.string.mkz_feedback_no_type, false);
            return null;
        }
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            // 没有输入内容
            DialogToastUtils.showToast(context, R.string.mkz_feedback_no_content, false);
            return null;
        }
        // The limit is 255 as counted by String.length (UTF-16 units), so a 256-character message
        // is rejected.
        if (content.length() > 255) {
            // 内容超过长度限制
            DialogToastUtils.showToast(context, R.string.mkz_feedback_content_long, false);
            return null;
        }
        FeedbackType feedbackType = typeAdapter.getItem(selectedIndex);
        String mail = mailEdit.getText().toString();
        // The operator name, a BRAND_MODEL device name, the uid and the network type are collected
        // as diagnostics alongside the user's input.
        TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = manager.getNetworkOperatorName();
        String deviceName = Build.BRAND + "_" + Build.MODEL;
        String uid = UserAccountManager.getInstance().getUid();
        int networkType = NetworkUtils.getNetworkType(getContext());


        HashMap<String, String> params = new HashMap<>();
        // Optional values are only put into the map when non-empty, so the server sees missing
        // keys rather than empty strings.
        if (!TextUtils.isEmpty(operatorName)) {
            // 网络运营商
            params.put("mobile_operator", operatorName);
        }
        // 设备名称
        params.put("device_name", deviceName);
        // 用户ID
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        // 反馈类型
        params.put("type", feedbackType.value);
        // Both platform fields are always sent with the fixed value "1".
        params.put("platform_type", "1");
        params.put("platform_version", "1");
        // 内容
        params.put("content", content);
        // 联系方式
        if (!TextUtils.isEmpty(mail)) {
            params.put("contact", mail);
        }
        // 反馈来源
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        // 反馈来源细节
        if (!TextUtils.isEmpty(fromDetail)) {
            params.put("from_detail", fromDetail);
        }
        String signal = "";
        // Maps NetworkUtils codes 1 to 4 onto WIFI, 2G, 3G and 4G, so code 3 gives "3G"; any other
        // code leaves signal empty and no "signal" key is sent.
        switch (networkType) {
            case 1:
                signal = "WIFI";
                break;
            case 2:
                signal = "2G";
                break;
            case 3:
                signal = "3G";
                break;
            case 4:
                signal = "4G";
                break;
        }

        if (!TextUtils.isEmpty(signal)) {
            // 网络类型
            params.put("signal", signal);
        }
        return params;
    }

    /**
     * 提交反馈信息
     *
     * @param params 参数
     */
    private void submitFeedback(HashMap<String, String> params) {
        // The cast throws ClassCastException if the host activity is not a BaseRxActivity.
        final BaseRxActivity activity = (BaseRxActivity) getActivity();
        String uid = UserAccountManager.getInstance().getUid();
        String sign = UserAccountManager.getInstance().getSign();
        // A missing uid or sign means the user is treated as a guest, and params go to
        // addGuestFeedback without credentials.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sign)) {
            //未登录
            RetrofitApiClient.getInstance(getContext()).addGuestFeedback(params)
                    .compose(activity.<FeedBackResult>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FeedBackResult>() {
                        @Override
                        public void call(FeedBackResult result) {
                            // The server's message is shown whatever the outcome; the activity is
                            // closed only on success, so otherwise the user can edit and retry.
                            DialogToastUtils.showToast(activity, (Object) result.getMessage(),
                                    false);
                            if (result.isSuccess()) {
                                activity.finish();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any error from the request shows a fixed failure message and keeps
                            // the screen open.
                            DialogToastUtils.showToast(activity, R.string.mkz_feedback_submit_failure
                                    , false);
                        }
                    });
        } else {
            // 提交
            RetrofitApiClient.getInstance(getContext()).addFeedback(uid, sign, params)
                    .compose(activity.<FeedBackResult>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FeedBackResult>() {
                        @Override
                        public void call(FeedBackResult result) {
                            // Same handling as the guest branch: show the server message, and
                            // finish only on success.
                            DialogToastUtils.showToast(activity, (Object) result.getMessage(),
                                    false);
                            if (result.isSuccess()) {
                                activity.finish();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed logged-in request also leaves the form open with the
                            // generic failure toast.
                            DialogToastUtils.showToast(activity, R.string.mkz_feedback_submit_failure
                                    , false);
                        }
                    });
        }
    }

    /**
     * 判断是否是重复点击<p/>
     * 最小时间间隔为2500毫秒
     *
     * @return 是否重复
     */
    public static boolean isRepeatClick() {
        // lastClickTime is static, so the window is shared by every instance, and it is updated on
        // each call, even a rejected one. Example: calls at 10000, 11000 and 13000 ms; the second
        // is 1000 ms after the first and is rejected, and the third is 2000 ms after the second
        // and is also rejected, although it is 3000 ms after the accepted click.
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) < 2500) {
            flag = true;
        }

        lastClickTime = currentClickTime;
        return flag;
    }

    /**
     * 设置反馈类型列表
     */
    private void setupTypeGrid() {
        List<FeedbackType> feedbackTypes = new ArrayList<>();
        Collections.addAll(feedbackTypes, FeedbackType.values());
        // TYPE_OTHER is the default choice; prefilled feedback text switches it to TYPE_PIC.
        FeedbackType selectedType = FeedbackType.TYPE_OTHER;

        if (!TextUtils.isEmpty(feedbackText)) {
            selectedType = FeedbackType.TYPE_PIC;
        }

        // A linear scan counts positions up to the wanted type; if it sat third in values(), the
        // loop increments twice and breaks with index 2.
        int selectedIndex = 0;
        for (FeedbackType type : feedbackTypes) {
            if (type.equals(selectedType)) {
                break;
            } else {
                selectedIndex++;
            }
        }
        final FeedbackTypeAdapter adapter = new FeedbackTypeAdapter(getContext(), feedbackTypes);
        adapter.setSelectedIndex(selectedIndex);
        typeGrid.setAdapter(adapter);
        // typeAdapter is kept for buildParams, while the click listener uses the final local copy.
        typeAdapter = adapter;
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setSelectedIndex redraws the grid, so only the tapped cell gets the selected
                // style.
                adapter.setSelectedIndex(position);
            }
        });
    }

    /**
     * The keys must match those read in onCreate, where null values are turned into empty strings.
     */
    public static FeedbackSubmitFragment newInstance(String from, String fromDetail, String feedbackText) {
        Bundle args = new Bundle();
        args.putString("from", from);
        args.putString("from_detail", fromDetail);
        args.putString("feedback", feedbackText);
        FeedbackSubmitFragment fragment = new FeedbackSubmitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 反馈类型Adapter
     */
    private class FeedbackTypeAdapter extends BaseListAdapter<FeedbackType> {

        /**
         * Stays -1 (nothing selected) until setupTypeGrid sets the initial choice.
         */
        private int selectedIndex = -1;

        public FeedbackTypeAdapter(Context context, List<FeedbackType> dataList) {
            super(context, dataList);
        }

        /**
         * 设置默认选中项
         *
         * @param index 默认选中项
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            // The data is unchanged, but the notify makes the grid redraw every cell with the new
            // highlight.
            notifyDataSetChanged();
        }

        /**
         * 获取当前选中项
         *
         * @return 选中项Index
         */
        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Being an inner class, the adapter can reach the fragment's context for inflation.
            Context context = FeedbackSubmitFragment.this.getContext();
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.mkz_feedback_type_item, parent, false);
            } else {
                view = convertView;
            }
            TextView textView = view.findViewById(R.id.tv_feedback_type);
            FeedbackType feedbackType = getItem(position);
            textView.setText(feedbackType.labelRes);

            // Both branches set the background and the text color, because a recycled cell may
            // still carry the other state's styling.
            if (position == selectedIndex) {
                textView.setBackgroundResource(R.drawable.mkz_feedback_item_select_bg);
                textView.setTextColor(getColor2(R.color.mkz_white));
            } else {
                textView.setBackgroundResource(R.drawable.mkz_feedback_item_unselect_bg);
                textView.setTextColor(getColor2(R.color.mkz_black2));
            }
            return textView;
        }
    }

}
