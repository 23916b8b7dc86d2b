/*
 * Keeps the user's daily and novice task lists cached in the "task" preferences file and updates
 * them after the user performs a counted action. convert stamps each fetched list with the current
 * time, and checkUndoTask and getNewUserTask fetch a list and save it under the key "task" or
 * "newtask". checkTaskStatus and checkNewUserTaskStatus map a TaskType to a task id, consult the
 * cached list, wait 500 ms and ask the server for that task's status. They then either mark the
 * cached task done and show a dialog, or add one step of progress and save.
 */
package com.solmetec.mkz.bean.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.ConvertData;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 每日任务
 */
@Keep
public class UserDailyTasks extends BaseResult implements ConvertData<UserDailyTasks> {

    /**
     * Name of the preferences file; both lists live in it, under the keys "task" and "newtask".
     */
    public static String PREF_NAME = "task";
    /**
     * Milliseconds since the epoch of the last fetch or update; a cached list is reused only while
     * TimeUtils.isToday accepts this stamp.
     */
    private long time;
    /**
     * Starts as an empty list, so a new instance can be looped over safely, and a Gson-parsed
     * instance keeps it empty when the JSON has no "data" key.
     */
    ArrayList<UserDailyTask> data = new ArrayList<>();

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ArrayList<UserDailyTask> getData() {
        return data;
    }

    public void setData(ArrayList<UserDailyTask> data) {
        this.data = data;
    }

    @Override
    public UserDailyTasks convert(JsonElement jsonElement) throws Exception {

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // Writes the current time into the JSON as "time" before parsing, so the parsed object's
        // time field records when this response was converted.
        jsonObject.addProperty("time", System.currentTimeMillis());
        UserDailyTasks list = this;
        if (jsonObject.has("data")) {
            // The whole element is parsed, not just "data", so the "data" array fills the data
            // field and the added "time" fills time. Without "data" the receiver is returned as it
            // is.
            list = new Gson().fromJson(jsonElement.toString(), UserDailyTasks.class);
        }
        return list;
    }

    /**
     * Reports one daily-task action. It does nothing when the account has no uid, skips the
     * network when the cached task is already done, and otherwise checks the server after a 500 ms
     * delay.
     */
    public static void checkTaskStatus(final BaseRxActivity activity, TaskType type) {

        final UserAccountManager manager = UserAccountManager.getInstance();
        if (manager.isUidEmpty()) {
            return;
        }

        // Each daily type maps to a fixed id string, which is later compared with String.valueOf
        // of each cached task_id. Any other type gives an empty id, which matches no cached task.
        final String taskId;
        switch (type) {
            case COMMENT:
                taskId = "201";
                break;
            case READ:
                taskId = "203";
                break;
            case SHARE:
                taskId = "204";
                break;
            case SIGNIN:
                taskId = "207";
                break;
            case REWARDAUTHOR:
                taskId = "202";
                break;
            case SENDBULLET:
                taskId = "205";
                break;
            case MONTHLYTICKET:
                taskId = "206";
                break;

            default:
                taskId = "";
                break;
        }

        // If the cached list is missing, lacks this task or was saved on another day, the list is
        // refetched in the background with no callback and the status check still goes ahead. A
        // cached status of 2, the value written below when a task finishes, ends the call here
        // with no request.
        final UserDailyTasks dailyTasks = UserDailyTasks.getUserDailyTasks(activity);
        UserDailyTask userDailyTask = UserDailyTasks.getUserDailyTask(activity, taskId);
        if (dailyTasks == null || userDailyTask == null || !TimeUtils.isToday(dailyTasks.getTime())) {
            checkUndoTask(activity, null);
        } else {
            if (userDailyTask.getStatus() == 2) {
                return;
            }
        }

        // The timer and the inner request are both composed with bindToLifecycle, so they stop
        // when the activity's lifecycle ends the subscription.
        Observable.timer(500, TimeUnit.MILLISECONDS).compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {

                RetrofitApiClient.getInstance(activity).getTaskStatus(taskId, manager.getUid(), manager.getSign())
                        .compose(activity.bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TaskStatus>() {
                    @Override
                    public void call(TaskStatus status) {
                        // The cache is read again rather than reusing the earlier copy, so any
                        // list saved since, such as one from checkUndoTask, is the one updated.
                        // With no cache a new empty list is used, the loops find nothing and only
                        // the time stamp is saved.
                        UserDailyTasks dailyTasks = UserDailyTasks.getUserDailyTasks(activity);
                        if (dailyTasks == null) {
                            dailyTasks = new UserDailyTasks();
                        }
                        // On a finished task, comment task 201 refreshes only the user info, and
                        // every other id refreshes all account data.
                        if (status.isTaskFinish()) {
                            if ("201".equals(taskId)) {
                                manager.refreshUserInfo(activity);
                            } else {
                                manager.refreshAll(activity);
                            }
                            // Marks the first cached task with this id as done by setting its
                            // progress to its complete value and its status to 2, which makes
                            // later calls return early.
                            for (int i = 0; i < dailyTasks.getData().size(); i++) {
                                if (taskId.equals(String.valueOf(dailyTasks.getData().get(i).getTask_id()))) {
                                    dailyTasks.getData().get(i).setProgress(dailyTasks.getData().get(i).getComplete());
                                    dailyTasks.getData().get(i).setStatus(2);
                                    break;

                                }
                            }
                            dailyTasks.setTime(System.currentTimeMillis());
                            UserDailyTasks.saveUserDailyTasks(activity, dailyTasks);
                            // The cache is saved before this check, so the progress is kept even
                            // when the activity is closing and no dialog is shown.
                            if (activity.isFinishing()) {
                                return;
                            }
                            DialogToastUtils.showTaskFinishDialog(activity, type, status);
                        } else {
                            // On an unfinished task, one step is added to the matching task's
                            // progress, capped at complete: with complete 3, progress 2 becomes 3
                            // and progress 3 stays 3.
                            for (int i = 0; i < dailyTasks.getData().size(); i++) {
                                if (taskId.equals(String.valueOf(dailyTasks.getData().get(i).getTask_id()))) {
                                    if (dailyTasks.getData().get(i).getProgress() < dailyTasks.getData().get(i).getComplete()) {
                                        dailyTasks.getData().get(i).setProgress(dailyTasks.getData().get(i).getProgress() + 1);
                                    }
                                    break;

                                }
                            }
                            dailyTasks.setTime(System.currentTimeMillis());
                            UserDailyTasks.saveUserDailyTasks(activity, dailyTasks);

                        }


                    }
                }, new Action1<Throwable>() {
                    // Errors are dropped and the cache is left as it was.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

            }
        });
    }


    /**
     * Runs the same flow as checkTaskStatus for the seven novice tasks, using the "newtask" cache
     * and getNewUserTask to refetch it.
     */
    public static void checkNewUserTaskStatus(final BaseRxActivity activity, TaskType type) {

        final UserAccountManager manager = UserAccountManager.getInstance();
        if (manager.isUidEmpty()) {
            return;
        }

        // Novice task ids; any other type gives an empty id.
        final String taskId;
        switch (type) {
            case COLLECT:
                taskId = "101";
                break;
            case AVATAR:
                taskId = "102";
                break;
            case PHONE:
                taskId = "104";
                break;
            case QQ:
                taskId = "105";
                break;
            case USERNAME:
                taskId = "106";
                break;
            case WX:
                taskId = "107";
                break;
            case WB:
                taskId = "108";
                break;
            default:
                taskId = "";
                break;
        }

        final UserDailyTasks dailyTasks = UserDailyTasks.getNewUserTasks(activity);
        UserDailyTask userDailyTask = UserDailyTasks.getUNewUserTask(activity, taskId);
        if (dailyTasks == null || userDailyTask == null || !TimeUtils.isToday(dailyTasks.getTime())) {
            getNewUserTask(activity, null);
        } else {
            if (userDailyTask.getStatus() == 2) {
                return;
            }
        }

        Observable.timer(500, TimeUnit.MILLISECONDS).compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {

                RetrofitApiClient.getInstance(activity).getTaskStatus(taskId, manager.getUid(), manager.getSign())
                        .compose(activity.bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TaskStatus>() {
                    @Override
                    public void call(TaskStatus status) {
                        UserDailyTasks dailyTasks = UserDailyTasks.getNewUserTasks(activity);
                        if (dailyTasks == null) {
                            dailyTasks = new UserDailyTasks();
                        }
                        // The refresh choice is reversed from the daily flow: collect task 101
                        // refreshes all account data, and every other novice task refreshes only
                        // the user info.
                        if (status.isTaskFinish()) {
                            if ("101".equals(taskId)) {
                                manager.refreshAll(activity);
                            } else {
                                manager.refreshUserInfo(activity);
                            }
                            for (int i = 0; i < dailyTasks.getData().size(); i++) {
                                if (taskId.equals(String.valueOf(dailyTasks.getData().get(i).getTask_id()))) {
                                    dailyTasks.getData().get(i).setProgress(dailyTasks.getData().get(i).getComplete());
                                    dailyTasks.getData().get(i).setStatus(2);
                                    break;

                                }
                            }
                            dailyTasks.setTime(System.currentTimeMillis());
                            UserDailyTasks.saveNewUserTasks(activity, dailyTasks);
                            if (activity.isFinishing()) {
                                return;
                            }
                            DialogToastUtils.showTaskFinishDialog(activity, type, status);
                        } else {
                            for (int i = 0; i < dailyTasks.getData().size(); i++) {
                                if (taskId.equals(String.valueOf(dailyTasks.getData().get(i).getTask_id()))) {
                                    if (dailyTasks.getData().get(i).getProgress() < dailyTasks.getData().get(i).getComplete()) {
                                        dailyTasks.getData().get(i).setProgress(dailyTasks.getData().get(i).getProgress() + 1);
                                    }
                                    break;

                                }
                            }
                            dailyTasks.setTime(System.currentTimeMillis());
                            UserDailyTasks.saveNewUserTasks(activity, dailyTasks);

                        }


                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

            }
        });
    }

    /**
     * Reads the daily list saved under "task". With nothing saved, the default empty string makes
     * Gson's fromJson return null, so callers must check for null.
     */
    public static UserDailyTasks getUserDailyTasks(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        String data = sp.getString("task", "");
        Gson gson = new Gson();
        return gson.fromJson(data, UserDailyTasks.class);


    }

    /**
     * Same as getUserDailyTasks, but for the novice list under "newtask".
     */
    public static UserDailyTasks getNewUserTasks(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        String data = sp.getString("newtask", "");
        Gson gson = new Gson();
        return gson.fromJson(data, UserDailyTasks.class);


    }

    /**
     * Parses the novice cache afresh on each call and returns the first task whose task_id, as a
     * string, equals taskId. It returns null when the cache, its list or a match is missing.
     */
    public static UserDailyTask getUNewUserTask(Activity activity, String taskId) {
        UserDailyTasks dailyTasks = getNewUserTasks(activity);
        if (dailyTasks == null || dailyTasks.getData() == null) {
            return null;
        }
        for (int i = 0; i < dailyTasks.getData().size(); i++) {
            if (taskId.equals(String.valueOf(dailyTasks.getData().get(i).getTask_id()))) {
                return dailyTasks.getData().get(i);
            }
        }
        return null;
    }

    /**
     * Daily-list counterpart of getUNewUserTask, with the same lookup and the same null cases.
     */
    public static UserDailyTask getUserDailyTask(Activity activity, String taskId) {
        UserDailyTasks dailyTasks = getUserDailyTasks(activity);
        if (dailyTasks == null || dailyTasks.getData() == null) {
            return null;
        }
        for (int i = 0; i < dailyTasks.getData().size(); i++) {
            if (taskId.equals(String.valueOf(dailyTasks.getData().get(i).getTask_id()))) {
                return dailyTasks.getData().get(i);
            }
        }
        return null;
    }

    /**
     * Replaces the whole daily list under "task" with its Gson JSON; apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public static void saveUserDailyTasks(Activity activity, UserDailyTasks dailyTasks) {
        Gson gson = new Gson();
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).edit();
        editor.putString("task", gson.toJson(dailyTasks));
        editor.apply();
    }


    /**
     * Novice counterpart of saveUserDailyTasks, writing under "newtask".
     */
    public static void saveNewUserTasks(Activity activity, UserDailyTasks dailyTasks) {
        Gson gson = new Gson();
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).edit();
        editor.putString("newtask", gson.toJson(dailyTasks));
        editor.apply();
    }


    /**
     * The first seven constants are novice tasks mapped by checkNewUserTaskStatus, and the last
     * seven are daily tasks mapped by checkTaskStatus. Each method gives the other half an empty
     * id.
     */
    @Keep
    public enum TaskType {
        COLLECT, AVATAR, PHONE, QQ, USERNAME, WX, WB, SIGNIN, SHARE, READ, COMMENT, SENDBULLET, REWARDAUTHOR, MONTHLYTICKET
    }

    /**
     * Lets a caller of checkUndoTask or getNewUserTask learn the outcome: Success receives the
     * list just saved, and error is called on any failure. Both status checks pass null.
     */
    @Keep
    public interface CheckTaskCallBack {
        void Success(UserDailyTasks dailyTasks);

        void error();

    }

    /**
     * Fetches the daily list for the current uid and sign, saves it over the cache, then calls
     * back; callBack may be null. This request is not bound to a lifecycle, so its callbacks can
     * run after the activity has finished.
     */
    public static void checkUndoTask(final Activity activity, final CheckTaskCallBack callBack) {
        final UserAccountManager manager = UserAccountManager.getInstance();
        RetrofitApiClient.getInstance(activity).getDailyTasks(manager.getUid(), manager.getSign()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserDailyTasks>() {
            @Override
            public void call(UserDailyTasks userDailyTasks) {
                UserDailyTasks.saveUserDailyTasks(activity, userDailyTasks);
                if (callBack != null) {
                    callBack.Success(userDailyTasks);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (callBack != null) {
                    callBack.error();
                }
            }
        });
    }

    /**
     * Novice counterpart of checkUndoTask, fetching the novice list and saving it under "newtask".
     */
    public static void getNewUserTask(final Activity activity, final CheckTaskCallBack callBack) {
        final UserAccountManager manager = UserAccountManager.getInstance();
        RetrofitApiClient.getInstance(activity).getNoviceTasks(manager.getUid(), manager.getSign()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserDailyTasks>() {
            @Override
            public void call(UserDailyTasks userDailyTasks) {
                UserDailyTasks.saveNewUserTasks(activity, userDailyTasks);
                if (callBack != null) {
                    callBack.Success(userDailyTasks);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (callBack != null) {
                    callBack.error();
                }
            }
        });
    }

}
