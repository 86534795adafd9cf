/*
 * Lists tasks as rows that open and close from their action button. Starting from collapsed items,
 * at most one row is open at a time. getItemViewType maps each item's expanded flag to a layout,
 * so changing the flag and calling notifyItemChanged makes RecyclerView rebind the row with the
 * matching layout. bindHolder fills in the title, time range and button label, adds the
 * description for expanded rows, and installs the click handler that updates the flags and
 * selectedPosition.
 */
package com.obmevio.android.home.tasks.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.utility.StringUtils;

import java.util.List;

public class TaskAdapter
        extends RecyclerView.Adapter<TaskAdapter.TaskHolder> {

    private List<ExpandableTask> items;
    /**
     * Adapter position of the row last opened by its button, or -1 for none. It stays on a row
     * that was closed by pressing that same row again.
     */
    private int selectedPosition = -1;

    public TaskAdapter(List<ExpandableTask> items) {
        this.items = items;
    }

    /**
     * viewType comes from getItemViewType: 0 gives the collapsed layout, and any other value gives
     * the open layout.
     */
    public TaskHolder createHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        if (viewType == 0) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_task_item, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_task_item_open, viewGroup, false);
        }
        return new TaskHolder(itemView);
    }

    public void bindHolder(final TaskHolder holder, int i) {
        final ExpandableTask expandable = items.get(i);

        // Only expanded rows get a description, matching the open layout used for them.
        if (expandable.isExpanded()) {
            holder.descText.setText(expandable.getTask().getDescription());
        }

        holder.titleText.setText(expandable.getTask().getTitle());

        if (expandable.getTask().getIs_time_limited() == true) {
            Object[] formatArgs = new Object[2];
            // Start and end times are multiplied by 1000 as longs, so they are read as seconds and
            // passed on as milliseconds; a value of 1000 becomes 1000000.
            formatArgs[0] = StringUtils.getDateToString(expandable.getTask().getStart_at() * 1000L, "yyyy/MM/dd");
            formatArgs[1] = StringUtils.getDateToString(expandable.getTask().getEnd_at() * 1000L, "yyyy/MM/dd");
            holder.timeText.setText(holder.timeText.getContext()
                    .getResources().getString(R.string.wgstring_time_limited_tasks, formatArgs));
        } else {
            holder.timeText.setText(R.string.wgstring_not_time_limited_tasks);
        }

        if (expandable.isExpanded()) {
            holder.actionButton.setText(R.string.wgstring_task_open);
        } else {
            holder.actionButton.setText(R.string.wgstring_task_closed);
        }

        // The handler reads the position from the holder at click time instead of using i, because
        // the bound index can be stale after other rows change.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pressing the selected row again only flips it. With selectedPosition 3 and row 3
                // open, the row closes and selectedPosition stays 3, so a further press reopens it
                // through this branch.
                if(selectedPosition == holder.getAdapterPosition()){
                    expandable.setExpanded(!expandable.isExpanded());
                    notifyItemChanged(holder.getAdapterPosition());
                    return;
                }
                else if (selectedPosition > -1 && items.get(selectedPosition).isExpanded()) {
                    items.get(selectedPosition).setExpanded(false);
                    notifyItemChanged(selectedPosition);
                }

                expandable.setExpanded(!expandable.isExpanded());

                // If this press closed the row, no row is selected afterwards.
                if(expandable.isExpanded())
                    selectedPosition = holder.getAdapterPosition();
                else
                    selectedPosition = -1;
                // The change makes RecyclerView ask getItemViewType again and rebind, which swaps
                // the row to the other layout.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isExpanded()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TaskAdapter.TaskHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup,viewType);
    }

    @Override
    public void onBindViewHolder(TaskHolder taskHolder, int i) {
        bindHolder(taskHolder, i);
    }

    public static class TaskHolder extends RecyclerView.ViewHolder {

        public final TextView titleText;
        public final TextView timeText;
        public final Button actionButton;
        public final TextView descText;

        TaskHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            actionButton = itemView.findViewById(R.id.btn_how_to_do);
            timeText = itemView.findViewById(R.id.tv_time);
            descText = itemView.findViewById(R.id.tv_desc);
        }
    }
}
