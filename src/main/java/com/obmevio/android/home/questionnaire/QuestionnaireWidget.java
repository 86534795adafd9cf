/*
 * Shows one poll inside a home fragment: its subject and description, three answer rows in a
 * RecyclerView and a separate skip text. Tapping an answer row opens a thank-you dialog and at
 * once submits that answer through the member service. Tapping skip opens a warning dialog, and
 * the skip answer is submitted only if the user confirms. Both paths share pollId, which initViews
 * reads once, and the dialog field, which holds the dialog shown most recently. A successful
 * submission stores the returned polled ids on userContext.
 */
package com.obmevio.android.home.questionnaire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.PollData;
import com.obmevio.android.api.response.PollItem;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.utility.DialogUtils;
import com.obmevio.android.widget.view.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireWidget extends BaseHomeFragment implements View.OnClickListener {
    private OptionAdapter adapter;
    /**
     * Id of the displayed poll, set in initViews and sent with every submission from both the skip
     * path and the answer path.
     */
    private int pollId;
    /**
     * Holds the dialog shown most recently by either click path; the answer submission's failure
     * callback closes whichever dialog it holds. Inside the button listeners, a parameter with the
     * same name hides this field.
     */
    private Dialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_questionnaire;
    }

    @Override
    protected void initViews(View rootView) {
        // The arguments must hold a PollData under "EXTRA_POLL" whose item list has at least four
        // entries; with fewer, the get calls below throw. With items [A, B, C, S], A to C become
        // rows and S becomes the skip text.
        PollData data = (PollData) getArguments().getSerializable("EXTRA_POLL");
        pollId = data.getId();
        ((TextView) rootView.findViewById(R.id.textview_subject))
                .setText(data.getSubject());
        ((TextView) rootView.findViewById(R.id.textview_desc))
                .setText(data.getDescription());

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.choose_space)));
        recyclerView.setAdapter(adapter = new OptionAdapter());

        // the first three items are the choices, the fourth is the skip option
        for(int i = 0; i < 3; i++) {
            adapter.addItem(data.getItems().get(i));
        }
        // addItem only appends and does not notify, so one full refresh is needed after the three
        // adds.
        adapter.notifyDataSetChanged();

        final PollItem skip = data.getItems().get(3);
        TextView textView = rootView.findViewById(R.id.textview_skip);
        textView.setOnClickListener(this);
        textView.setText(skip.getTitle());
        // The tag carries the skip item to onClick, which has no other reference to it.
        textView.setTag(skip);
    }


    @Override
    public void onClick(View v) {
        // This listener is set only on the skip text in initViews, so the tag is the skip
        // PollItem.
        final PollItem skip = (PollItem) v.getTag();
        dialog = DialogUtils.show(new AlertDialog.Builder(getActivity())
                .setTitle(R.string.wgstring_warning)
                .setMessage(skip.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.wgstring_back_game,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The skip answer is submitted only from the positive button. The
                                // negative button has no listener, so it only closes the dialog
                                // and nothing is sent.
                                ApiManager.getInstance().getMemberService()
                                        .submitPoll("", "", pollId, skip.getId())
                                        .enqueue(new ApiCallback<ApiResponse>() {
                                            @Override
                                            public void onSuccess(ApiResponse apiResponse) {
                                                handleResponse(apiResponse);
                                            }

                                            @Override
                                            public void onFailed(EventError error) {

                                            }

                                            public void handleResponse(ApiResponse response) {
                                                // Replaces the polled ids kept on userContext with
                                                // the list in the response data.
                                                userContext.setPolledIds(response.getData().getPolledIds());
                                            }
                                        });
                                // Called right after enqueue, so the fragment is dismissed without
                                // waiting for the submission result.
                                dismiss();
                            }
                        })
                .setNegativeButton(R.string.wgstring_pre_step, null));
    }

    /**
     * Row for one answer. The inflated row view is used directly as a TextView, and its tag holds
     * the bound PollItem for the click.
     */
    private class ChoiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ChoiceHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        void bindItem(PollItem item) {
            ((TextView) itemView).setText(item.getTitle());
            itemView.setTag(item);
        }

        @Override
        public void onClick(final View v) {

            final PollItem pollItem = (PollItem) v.getTag();
            // Button type 1 labels the positive button with the back-to-game string, and every
            // other type uses confirm; the same type also selects what pressing the button does.
            int title = pollItem.getButtonType() == 1 ?
                    R.string.wgstring_back_game : R.string.wgstring_confirm;
            dialog = DialogUtils.show(new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.wgstring_thanks)
                    .setMessage(pollItem.getMessage())
                    .setCancelable(false)
                    .setPositiveButton(title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (pollItem.getButtonType()) {
                                case 2:
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                                    break;
                                case 3:
                                    // Type 3 opens the item's external link; type 1 and any other
                                    // type go straight to dismiss.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pollItem.getExternalLink())));
                                    break;
                                default:
                                    break;
                            }
                            dismiss();
                        }
                    }));


            // Unlike skip, an answer is submitted immediately while the thank-you dialog is still
            // showing, so it is sent even if the user never presses the button.
            ApiManager.getInstance().getMemberService()
                    .submitPoll("", "", pollId, pollItem.getId())
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse apiResponse) {
                            handleResponse(apiResponse);
                        }

                        @Override
                        public void onFailed(EventError error) {
                            // On failure, the dialog shown above is closed first, then the
                            // fragment is dismissed and the error text is shown.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            dismiss();
                            showMessage(error.getMessage());
                        }

                        public void handleResponse(ApiResponse response) {
                            userContext.setPolledIds(response.getData().getPolledIds());
                        }
                    });
        }
    }

    /**
     * Raw adapter type. onBindViewHolder casts to ChoiceHolder, and the cast holds because
     * createItemHolder only returns ChoiceHolder.
     */
    private class OptionAdapter extends RecyclerView.Adapter {

        private List<PollItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItemHolder((ChoiceHolder) holder, i);
        }

        public ChoiceHolder createItemHolder(ViewGroup viewGroup, int i) {
            // The inflater is created from the first parent's context and reused for every later
            // row.
            if (inflater == null) {
                inflater = LayoutInflater.from(viewGroup.getContext());
            }
            // attachToRoot is false because RecyclerView adds the row view itself; the parent is
            // passed only for its layout parameters.
            return new ChoiceHolder(inflater.inflate(R.layout.item_choose, viewGroup, false));
        }

        public void bindItemHolder(ChoiceHolder holder, int i) {
            holder.bindItem(items.get(i));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void addItem(PollItem item) {
            items.add(item);
        }
    }
}
