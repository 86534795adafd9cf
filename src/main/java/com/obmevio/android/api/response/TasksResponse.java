/*
 * Holds a task page URL and a list of TaskItem entries, with setters and getters. It parcels the
 * URL as a string and the list as an array, which is read back into a list in the same order.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TasksResponse implements Parcelable {

    private String game_task_url;
    private List<TaskItem> tasks;

    public void setGame_task_url(String result) {
        this.game_task_url = result;
    }
    public String getGame_task_url() {
        return game_task_url;
    }

    public void setTasks(List<TaskItem> tasks) {
        this.tasks = tasks;
    }
    public List<TaskItem> getTasks() {
        return tasks;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(game_task_url);
        // tasks must be non-null here because toArray is called on it; an empty list writes a
        // zero-length array.
        parcel.writeArray(tasks.toArray());
    }

    public static final Parcelable.Creator<TasksResponse> CREATOR
            = new Parcelable.Creator<TasksResponse>() {
        public TasksResponse createFromParcel(Parcel in) {
            return new TasksResponse(in);
        }

        public TasksResponse[] newArray(int size) {
            return new TasksResponse[size];
        }
    };

    private TasksResponse(Parcel in) {
        game_task_url = in.readString();
        // TaskItem's class loader lets the parcel find TaskItem's CREATOR for each element written
        // above.
        tasks = in.readArrayList(TaskItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
