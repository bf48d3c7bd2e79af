/*
 * Lists running app processes with a checkbox each and reports counts and selected memory to a
 * SummaryListener. The adapter works directly on the list it is given, so the caller sees each
 * insertion and selection change. notifySummary runs after every addApp and checkbox click. The
 * constructor's call has no listener yet, and setSummaryListener does not report, so the first
 * report comes with the next change.
 */
package fast.junk.cleaner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.model.memory.AppProcessInfo;
import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.util.MemoryFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RunningAppsAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list, held by reference and kept in AppProcessInfo's natural order by addApp.
     */
    private List<AppProcessInfo> apps;
    private SummaryListener summaryListener;

    public interface SummaryListener {
        /**
         * totalCount counts all rows, and selectedTotalBytes is in bytes, not kilobytes.
         */
        void onSummaryChanged(int totalCount, int selectedCount, long selectedTotalBytes);
    }

    public RunningAppsAdapter(List<AppProcessInfo> apps) {
        super();
        this.apps = apps;
        notifySummary();
    }

    /**
     * Sums totalPss over the selected entries and converts it to bytes. Example: two selected
     * entries of 2048 and 1024 give 3072 KB, which is reported as 3145728 bytes.
     */
    private void notifySummary() {
        if (summaryListener != null) {
            int selectedCount = 0;
            long selectedMemory = 0;
            for (AppProcessInfo proc : apps) {
                if (proc.selected) {
                    selectedCount++;
                    selectedMemory += proc.totalPss;
                }
            }
            // Memory sizes are kept in kilobytes
            summaryListener.onSummaryChanged(apps.size(), selectedCount, selectedMemory * 1024);
        }
    }

    /**
     * Returns the live list, including the selected flags set by checkbox clicks.
     */
    public List<AppProcessInfo> getApps() {
        return apps;
    }

    public void setSummaryListener(SummaryListener listener) {
        this.summaryListener = listener;
    }

    /**
     * Sorts a copy that includes the new entry to find its ordered index, then inserts it into the
     * real list at that index. This assumes the real list is already sorted. Example: [A,B,C] with
     * X sorting between A and B gives index 1, so X is inserted at 1.
     */
    public void addApp(AppProcessInfo appProcessInfo) {
        // Find the sorted position of the new entry
        List<AppProcessInfo> processesNew = new ArrayList<>();
        processesNew.addAll(apps);
        processesNew.add(appProcessInfo);
        Collections.sort(processesNew);

        final int insertAt = processesNew.indexOf(appProcessInfo);
        // The copy has one more element, so an entry that sorts last gets index apps.size() and is
        // appended.
        if (insertAt >= apps.size()) {
            apps.add(appProcessInfo);
            notifyItemInserted(apps.size() - 1);
        } else {
            apps.add(insertAt, appProcessInfo);
            notifyItemInserted(insertAt);
        }
        processesNew.clear();
        notifySummary();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppViewHolder viewHolder = (AppViewHolder) holder;
        final AppProcessInfo info = apps.get(position);
        final Context cxt = holder.itemView.getContext();

        viewHolder.titleView.setText(info.appName);
        // Uses the plural format with the pid count when there is more than one process, otherwise
        // the single-process string.
        String subtitle = info.pids.length > 1 ?
                cxt.getResources().getString(R.string.running_process_info_format, info.pids.length) :
                cxt.getResources().getString(R.string.running_process_info_single);
        viewHolder.subTitleView.setText(subtitle);
        // totalPss is in kilobytes, so it is multiplied by 1024 before formatting.
        viewHolder.detailView.setText(MemoryFormatter.formatBytes(info.totalPss * 1024));
        viewHolder.iconView.setImageDrawable(info.icon);
        viewHolder.checkBox.setChecked(info.selected);
        // A click listener, unlike a checked-change listener, does not fire for the setChecked
        // call above, so rebinding never changes the model.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug("RunningAppsAdapter", "onClick viewHolder.checkBox:" + viewHolder.checkBox.isChecked());
                // The checkbox has already toggled when the click is delivered, so its state is
                // copied into the shared entry.
                info.selected = viewHolder.checkBox.isChecked();
                notifySummary();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches item views itself.
        return new AppViewHolder(inflater.inflate(R.layout.item_running_app, parent, false));
    }

    /**
     * Looks up the row's child views once, so that binding only sets their values.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;
        final TextView subTitleView;
        final TextView detailView;
        final CheckBox checkBox;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            titleView = itemView.findViewById(R.id.title);
            subTitleView = itemView.findViewById(R.id.sub_title);
            detailView = itemView.findViewById(R.id.detail);
            checkBox = itemView.findViewById(R.id.check_mark);
        }
    }

}
