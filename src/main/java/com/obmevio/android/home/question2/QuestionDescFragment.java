/*
 * Third step of a question form: it edits the description of a QuestionInfo received in the
 * fragment arguments, then submits it. If images are attached, they are uploaded first. The
 * returned paths then go into the question request. An add-image button opens
 * QuestionImageFragment with the same QuestionInfo, and the updated object comes back through
 * onActivityResult. The two static methods are shared with QuestionImageFragment and take the
 * calling fragment, which they use for progress, errors and closing pages.
 */
package com.obmevio.android.home.question2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.UploadResponseData;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.home.model.QuestionInfo;
import com.obmevio.android.home.questionimage.QuestionImageFragment;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Question description page
 */
public class QuestionDescFragment extends BaseHomeFragment {

    /**
     * Shared form state; this page, the image page and the static submit methods all read and
     * write it.
     */
    private QuestionInfo questionInfo;
    private EditText descriptionInput;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step3;
    }

    @Override
    protected void initViews(View rootView) {

        // Get the question information
        questionInfo = (QuestionInfo) getArguments().getSerializable("EXTRA_QUESTION_INFO");

        // Setup description input
        descriptionInput = rootView.findViewById(R.id.edittext_question);
        String description = questionInfo.questionType.getContent();
        // Prefills from the question type's content and copies it into the description, so Send
        // works without any typing.
        if (description != null && !description.isEmpty()) {
            descriptionInput.setText(description);
            questionInfo.description = description;
        }
        // Keeps questionInfo.description in step with the field; afterTextChanged stores the final
        // text after each edit.
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                questionInfo.description = s.toString();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                questionInfo.description = s.toString();
            }
        });

        // Setup send button
        Button sendButton = rootView.findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty description blocks both submit paths and shows a message instead.
                if (questionInfo.description == null || questionInfo.description.isEmpty()) {
                    showError(getString(R.string.wgstring_request_question_with_no_desc));
                    return;
                }

                // With no images the question is sent with an empty uploaded-path string;
                // otherwise the upload runs first and submits on success.
                if(questionInfo.imagePaths == null || questionInfo.imagePaths.size() <= 0){
                    submitQuestion("", questionInfo, QuestionDescFragment.this);
                }else {
                    uploadImagesAndSubmit(questionInfo, QuestionDescFragment.this);
                }
            }
        });

        // Setup add image button
        Button addImageButton = rootView.findViewById(R.id.button_add_image);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                // The same QuestionInfo is passed under the same key, so the image page edits the
                // form state this page uses.
                arguments.putSerializable("EXTRA_QUESTION_INFO", questionInfo);
                replaceFragmentWithArgs(QuestionImageFragment.class, arguments);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Restore the question info returned by the image page.
        if (resultCode == Activity.RESULT_OK) {
            // Replaces the field with the object sent back by the image page, including its image
            // paths, so later Send clicks use it.
            this.questionInfo = (QuestionInfo) data.getSerializableExtra("EXTRA_QUESTION_INFO");

            if (descriptionInput != null) {
                // setText fires the watcher, which writes the same text back into the description.
                descriptionInput.setText(questionInfo.description);
            }
        }
    }

    /**
     * Shows progress, uploads every attached image in one multipart request, then calls
     * submitQuestion with the paths the server returns, or an empty string if the response has no
     * data. Errors from either request are shown on the given fragment.
     */
    static public void uploadImagesAndSubmit(final QuestionInfo questionInfo, final BaseHomeFragment fragment) {
        fragment.showProgress();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String imagePath :questionInfo.imagePaths) {

            File imageFile = new File(imagePath);

            // OkHttp reads each file when the request body is written, not here.
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);

            String formDataName;
            // The field name depends on the count: one image is sent as "media", while three
            // images give three parts all named "media[]".
            if (questionInfo.imagePaths.size() == 1) {
                formDataName = "media";
            } else {
                formDataName = "media[]";
            }

            builder.addFormDataPart(formDataName, imageFile.getName(), body);
        }
        // Only the built parts are passed on; the multipart body itself is not sent.
        List<MultipartBody.Part> parts = builder.build().parts();

        ApiManager.getInstance().getMemberService().uploadMedia("", "cs", "image", "media", parts)
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        onUploadResponse((BaseResponse<UploadResponseData>) response);
                    }

                    public void onUploadResponse(BaseResponse<UploadResponseData> upload) {
                        Log.e("----", upload.toString());
                        submitQuestion(upload.getData() == null ? "" : upload.getData().getPaths(),
                                questionInfo, fragment);

                    }

                    @Override
                    public void onFailed(EventError error) {
                        fragment.showError(error.getMessage());
                    }
                });
    }

    /**
     * Creates the question from the server, category, numeric type id, uploaded paths and
     * description. Integer.parseInt throws before any request is made if the type id is not
     * numeric.
     */
    static public void submitQuestion(String uploadedPaths, QuestionInfo questionInfo, final BaseHomeFragment fragment) {
        ApiManager.getInstance().getMemberService()
                .createQuestion("", questionInfo.serverId, questionInfo.categoryId,
                        Integer.parseInt(questionInfo.questionType.getId()), "", uploadedPaths, questionInfo.description)
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        onSubmitResponse((ApiResponse) response);
                    }

                    @SuppressWarnings("ConstantConditions")
                    public void onSubmitResponse(ApiResponse questionResponse) {
                        // Stores the server's unfreeze time in the shared user context before the
                        // success dialog is shown.
                        WGSDK.get().getUserContext().setUnfreezeTime(questionResponse.getData().getUnfreezeTime());

                        // Pages close only when the user confirms the success dialog.
                        fragment.showErrorDialog(fragment.getString(R.string.wgstring_request_question_success), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fragment.dismiss();
                                fragment.dismiss();
                                fragment.dismiss();

                                // The number of dismiss calls depends on the caller: one more for
                                // QuestionImageFragment, which is opened from the description
                                // page.
                                if (fragment instanceof  QuestionImageFragment) {
                                    fragment.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(EventError error) {
                        fragment.showError(error.getMessage());
                    }
                });
    }
}
