/*
 * First step of filing a question: the user picks a group and then a server from two dependent
 * spinners, and the chosen server id goes into a QuestionInfo handed to Step2Fragment. initViews
 * creates a QuestionPresenter, starts its requests, and wires the spinners, the last-reply text
 * and the next button. The presenter later calls showGroups, showUnEndCount and showLastReply with
 * the results. Each group carries its own server list, so choosing a group refills the server
 * spinner. Position 0 of each spinner counts as no choice, and both spinners must be above 0 for
 * the next button to enable and act.
 */
package com.obmevio.android.home.question;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.response.UnEndCount;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.home.model.QuestionInfo;
import com.obmevio.android.home.questionstep2.Step2Fragment;
import com.obmevio.android.widget.view.HintArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionFragment extends BaseHomeFragment implements QuestionContract.View {

    private Spinner groupSpinner;
    private ArrayAdapter<GroupOption> groupAdapter;
    private Spinner serverSpinner;
    private ArrayAdapter<ServerOption> serverAdapter;
    private Button nextButton;

    private TextView lastReplyView;

    /**
     * Filled in as the user chooses and passed whole to the next step; on this screen only
     * serverId is set.
     */
    private QuestionInfo questionInfo = new QuestionInfo();

    private QuestionContract.Presenter presenter;

    @Override
    public void onResult(QuestionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question;
    }

    @Override
    protected void initViews(View view) {
        // The QuestionPresenter constructor itself calls onResult, so presenter is already set
        // when start runs. start issues the requests, whose answers arrive later through the show
        // methods.
        onResult(new QuestionPresenter(this));
        presenter.start();

        groupSpinner = (Spinner) view.findViewById(R.id.spinner_group);
        groupAdapter = new HintArrayAdapter<>(getActivity(), R.layout.item_dropdown_more, groupSpinner.getPrompt());
        groupAdapter.setDropDownViewResource(R.layout.item_dropdown);
        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-evaluated on every change of either spinner, and a position of 0 in either
                // keeps the button off; for example, group at 2 and server at 0 gives false.
                nextButton.setEnabled(groupSpinner.getSelectedItemPosition() > 0
                        && serverSpinner.getSelectedItemPosition() > 0);
                onGroupSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        serverSpinner = (Spinner) view.findViewById(R.id.spinner_server);
        serverAdapter = new HintArrayAdapter<>(getActivity(), R.layout.item_dropdown_more, serverSpinner.getPrompt());
        serverAdapter.setDropDownViewResource(R.layout.item_dropdown);
        serverSpinner.setAdapter(serverAdapter);
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                nextButton.setEnabled(groupSpinner.getSelectedItemPosition() > 0
                        && serverSpinner.getSelectedItemPosition() > 0);
                // When getItem gives null, the earlier serverId stays as it was.
                ServerOption option = serverAdapter.getItem(position);
                if (option != null) {
                    questionInfo.serverId = option.serverId;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        lastReplyView = (TextView) view.findViewById(R.id.button_last_reply);
        // Sets the last-reply text to a count of 0 with an empty link, so a click does nothing
        // until the presenter reports real data.
        showLastReply(0, "");

        nextButton = (Button) view.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the position check from the spinner listeners, so a click moves on only
                // when both spinners are past position 0.
                if (groupSpinner.getSelectedItemPosition() != 0
                        && serverSpinner.getSelectedItemPosition() != 0) {

                    Bundle arguments = new Bundle();
                    // Step2Fragment reads this same key back with getSerializable, so the name
                    // must match in both screens.
                    arguments.putSerializable("EXTRA_QUESTION_INFO", questionInfo);
                    replaceFragmentWithArgs(Step2Fragment.class, arguments);
                }
            }
        });
    }

    @Override
    public void showGroups(ResponseData data) {
        // The list is rebuilt from scratch each time; null data or a null group map leaves it
        // empty.
        groupAdapter.clear();
        if (data != null && data.getGroups() != null) {
            // Each group key maps to a display name in getGroups and to a map of server id to
            // server name in getServers. For example, key "3" with servers {"11":"East"} yields a
            // group option holding ServerOption("11","East").
            for (String key : data.getGroups().keySet()) {
                GroupOption option = new GroupOption();
                option.groupId = key;
                option.groupName = data.getGroups().get(key);

                if (data.getServers() != null) {
                    option.servers = new ArrayList<>();

                    Map<String, String> serverData = data.getServers().get(key);
                    for (String serverKey : serverData.keySet()) {
                        option.servers.add(new ServerOption(serverKey, serverData.get(serverKey)));
                    }
                }

                groupAdapter.add(option);
            }
        }
        groupAdapter.notifyDataSetChanged();
    }

    private void onGroupSelected(int position) {
        // Reset server selection and clear server data.
        serverSpinner.setSelection(0);
        serverAdapter.clear();

        // With a server list, the old serverId is cleared so a server from another group cannot
        // carry over. A group without a server list leaves the server spinner empty and serverId
        // untouched.
        GroupOption option = groupAdapter.getItem(position);
        if (option != null && option.servers != null) {
            serverAdapter.addAll(option.servers);
            questionInfo.serverId = null;
        }
        serverAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLastReply(int count, final String url) {
        // The presenter's answer can come back after the fragment is detached, when getString
        // would throw, so the update is skipped then.
        if (!isAdded()) {
            return;
        }

        // The count fills the placeholder in the last-reply format string.
        lastReplyView.setText(getString(R.string.wgstring_last_reply, count));
        lastReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty link, as in the initial call from initViews, makes the click do
                // nothing.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void showUnEndCount(UnEndCount count) {
        // An isOpen value of 0 disables both spinners and the next button and shows a message, so
        // no new question can be started. Any other value changes nothing.
        if (count.getIsOpen() == 0) {
            groupSpinner.setEnabled(false);
            serverSpinner.setEnabled(false);
            nextButton.setEnabled(false);

            showErrorRes(R.string.wgstring_with_undone_question_action);
        }
    }

    /**
     * A server entry within a group. ArrayAdapter shows toString as the row text, so the spinner
     * lists server names.
     */
    private class ServerOption {

        final String serverId;
        final String serverName;

        ServerOption(String id, String name) {
            serverId = id;
            serverName = name;
        }

        @Override
        public String toString() {
            return serverName;
        }
    }

    /**
     * A group entry with its id, display name and server list; servers stays null when the
     * response had no server map.
     */
    private class GroupOption {

        String groupId;
        String groupName;
        List<ServerOption> servers;

        @Override
        public String toString() {
            return groupName;
        }
    }
}
