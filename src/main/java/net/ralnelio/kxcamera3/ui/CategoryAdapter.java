/*
 * Binds a list of row maps to the filter strip's RecyclerView using the filter_item layout. Each
 * row shows the drawable and string given by those resource ids, and a row is marked selected when
 * its position equals mSelectedPos. Clicks go to the listener with the holder's current adapter
 * position. The list is held by reference, so changes its owner makes show up at the next notify.
 */
package net.ralnelio.kxcamera3.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import professionellcamera.camera.hd.filter.cameraeffect.R;

/**
 * Rows of the filter strip: each map gives "image_res" and "text_res". The row at the selected
 * position is marked selected, which its background shows.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;
    private final List<Map<String, Object>> mData;
    private OnRecyleViewItemClickedListener mListener;
    /**
     * Starts at 0, so the first row is selected until setSelectedPos is called.
     */
    private int mSelectedPos;

    public CategoryAdapter(Context context, List<Map<String, Object>> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setOnItemClickedListener(OnRecyleViewItemClickedListener listener) {
        mListener = listener;
    }

    public void setSelectedPos(int pos) {
        mSelectedPos = pos;
        // Rebinds every row, because both the previously selected row and the new one must change
        // state.
        notifyDataSetChanged();
    }

    public Map<String, Object> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(mInflater.inflate(R.layout.filter_item, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time rather than at bind time, so it stays
                    // right after rows have moved.
                    mListener.onRecyleViewItemClicked(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both values must be Integer resource ids; a missing key makes the unboxing throw
        // NullPointerException.
        Map<String, Object> item = getItem(position);
        ((ImageView) holder.itemView.findViewById(R.id.filter_icon)).setImageResource((Integer) item.get("image_res"));
        ((TextView) holder.itemView.findViewById(R.id.filter_name)).setText((Integer) item.get("text_res"));
        // The flag is set on every bind, because a recycled view keeps the selected state of its
        // previous row.
        holder.itemView.setSelected(position == mSelectedPos);
    }
}
