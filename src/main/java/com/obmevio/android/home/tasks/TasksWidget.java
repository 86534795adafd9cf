/*
 * Fills a home fragment with the game's tasks and a finished-task counter. initViews finds the
 * views and starts two independent requests. One fetches task statuses, whose completed count and
 * total fill the counter text. The other fetches the game's tasks, which feed a TaskAdapter and
 * set up the show-tasks handler. The callbacks may arrive in either order, since each touches only
 * its own views; a failed task request hides the list and shows the no-tasks text.
 */
package com.obmevio.android.home.tasks;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.TaskItem;
import com.obmevio.android.api.response.TaskStatusItem;
import com.obmevio.android.api.response.TasksResponse;
import com.obmevio.android.api.response.TasksResponseData;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.home.tasks.adapter.ExpandableTask;
import com.obmevio.android.home.tasks.adapter.TaskAdapter;
import com.obmevio.android.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class TasksWidget extends BaseHomeFragment {

    private View contentView;
    private TextView notDoneText;
    private TextView showTasksText;
    private TextView noTasksText;
    private RecyclerView recyclerView;

    private TaskAdapter adapter;
    private List<TaskItem> tasks;
    /**
     * Statuses from the latest successful status response; its size is the total shown in the
     * counter.
     */
    private List<TaskStatusItem> gameTaskStatuses;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_tasks;
    }

    @Override
    protected void initViews(View rootView) {
        contentView = rootView.findViewById(R.id.content);
        notDoneText = rootView.findViewById(R.id.tv_not_done_tasks);
        showTasksText = rootView.findViewById(R.id.tv_show_tasks);
        noTasksText = rootView.findViewById(R.id.tv_no_tasks);

        recyclerView = rootView.findViewById(R.id.rv_tasks);
        // Both requests are enqueued back to back without waiting, and neither uses the other's
        // result.
        loadTaskStatuses();
        loadTasks();
    }

    private void loadTaskStatuses() {
        ApiManager
                .getInstance()
                .getTaskService()
                .getTaskStatus("")
                .enqueue(new ApiCallback<BaseResponse<TasksResponseData>>() {
                    @Override
                    public void onSuccess(BaseResponse<TasksResponseData> response) {
                        handleTaskStatuses(response);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        // On a transport failure only the message is shown, and the counter keeps
                        // whatever text it already had.
                        showMessage(error.getMessage());
                    }

                    public void handleTaskStatuses(BaseResponse<TasksResponseData> response){
                        // An unsuccessful response still sets the counter, with both numbers set
                        // to 0.
                        if(response.isSuccess()){
                            gameTaskStatuses = response.getData().getTasks();
                            int finishTaskCnt = 0;
                            // Counts the completed entries. For five statuses of which two are
                            // completed, the counter is formatted with 2 and 5.
                            for(TaskStatusItem item : response.getData().getTasks()){
                                if(item.getCompleted())
                                    finishTaskCnt = finishTaskCnt + 1;
                            }

                            // The string resource takes the finished count first and the total
                            // second.
                            Object []formatArgs = new Object[2];
                            formatArgs[0] = finishTaskCnt;
                            formatArgs[1] = gameTaskStatuses.size();
                            notDoneText.setText(getString(R.string.wgstring_not_done_tasks,formatArgs));
                        }
                        else{
                            Object []formatArgs = new Object[2];
                            formatArgs[0] = 0;
                            formatArgs[1] = 0;
                            notDoneText.setText(getString(R.string.wgstring_not_done_tasks,formatArgs));
                        }
                    }
                });

    }

    private void loadTasks() {
        ApiManager
                .getInstance()
                .getGameDataService()
                .getGameTasks(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback<TasksResponse>() {
                    @Override
                    public void onSuccess(TasksResponse tasksResponse) {
                        handleTasks(tasksResponse);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        // The list is hidden and the no-tasks text is shown, so a failed load is
                        // displayed the same way as an empty task list.
                        recyclerView.setVisibility(View.GONE);
                        noTasksText.setVisibility(View.VISIBLE);
                        showMessage(error.getMessage());
                    }

                    public void handleTasks(TasksResponse response) {
                        // The click handler is attached only when the tasks load successfully. It
                        // captures this response, so the task URL comes from the latest successful
                        // load.
                        showTasksText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new CustomAlertDialog(getActivity()).build()
                                        .setTitle(getString(R.string.wgstring_open_web_title))
                                        .setMessage(getString(R.string.wgstring_open_web_to, getString(R.string.wgstring_task_web)))
                                        .setPositiveButton(getString(R.string.wgstring_confirm),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // With an empty or missing task URL, confirm starts
                                                        // no activity.
                                                        if(!TextUtils.isEmpty(response.getGame_task_url())) {
                                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                                    Uri.parse(response.getGame_task_url())));
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(getString(R.string.wgstring_cancel),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                })
                                        .show();
                            }
                        });

                        tasks = response.getTasks();
                        List<ExpandableTask> expandableTasks = new ArrayList<>();
                        for (TaskItem task : response.getTasks()) {
                            // Each task is wrapped with its expanded flag still false, so every
                            // row starts collapsed.
                            expandableTasks.add(new ExpandableTask(task));
                        }
                        // A new adapter and layout manager are set on each successful load,
                        // replacing any earlier ones.
                        adapter = new TaskAdapter(expandableTasks);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setAdapter(adapter);

                        // Exactly one of the two views is visible: the no-tasks text when the task
                        // list is empty, and the list otherwise.
                        noTasksText.setVisibility(expandableTasks.isEmpty() ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(expandableTasks.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
    }
}
