/*
 * Shows the daily task list. Every onResume and every retry runs loadTasks, which gets the tasks
 * through UserDailyTasks.checkUndoTask, rebuilds the list adapter and computes allFinished and
 * signedIn from task statuses. While any task is unfinished it prefetches recommended comics, and
 * then it confirms today's sign-in through loadSignStatus. Row 0's button signs in, and the
 * buttons of the other rows open a random comic from the static recomTaskResult. The hosting
 * activity reads allFinished and signedIn through the two getters.
 */
package com.solmetec.mkz.business.user.task;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.base.BaseStatusFragment;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.UserSignStatus;
import com.solmetec.mkz.bean.task.RecomTask;
import com.solmetec.mkz.bean.task.RecomTaskListResult;
import com.solmetec.mkz.bean.task.UserDailyTask;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TaskCenterFragment extends BaseStatusFragment {

    ListView taskList;
    /**
     * The same list is handed to the adapter, so loadSignStatus edits its items in place and then
     * notifies the adapter.
     */
    ArrayList<UserDailyTask> dailyTasks;
    TaskListAdapter taskAdapter;
    boolean allFinished = false;
    boolean signedIn = false;
    /**
     * Static, so one fetched recommendation list is shared by all instances; loadRecomTasks sends
     * no request while it is non-null.
     */
    public static RecomTaskListResult recomTaskResult;

    /**
     * Drawables picked by row position and used as placeholder and error image while each task's
     * own icon loads; the array covers positions 0 to 6.
     */
    private final int taskIcons[] = new int[]{
            R.drawable.mkz_ic_task_qd,
            R.drawable.mkz_ic_task_fx,
            R.drawable.mkz_ic_task_yd,
            R.drawable.mkz_ic_task_pl,
            R.drawable.mkz_ic_task_dm,
            R.drawable.mkz_ic_task_ds,
            R.drawable.mkz_ic_task_yp,};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up here, after createContentView has inflated the layout; loadTasks runs from
        // onResume, which comes after this.
        taskList = (ListView) view.findViewById(R.id.task_center_lv);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes task progress after the user comes back from a comic
        // opened by a row.
        loadTasks();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mkz_fragment_task_center, parent, false);
        return view;
    }

    @Override
    protected void retry() {
        // Called from the base status view after loadTasks has shown state 4.
        loadTasks();
    }

    public void loadTasks() {
        UserDailyTasks.checkUndoTask(getActivity(), new UserDailyTasks.CheckTaskCallBack() {
            @Override
            public void Success(UserDailyTasks tasks) {
                dailyTasks = tasks.getData();
                taskAdapter = new TaskListAdapter(getActivity(), dailyTasks);
                taskList.setAdapter(taskAdapter);
                // Starts true and turns false at the first status of 0, so an empty task list
                // counts as all finished. For example, statuses 1, 0, 2 give false.
                boolean isallfinish = true;
                for (int i = 0; i < tasks.getData().size(); i++) {
                    // signedIn follows the task whose id is 207: a status of 0 sets it false and
                    // any other status sets it true. loadSignStatus may later set it true again.
                    if (207 == tasks.getData().get(i).getTask_id()) {
                        if (tasks.getData().get(i).getStatus() == 0) {
                            signedIn = false;
                        } else {
                            signedIn = true;
                        }

                    }
                    if (tasks.getData().get(i).getStatus() == 0) {
                        isallfinish = false;
                    }
                }
                allFinished = isallfinish;
                // Recommendations are only fetched while some task still has status 0 and so keeps
                // an enabled button that can open a comic.
                if (!isallfinish) {
                    loadRecomTasks();
                }
                // The list is shown before the sign-in check returns, so it does not wait for that
                // request.
                showState(1);
                loadSignStatus();
            }

            @Override
            public void error() {
                showState(4);
            }
        });
    }

    public boolean isAllFinished() {
        return allFinished;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /**
     * 获取推荐漫画
     */
    public void loadRecomTasks() {
        // An errored fetch leaves the field null, so the next loadTasks tries again;
        // CacheConfig.buildMaxAge(30) is passed along with the request.
        if (recomTaskResult == null) {
            String cahceConfig = CacheConfig.buildMaxAge(30);
            RetrofitApiClient.getInstance(getContext()).getRecomTasks(cahceConfig)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RecomTaskListResult>() {
                        @Override
                        public void call(RecomTaskListResult result) {
                            recomTaskResult = result;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }


    public class TaskListAdapter extends BaseListAdapter<UserDailyTask> {


        private LayoutInflater inflater2;

        public TaskListAdapter(Context context, List<UserDailyTask> list) {
            super(context, list);
            inflater2 = LayoutInflater.from(context);


        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final TaskViewHolder holder;

            // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                holder = new TaskViewHolder();
                convertView = inflater2.inflate(R.layout.item_task_center, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.awardText = (TextView) convertView.findViewById(R.id.task_center_tips);
                holder.titleText = (TextView) convertView.findViewById(R.id.task_center_title);
                holder.actionText = (TextView) convertView.findViewById(R.id.task_center_op);
                holder.divider = convertView.findViewById(R.id.task_center_line);
                // The divider under the last row is hidden.
                if (position == getCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder) convertView.getTag();
            }
            final UserDailyTask dailyTask = (UserDailyTask) getItem(position);

            RequestOptions options = ImageLoader2.defaultOptions()
                    .placeholder(taskIcons[position]).error(taskIcons[position]);
            Glide.with(parent.getContext()).load(dailyTask.getIcon()).apply(options).into(holder.icon);
            holder.awardText.setText(dailyTask.getAward());
            // Row 0 is styled as the sign-in task whatever its task id is. Other rows show the
            // title with progress over complete through Html.fromHtml; for example, a progress of
            // 2 and a complete of 5 give "title（2/5）" with the 2 colored.
            if (position == 0) {
                holder.actionText.setText("签到");
                holder.titleText.setText(dailyTask.getTitle());
                holder.actionText.setTextColor(getResources().getColor(R.color.white));
                holder.actionText.setBackgroundResource(R.drawable.mkz_bg_conner_read);
                holder.actionText.setClickable(true);
                holder.actionText.setEnabled(true);
            } else {
                holder.actionText.setText("去完成");
                holder.actionText.setClickable(true);
                holder.actionText.setEnabled(true);
                String text = dailyTask.getTitle() + "（<font color='#FF6718'>" + dailyTask.getProgress()
                        + "</font>" + "/" + dailyTask.getComplete() + "）";
                holder.titleText.setText(Html.fromHtml(text));
                holder.actionText.setTextColor(getResources().getColor(R.color.mkz_red));

                holder.actionText.setBackgroundResource(R.drawable.mkz_bg_task_center_btn);
            }
            // Any nonzero status overrides the styling above: setBackgroundColor(0) makes the
            // background transparent, the text is muted, it reads "已领取" and the button is
            // disabled.
            if (dailyTask.getStatus() != 0) {
                holder.actionText.setBackgroundColor(0);
                holder.actionText.setTextColor(getResources().getColor(R.color.mkz_open_vip_tip));
                holder.actionText.setText("已领取");
                holder.actionText.setClickable(false);
                holder.actionText.setEnabled(false);
            }
            // A new listener is set on every bind and captures the current position and task, so a
            // recycled row acts on its present data.
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        // Sign-in is sent only while the task still has status 0.
                        if (dailyTask.getStatus() == 0) {
                            signIn(position);
                        }
                    } else {
                        // open a random recommended comic
                        if (recomTaskResult != null && recomTaskResult.getDataList(0) != null
                                && recomTaskResult.getDataList(0).size() > 0) {
                            // randomIndex gives a value from 0 to size minus 1, which is always a
                            // valid list index here.
                            int index = randomIndex(recomTaskResult.getDataList(0).size());
                            RecomTask comic = recomTaskResult.getDataList(0).get(index);
                            startActivity(ComicDetailActivity.buildIntent(comic.getComic_id()));
                        }
                    }

                }
            });
            return convertView;
        }

        /**
         * Sends signIn with the viewer's uid and sign. Any emitted result is handled as a finished
         * sign-in: signedIn is set, the item's status becomes 2, the list is redrawn, the SIGNIN
         * task is reported through checkTaskStatus, and fund info is refreshed 500 ms later.
         * Errors are ignored.
         */
        public void signIn(final int position) {
            UserAccountManager accountManager = UserAccountManager.getInstance();
            RetrofitApiClient.getInstance(getActivity()).signIn(accountManager.getUid(), accountManager.getSign())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResult>() {
                        @Override
                        public void call(BaseResult result) {
                            signedIn = true;
                            ((UserDailyTask) getItem(position)).setStatus(2);
                            notifyDataSetChanged();
                            // The cast requires the host activity to be a BaseRxActivity.
                            UserDailyTasks.checkTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.SIGNIN);
                            Observable.timer(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    UserAccountManager.getInstance().refreshFundInfo(TaskCenterFragment.this.getContext());
                                }
                            });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }

        private class TaskViewHolder {

            ImageView icon;
            TextView awardText;
            TextView titleText;
            TextView actionText;
            View divider;
        }
    }

    /**
     * Returns a uniform index in the range 0 up to tag, excluding tag; a tag of 0 or less gives 0
     * without calling Random. For example, tag 5 gives a value from 0 to 4.
     */
    public static int randomIndex(int tag) {
        return tag > 0 ? new Random().nextInt(tag) : 0;
    }

    /**
     * Asks for today's sign-in status. A nonzero status sets signedIn true, but a status of 0
     * never sets it back to false. When signedIn is true, the task whose id is 207 is given status
     * 1 and redrawn. It reads dailyTasks and taskAdapter, so it must run after the loadTasks
     * callback has assigned them, which is where it is called.
     */
    public void loadSignStatus() {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        RetrofitApiClient.getInstance(getActivity()).getSignStatusToday(accountManager.getUid(), accountManager.getSign())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserSignStatus>() {
                    @Override
                    public void call(UserSignStatus status) {
                        if (status.getStatus() != 0) {
                            signedIn = true;
                        }
                        if (signedIn) {
                            for (int i = 0; i < dailyTasks.size(); i++) {
                                if (207 == dailyTasks.get(i).getTask_id()) {
                                    dailyTasks.get(i).setStatus(1);
                                    taskAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }
}
