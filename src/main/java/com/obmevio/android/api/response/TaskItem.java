/*
 * Describes one task with its id, points reward, title, description, a time-limited flag and start
 * and end times, with a setter and a getter for each field. It is Parcelable, writing and reading
 * seven values in one fixed order so instances can cross Android component boundaries, including
 * inside TasksResponse's list.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskItem implements Parcelable {
    private int task_id;
    private int points;
    private String title;
    private String description;
    private boolean is_time_limited;
    /**
     * Nothing here checks that end_at comes after start_at, or ties either value to
     * is_time_limited.
     */
    private long start_at;
    private long end_at;

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }
    public int getTask_id() {
        return task_id;
    }

    public void setPoints(int points) {
        this.points = points;
    }
    public int getPoints() {
        return points;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescription() {
        return description;
    }

    public void setIs_time_limited(boolean is_time_limited) {
        this.is_time_limited = is_time_limited;
    }
    public boolean getIs_time_limited() {
        return is_time_limited;
    }

    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }
    public long getStart_at() {
        return start_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }
    public long getEnd_at() {
        return end_at;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(task_id);
        parcel.writeInt(points);
        parcel.writeString(title);
        parcel.writeString(description);
        // The boolean travels as an int, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        parcel.writeInt(is_time_limited? 1:0);
        parcel.writeLong(start_at);
        parcel.writeLong(end_at);
    }

    /**
     * Android finds this static CREATOR to rebuild TaskItem objects, including the elements of a
     * parcelled TasksResponse list.
     */
    public static final Parcelable.Creator<TaskItem> CREATOR
            = new Parcelable.Creator<TaskItem>() {
        public TaskItem createFromParcel(Parcel in) {
            return new TaskItem(in);
        }

        public TaskItem[] newArray(int size) {
            return new TaskItem[size];
        }
    };

    /**
     * Private, so parcel-built instances come only through CREATOR; the reads follow
     * writeToParcel's order: two ints, two strings, the flag int, then two longs.
     */
    private TaskItem(Parcel in) {
        task_id = in.readInt();
        points = in.readInt();
        title = in.readString();
        description = in.readString();
        is_time_limited = in.readInt() == 1;
        start_at = in.readLong();
        end_at = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
