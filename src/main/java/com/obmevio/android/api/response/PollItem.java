/*
 * Gson-mapped poll entry with an id, title, message, button type and external link; Serializable,
 * so it can be carried through Java serialization, for example as an Intent extra.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PollItem implements Serializable {
    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("button_type")
    private int buttonType;

    @SerializedName("external_link")
    private String externalLink;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getButtonType() {
        return buttonType;
    }

    public String getExternalLink() {
        return externalLink;
    }
}
