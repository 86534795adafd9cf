/*
 * Second step of filing a question: the user picks a category and then a type from two dependent
 * spinners. Both choices are added to the QuestionInfo received from QuestionFragment, which is
 * then passed on to QuestionDescFragment. initViews starts a Step2Presenter, whose result arrives
 * through showCategories, where each category gets its own type map attached. Choosing a category
 * refills the type spinner. The next button acts only when both spinners are past position 0.
 */
package com.obmevio.android.home.questionstep2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.obmevio.android.R;
import com.obmevio.android.api.response.QuestionCategoryData;
import com.obmevio.android.api.response.QuestionTypeData;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.home.model.QuestionInfo;
import com.obmevio.android.home.question2.QuestionDescFragment;
import com.obmevio.android.widget.view.HintArrayAdapter;

public class Step2Fragment extends BaseHomeFragment implements Step2Contract.View {

    private Spinner categorySpinner;
    private ArrayAdapter<QuestionCategoryData> categoryAdapter;
    private Spinner typeSpinner;
    private ArrayAdapter<QuestionTypeData> typeAdapter;
    private Button nextButton;

    /**
     * Received in the arguments under the key QuestionFragment used, and changed in place by the
     * two spinners.
     */
    private QuestionInfo questionInfo;

    private Step2Contract.Presenter presenter;

    @Override
    public void onResult(Step2Contract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step2;
    }

    @Override
    protected void initViews(View view) {
        onResult(new Step2Presenter(this));
        presenter.start();

        // getArguments is dereferenced directly, so this fragment needs the arguments bundle
        // supplied through replaceFragmentWithArgs.
        questionInfo = (QuestionInfo)getArguments().getSerializable("EXTRA_QUESTION_INFO");

        categorySpinner = (Spinner) view.findViewById(R.id.spinner_category);
        categoryAdapter = new HintArrayAdapter<>(getActivity(), R.layout.item_dropdown_more, categorySpinner.getPrompt());
        categoryAdapter.setDropDownViewResource(R.layout.item_dropdown);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                nextButton.setEnabled(categorySpinner.getSelectedItemPosition() > 0
                        && typeSpinner.getSelectedItemPosition() > 0);
                onCategorySelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        typeSpinner = (Spinner) view.findViewById(R.id.spinner_type);
        typeAdapter = new HintArrayAdapter<>(getActivity(), R.layout.item_dropdown_more, typeSpinner.getPrompt());
        typeAdapter.setDropDownViewResource(R.layout.item_dropdown);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                nextButton.setEnabled(categorySpinner.getSelectedItemPosition() > 0
                        && typeSpinner.getSelectedItemPosition() > 0);
                // The whole type object is stored rather than an id, so the next screen receives
                // the type's full data.
                questionInfo.questionType = typeAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        nextButton = (Button) view.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the enable check: both spinners must be past position 0 before
                // moving on.
                if (categorySpinner.getSelectedItemPosition() != 0
                        && typeSpinner.getSelectedItemPosition() != 0) {

                    Bundle arguments = new Bundle();
                    arguments.putSerializable("EXTRA_QUESTION_INFO", questionInfo);
                    replaceFragmentWithArgs(QuestionDescFragment.class, arguments);
                }
            }
        });
    }

    @Override
    public void showCategories(ResponseData data) {
        // The list is rebuilt from scratch; null data or null categories leave it empty.
        categoryAdapter.clear();
        if (data != null && data.getCategories() != null) {
            for (QuestionCategoryData category : data.getCategories()) {
                if (data.getTypes() != null) {
                    // Types are keyed by category id. For example, category id "5" takes
                    // getTypes().get("5"), which is null when there are no types for it.
                    category.setTypes(data.getTypes().get(category.getId()));
                }

                categoryAdapter.add(category);
            }
        }
        categoryAdapter.notifyDataSetChanged();
    }

    private void onCategorySelected(int position) {
        // Reset type selection and clear type data.
        typeSpinner.setSelection(0);
        typeAdapter.clear();

        QuestionCategoryData category = categoryAdapter.getItem(position);
        if (category != null) {
            // The category id must be a decimal integer string, since Integer.parseInt throws
            // NumberFormatException on anything else; for example, "5" becomes 5.
            questionInfo.categoryId = Integer.parseInt(category.getId());
            if (category.getTypes() != null) {
                // Only the values of the type map are listed, in that map's iteration order. The
                // old questionType is cleared so a type from another category cannot carry over.
                typeAdapter.addAll(category.getTypes().values());
                questionInfo.questionType = null;
            }
        }
        typeAdapter.notifyDataSetChanged();
    }
}
