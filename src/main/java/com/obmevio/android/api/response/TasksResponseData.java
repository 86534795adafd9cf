/*
 * Wraps a list of TaskStatusItem entries with a getter and setter. It parcels the list as an array
 * that is read back into a list.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TasksResponseData implements Parcelable {

    private List<TaskStatusItem> tasks;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Requires a non-null tasks list, since toArray is called on it; an empty list writes a
        // zero-length array.
        parcel.writeArray(tasks.toArray());
    }
    public static final Parcelable.Creator<TasksResponseData> CREATOR
            = new Parcelable.Creator<TasksResponseData>() {
        public TasksResponseData createFromParcel(Parcel in) {
            return new TasksResponseData(in);
        }

        public TasksResponseData[] newArray(int size) {
            return new TasksResponseData[size];
        }
    };
    private TasksResponseData(Parcel in) {
        // Passes TasksResponseData's own class loader, which the parcel uses to find each written
        // element's CREATOR while rebuilding the list.
        tasks = in.readArrayList(this.getClass().getClassLoader());
    }
    public List<TaskStatusItem> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskStatusItem> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
