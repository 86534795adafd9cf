/*
 * Describes one poll as Gson deserializes it: an id, subject, description, start and end times, a
 * trigger code with its description, and the list of PollItem choices. Nothing sets the fields
 * after deserialization; each is read through its getter.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PollData implements Serializable {
    @SerializedName("poll_id")
    private int id;

    @SerializedName("subject")
    private String subject;

    @SerializedName("description")
    private String description;

    @SerializedName("start_date")
    private long startDate;

    @SerializedName("end_date")
    private long endDate;

    @SerializedName("trigger_code")
    private String triggerCode;

    @SerializedName("trigger_desc")
    private String triggerDesc;

    /**
     * Stays null, not an empty list, when the JSON has no items key.
     */
    @SerializedName("items")
    private List<PollItem> items;


    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getTriggerCode() {
        return triggerCode;
    }

    public String getTriggerDesc() {
        return triggerDesc;
    }

    public List<PollItem> getItems() {
        return items;
    }
}
