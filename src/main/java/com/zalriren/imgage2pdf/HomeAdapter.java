/*
 * Shows a list of MediaFileInfo records as rows, each with a name, a size plus creation-time line
 * and three tappable actions. setData and clearData replace the adapter's own list and redraw
 * every row. Taps do not act here: each is passed to the OnRecyclerViewClickType given at
 * construction, with the row position, the tapped view and an action code.
 */
package com.zalriren.imgage2pdf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalriren.imgage2pdf.recyclerviewutils.OnRecyclerViewClickType;
import com.zalriren.imgage2pdf.utils.MediaFileInfo;
import com.zalriren.imgage2pdf.utils.SnapLog;

import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

    /**
     * Owned by the adapter. setData copies the entries in, so later changes to the caller's list
     * do not show until setData is called again.
     */
    private final ArrayList<MediaFileInfo> arrPath = new ArrayList<>();
    private OnRecyclerViewClickType onRecyclerView;

    public HomeAdapter(OnRecyclerViewClickType onRecyclerView, Context context) {
        this.onRecyclerView = onRecyclerView;

    }

    public void clearData() {
        arrPath.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears before adding, so the list is replaced rather than appended to. An empty argument
     * leaves no rows.
     */
    public void setData(ArrayList<MediaFileInfo> arrPath) {
        this.arrPath.clear();
        this.arrPath.addAll(arrPath);
        notifyDataSetChanged();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView fileName;
        private TextView fileDetails;
        private TextView open;
        private TextView share;
        private TextView delete;


        public MyViewHolder(View itemView) {
            super(itemView);

            fileName = itemView.findViewById(R.id.filename);
            fileDetails = itemView.findViewById(R.id.filedetails);
            open = itemView.findViewById(R.id.open);
            share = itemView.findViewById(R.id.share);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final MediaFileInfo info = arrPath.get(position);
        try {
            holder.fileName.setText(info.name);
            // The size is formatted by humanReadableByteCountSI. createdDateTime is shown as
            // stored, not run through getDate.
            holder.fileDetails.setText(humanReadableByteCountSI(info.size) + " | " + info.createdDateTime);
            // Action codes sent to the listener: 3 for open, 1 for share, 2 for delete. Each
            // lambda captures the position this row was bound with.
            holder.open.setOnClickListener(v -> {
                onRecyclerView.onClick(position, v, 3);
            });
            holder.share.setOnClickListener(v -> {
                onRecyclerView.onClick(position, v, 1);
            });
            holder.delete.setOnClickListener(v -> {
                onRecyclerView.onClick(position, v, 2);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the raw millisecond value, then formats it with the given pattern in English and the
     * device's default time zone.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SnapLog.print(milliSeconds + "");
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Uses decimal (1000-based) units. Example: 1,234,567 divides once to 1234 and moves to 'M',
     * giving "1.2 MB". 1500 skips the loop and gives "1.5 kB". The 999,950 threshold moves values
     * that would round up to "1000.0" into the next unit, so 999,950 becomes "1.0 MB".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public String humanReadableByteCountSI(long bytes) {
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the view type is constant.
        return 1;
    }

    @Override
    public int getItemCount() {
        return arrPath.size();
    }



}
