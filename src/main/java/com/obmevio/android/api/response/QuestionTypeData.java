/*
 * Gson-mapped, Serializable question type with an id, title and content.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionTypeData implements Serializable {
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    /**
     * title has no getter and is exposed only here, so a list that renders items by toString shows
     * titles.
     */
    @Override
    public String toString() {
        return this.title;
    }
}
