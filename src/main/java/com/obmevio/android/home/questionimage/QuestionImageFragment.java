/*
 * Image attachment page for a question: five slots each show either an attached image or an add
 * placeholder. Tapping an empty slot opens a multi-select picker limited to the remaining
 * capacity, and tapping a filled slot asks to remove that image. questionInfo.imagePaths is the
 * only record of attachments. Picker results are appended to it, with oversized files compressed,
 * and refreshImages redraws every slot from it. The close and edit-text buttons return the
 * QuestionInfo to the target fragment and close the page. Send reuses QuestionDescFragment's
 * static upload and submit methods.
 */
package com.obmevio.android.home.questionimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.obmevio.android.R;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.home.model.QuestionInfo;
import com.obmevio.android.home.question2.QuestionDescFragment;
import com.obmevio.android.utility.CornerTransform;
import com.obmevio.android.utility.FileUtils;
import com.obmevio.android.utility.imageselector.ImageSelector;
import com.obmevio.android.utility.imageselector.loader.ImageLoader;
import com.obmevio.android.utility.imageselector.config.ImageSelectorConfig;
import com.obmevio.android.utility.imageselector.utils.DimenUtils;
import com.obmevio.android.widget.CustomAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Question image page
 * 最多只能附加 5 張圖片
 */
public class QuestionImageFragment extends BaseHomeFragment implements View.OnClickListener {

    private QuestionInfo questionInfo;
    /**
     * Slot image views in layout child order; index i shows imagePaths entry i.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Maps each slot view to its fixed index and whether it currently shows an image.
     */
    private HashMap<ImageView, ImageSlot> slotStates = new HashMap<>();
    /**
     * Both values are in pixels, converted from dp in initViews.
     */
    private int placeholderPadding = 0;
    private int cornerRadius = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step4;
    }

    @Override
    protected void initViews(View rootView) {
        // Get the question information
        questionInfo = (QuestionInfo) getArguments().getSerializable("EXTRA_QUESTION_INFO");
        if (questionInfo == null) {
            // Without a QuestionInfo the page closes before any view is set up.
            dismiss();
            return;
        }

        hideKeyboard(getActivity());

        View closeButtonView = rootView.findViewById(R.id.button_header);
        if (closeButtonView != null) {
            closeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResult(Activity.RESULT_OK);
                    dismiss();
                }
            });
        }

        // Normalises a missing list, so size, add and remove calls below never meet null.
        if (questionInfo.imagePaths == null) {
            questionInfo.imagePaths = new ArrayList<>();
        }

        imageViews.clear();
        placeholderPadding = DimenUtils.dpToPx(rootView.getContext(), 13.6f);
        cornerRadius = DimenUtils.dpToPx(rootView.getContext(), 4f);
        RelativeLayout contentFrameLayout = rootView.findViewById(R.id.question_image_content_frame);
        // Takes up to five children of the content frame. Each child's question_image view becomes
        // a slot whose position is its index.
        for (int i=0 ; i<5 ; i++) {
            if (contentFrameLayout.getChildAt(i) != null) {
                imageViews.add((ImageView) contentFrameLayout.getChildAt(i).findViewById(R.id.question_image));
                slotStates.put(imageViews.get(i), new ImageSlot(false, i));
                imageViews.get(i).setOnClickListener(this);
            }
        }
        refreshImages();

        // Setup send button
        Button sendButton = rootView.findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionInfo.description == null || questionInfo.description.isEmpty()) {
                    showError(getString(R.string.wgstring_request_question_with_no_desc));
                    return;
                }

                // Progress is shown here; uploadImagesAndSubmit also shows it before uploading.
                showProgress();
                if(questionInfo.imagePaths == null || questionInfo.imagePaths.size() <= 0){
                    QuestionDescFragment.submitQuestion("", questionInfo, QuestionImageFragment.this);
                }else {
                    QuestionDescFragment.uploadImagesAndSubmit(questionInfo, QuestionImageFragment.this);
                }
            }
        });

        // Setup edit text button
        Button editTextButton = rootView.findViewById(R.id.button_edit_text);
        editTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(Activity.RESULT_OK);
                dismiss();
            }
        });
    }

    /**
     * Slot i shows path i when one exists. For example, two paths fill slots 0 and 1 with
     * unpadded, selected thumbnails, while slots 2 to 4 get the padded add icon and are
     * unselected. Filled slots therefore always come first.
     */
    private void refreshImages() {
        for (int i=0 ; i < imageViews.size() ; i++) {
            if (i < questionInfo.imagePaths.size()) {
                imageViews.get(i).setPadding(0, 0, 0, 0);
                Glide.with(QuestionImageFragment.this).load(questionInfo.imagePaths.get(i))
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.ic_add)
                        .into(new BitmapImageViewTarget(imageViews.get(i)) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // The base call sets the bitmap first; it is then replaced by a
                                // copy with rounded corners of cornerRadius pixels.
                                super.setResource(resource);
                                CornerTransform cornerTransform = new CornerTransform(cornerRadius, CornerTransform.CornerType.ALL);
                                resource =  cornerTransform.roundCorners(resource);
                                view.setImageBitmap(resource);
                            }
                        });
                // The selected flag decides whether a tap on this slot deletes or adds.
                slotStates.get(imageViews.get(i)).setSelected(true);

            } else {
                imageViews.get(i).setPadding(placeholderPadding, placeholderPadding, placeholderPadding, placeholderPadding);
                Glide.with(QuestionImageFragment.this).load(R.drawable.ic_add)
                        .centerCrop()
                        .placeholder(R.drawable.ic_add)
                        .into(imageViews.get(i));
                slotStates.get(imageViews.get(i)).setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A filled slot's position equals its index in imagePaths, so it can be used directly for
        // removal.
        if (slotStates.get(v).isSelected()) {
            confirmDeleteImage(v.getContext(), slotStates.get(v).getPosition());
        } else {
            // The loader is set on the shared ImageSelector instance each time, just before it is
            // opened.
            ImageSelector.getInstance().setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, String path, ImageView imageView) {
                    Glide.with(context).load(path).into(imageView);
                }
            });
            ImageSelectorConfig config = new ImageSelectorConfig.ImageSelectorConfigBuilder()
                    .multiSelect(true)
                    .showCamera(false)
                    .themeColor(Color.parseColor("#3F51B5"))
                    .needCrop(false)
                    .maxCount(5 - questionInfo.imagePaths.size())
                    .confirmText(getString(R.string.wgstring_confirm))
                    .title(getString(R.string.image))
                    .allImagesText(getString(R.string.all_images))
                    .build();
            // Request code 0 is matched in onActivityResult.
            ImageSelector.getInstance().open(this, config, 0);
        }

    }

    private void confirmDeleteImage(final Context context, final int position) {
        new CustomAlertDialog(context)
                .build()
                .setMessage(getString(R.string.wgstring_del_image_alert))
                .setPositiveButton(getString(R.string.wgstring_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing by index shifts the later paths down, and the redraw keeps the
                        // filled slots packed from the start.
                        questionInfo.imagePaths.remove(position);
                        refreshImages();
                    }
                })
                .setNegativeButton(getString(R.string.wgstring_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("result");
            // Chosen paths are appended after the existing ones; 5242880 bytes is 5 × 1024 × 1024.
            for (String filePath : pathList) {
                // Images larger than 5 MB are replaced by a compressed copy
                if (FileUtils.getFileSize(new File(filePath)) > 5242880L) {
                    // The path returned by compressImage is stored in place of the original.
                    questionInfo.imagePaths.add(FileUtils.compressImage(getActivity(), filePath));
                } else {
                    questionInfo.imagePaths.add(filePath);
                }
            }
            refreshImages();
        }
    }

    /**
     * Per-slot state: the position never changes after construction, and selected tracks whether
     * the slot currently shows an image.
     */
    static class ImageSlot {
        private int position;
        private boolean selected;

        public ImageSlot(boolean selected, int position) {
            this.position = position;
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getPosition() {
            return position;
        }
    }

    // Passes the question info back to the target fragment
    private void returnResult(int resultCode) {
        // Nothing is sent back when no target fragment is set. Otherwise the QuestionInfo goes
        // under the key QuestionDescFragment reads, with the target request code.
        if (getTargetFragment() != null) {
            Intent data = new Intent();
            data.putExtra("EXTRA_QUESTION_INFO", questionInfo);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }

    /**
     * Hides the soft keyboard using the decor view's window token, and returns quietly if the
     * input service is unavailable.
     */
    private static void hideKeyboard(final Activity activity) {
        View view = activity.getWindow().getDecorView();
        final InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
