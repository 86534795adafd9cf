/*
 * Holds a question category with its id, title and ordering, plus a string-keyed map of question
 * types that callers can replace through setTypes. Categories sort by ordering, and toString shows
 * the title.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class QuestionCategoryData implements Serializable, Comparable<QuestionCategoryData> {
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("ordering")
    private int ordering;

    private Map<String, QuestionTypeData> types;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, QuestionTypeData> getTypes() {
        return types;
    }

    public void setTypes(final Map<String, QuestionTypeData> types) {
        this.types = types;
    }

    @Override
    public String toString() {
        return this.title;
    }

    @Override
    public int compareTo(QuestionCategoryData data) {
        return this.ordering - data.ordering;
    }
}
