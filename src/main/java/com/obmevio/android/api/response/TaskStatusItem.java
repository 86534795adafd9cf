/*
 * Records whether a task, identified by its id, has been completed and when, with a setter and a
 * getter per field. It parcels the three values in a fixed order so TasksResponseData can pass
 * lists of them between Android components.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskStatusItem implements Parcelable {

    private int task_id;
    private boolean completed;
    private long completed_at;

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }
    public int getTask_id() {
        return task_id;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted_at(long completed_at) {
        this.completed_at = completed_at;
    }
    public long getCompleted_at() {
        return completed_at;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(task_id);
        // completed goes out as 1 or 0 and comes back true only for 1, so the flag survives the
        // round trip intact.
        parcel.writeInt(completed?1:0);
        parcel.writeLong(completed_at);
    }
    public static final Parcelable.Creator<TaskStatusItem> CREATOR
            = new Parcelable.Creator<TaskStatusItem>() {
        public TaskStatusItem createFromParcel(Parcel in) {
            return new TaskStatusItem(in);
        }

        public TaskStatusItem[] newArray(int size) {
            return new TaskStatusItem[size];
        }
    };

    /**
     * Reads in write order: the id int, the completed int, then the completed_at long; reordering
     * either method alone would misread every value.
     */
    private TaskStatusItem(Parcel in) {
        task_id = in.readInt();
        completed = in.readInt() == 1;
        completed_at = in.readLong();
    }
    @Override
    public int describeContents() {
        return 0;
    }
}
