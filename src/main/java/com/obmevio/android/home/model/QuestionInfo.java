/*
 * Serializable holder of a question's server id, category, type, description and image paths;
 * serializing it needs QuestionTypeData to be Serializable too.
 */
package com.obmevio.android.home.model;

import com.obmevio.android.api.response.QuestionTypeData;

import java.io.Serializable;
import java.util.List;

public class QuestionInfo implements Serializable {

    public String serverId;
    public int categoryId;
    public QuestionTypeData questionType;
    public String description;
    public List<String> imagePaths;
}
