/*
 * Shows the user's daily task list and keeps it in step with the server. Each resume and each
 * retry calls loadTasks, whose success callback builds a fresh TaskAdapter over the fetched tasks
 * and records whether every task has a non-zero status. Each row shows an icon, the reward, and
 * progress against the goal, plus an action button. On row 0 the button opens a random recommended
 * comic from TaskCenterFragment's static results; on the other rows it opens UserSettingActivity
 * for a result. An OK result for requestCode triggers another load unless allTasksDone was already
 * set.
 */
package com.solmetec.mkz.business.user.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.base.BaseStatusFragment;
import com.solmetec.mkz.bean.task.RecomTask;
import com.solmetec.mkz.bean.task.UserDailyTask;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.user.center.UserSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterFragment2 extends BaseStatusFragment {

    /**
     * Replaced by a new instance on every successful load, and then set on the list view.
     */
    TaskAdapter adapter;

    ListView taskListView;

    /**
     * Set only by a successful load; while true, onActivityResult skips its reload.
     */
    boolean allTasksDone = false;

    /**
     * Holds the last fetched list; the current adapter reads from this same list.
     */
    ArrayList<UserDailyTask> tasks;

    /**
     * Seven drawables picked by row position, so row 0 uses the first one as Glide's placeholder
     * and error image.
     */
    private final int[] taskIcons = {R.drawable.mkz_ic_task_qd,R.drawable.mkz_ic_task_fx,R.drawable.mkz_ic_task_yd,R.drawable.mkz_ic_task_pl,
            R.drawable.mkz_ic_task_dm,R.drawable.mkz_ic_task_ds,R.drawable.mkz_ic_task_yp};

    /**
     * Passed to startActivityForResult for UserSettingActivity and matched again in
     * onActivityResult.
     */
    int requestCode = 16;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found here, before onResume runs loadTasks, whose success callback sets the adapter on
        // it.
        taskListView = (ListView) view.findViewById(R.id.task_center_lv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from a comic detail screen opened by row
        // 0.
        loadTasks();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // attachToRoot is false, so the returned view is placed by the caller.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mkz_fragment_task_center, container, false);
        return view;
    }

    @Override
    protected void retry() {
        loadTasks();
    }


    /**
     * Each success replaces the adapter and recomputes allTasksDone. A failed load shows the error
     * view and keeps the previous list and flag.
     */
    public void loadTasks(){
        UserDailyTasks.getNewUserTask(getActivity(), new UserDailyTasks.CheckTaskCallBack() {
            @Override
            public void Success(UserDailyTasks tasks) {
                TaskCenterFragment2.this.tasks = tasks.getData();
                adapter = new TaskAdapter(getActivity(),TaskCenterFragment2.this.tasks);
                taskListView.setAdapter(adapter);
                boolean allDone = true;
                // A single task with status 0 clears the flag: statuses 1, 0, 1 give false, and an
                // empty list leaves it true.
                for (int i = 0; i < tasks.getData().size(); i++) {
                    if(tasks.getData().get(i).getStatus() == 0){
                        allDone = false;
                    }
                }
                allTasksDone = allDone;
                showState(1);
            }
            @Override
            public void error() {
                showState(4);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the settings screen opened with requestCode counts here.
        if(requestCode == this.requestCode && resultCode == Activity.RESULT_OK){
            if(!allTasksDone){
                loadTasks();
            }
        }
    }

    public class TaskAdapter extends BaseListAdapter<UserDailyTask> {

        private LayoutInflater inflater3;

        public TaskAdapter(Context context, List<UserDailyTask> datas) {
            super(context, datas);
            inflater3 = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater3.inflate(R.layout.item_task_center, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.tips = (TextView) convertView.findViewById(R.id.task_center_tips);
                holder.title = (TextView) convertView.findViewById(R.id.task_center_title);
                holder.action = (TextView) convertView.findViewById(R.id.task_center_op);
                holder.divider = convertView.findViewById(R.id.task_center_line);

                if (position == this.getCount()) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                // The holder is stored on the row, so a recycled convertView skips the
                // findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final UserDailyTask task = getItem(position);
            RequestOptions options = ImageLoader2.defaultOptions().placeholder(taskIcons[position]).error(taskIcons[position]);
            Glide.with(parent.getContext()).load(task.getIcon()).apply(options).into(holder.icon);
            // Text, colour, background and click state are reset on every bind, because a recycled
            // row may still carry a claimed task's grey, disabled look.
            holder.tips.setText(task.getAward());
            holder.action.setText("去完成");
            holder.action.setClickable(true);
            holder.action.setEnabled(true);
            // For example, title Share with progress 1 and complete 3 renders as Share（1/3）, with
            // the 1 in orange through Html.fromHtml.
            String title = task.getTitle() + "（" + "<font color='#FF6718'>" + task.getProgress() + "</font>" + "/" + task.getComplete() + "）";
            holder.title.setText(Html.fromHtml(title));
            holder.action.setTextColor(getResources().getColor(R.color.mkz_red));
            holder.action.setBackgroundResource(R.drawable.mkz_bg_task_center_btn);
            // Any non-zero status shows the task as claimed: no background, grey text and a
            // disabled button.
            if (task.getStatus() != 0){
                holder.action.setBackgroundColor(0);
                holder.action.setTextColor(getResources().getColor(R.color.mkz_open_vip_tip));
                holder.action.setText("已领取");
                holder.action.setClickable(false);
                holder.action.setEnabled(false);
            }
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If row 0's task still has status 0, a random entry from TaskCenterFragment's
                    // first data list opens its comic; if that list is null or empty, the click
                    // does nothing.
                    if (position == 0){
                        if (task.getStatus() == 0) {
                            if (TaskCenterFragment.recomTaskResult != null && TaskCenterFragment.recomTaskResult.getDataList(0) != null
                                    && TaskCenterFragment.recomTaskResult.getDataList(0).size() > 0) {
                                int index = TaskCenterFragment.randomIndex(TaskCenterFragment.recomTaskResult.getDataList(0).size());
                                RecomTask mRecomTask = (RecomTask) TaskCenterFragment.recomTaskResult.getDataList(0).get(index);
                                startActivity(ComicDetailActivity.buildIntent(mRecomTask.getComic_id()));
                            }
                        }
                    }else{
                        // Other rows open the settings screen for a result, so that
                        // onActivityResult can refresh the tasks.
                        Intent intent = new Intent(getActivity(), UserSettingActivity.class);
                        startActivityForResult(intent,requestCode);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView action;
            TextView title;
            TextView tips;
            View divider;
        }
    }
}
