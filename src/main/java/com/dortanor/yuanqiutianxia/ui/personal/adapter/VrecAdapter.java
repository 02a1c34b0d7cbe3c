/*
 * Binds Vrec items to rows of one layout with an optional introduction text, a cover image and a
 * secret marker image. Rows are filled by position from the vrecs list, and a tap is turned into
 * an adapter position through the RecyclerView given to the constructor and passed to
 * OnItemClickListener. getVrec lets the click handler turn that position back into its item.
 */
package com.dortanor.yuanqiutianxia.ui.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.personal.entity.Vrec;

import java.util.ArrayList;
import java.util.List;

public class VrecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Starts empty so getItemCount and addVrecs work before setVrecs; setVrecs replaces it with
     * the caller's list object.
     */
    private List<Vrec> vrecs = new ArrayList<>();
    private LayoutInflater inflater = null;
    private VrecAdapter.OnItemClickListener listener;

    public VrecAdapter(Context context, RecyclerView recyclerView) {
        super();
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
    }
    public Vrec getVrec(int position){
        return vrecs.get(position);
    }
    public void setListener(VrecAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setVrecs(List<Vrec> vrecs) {
        this.vrecs = vrecs;
        this.notifyDataSetChanged();
    }

    public void addVrecs(List<Vrec> data) {
        // Appends to the current list and redraws every row.
        if (vrecs != null) {
            this.vrecs.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return vrecs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String intro = vrecs.get(position).getVideointroduction();
        // String.valueOf turns a null introduction into "null", so both a missing value and the
        // literal text "null" hide the view; any other text is shown and the view is made visible
        // again for recycled rows.
        if (String.valueOf(intro).equals("null")){
            ((VrecViewHolder) holder).introView.setVisibility(View.GONE);
        }else{
            ((VrecViewHolder) holder).introView.setText(intro);
            ((VrecViewHolder) holder).introView.setVisibility(View.VISIBLE);
        }
        // Missing covers show the placeholder colour while loading and the platform error icon on
        // failure.
        Glide.with(context).load(vrecs.get(position).getCover())
                .asBitmap().fitCenter()
                .error(android.R.drawable.stat_notify_error)
                .placeholder(R.color.status_bg_loading).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate().into(((VrecViewHolder) holder).coverView);
        // Status "1" shows the secret image and every other value hides it, so a recycled row
        // never keeps a previous item's marker.
        if (vrecs.get(position).getStatus().equals("1")){
            ((VrecViewHolder) holder).secretView.setVisibility(View.VISIBLE);
        } else {
            ((VrecViewHolder) holder).secretView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_per_vrec, parent, false);
        return new VrecViewHolder(view);
    }

    private class VrecViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView introView;
        private ImageView coverView;
        private ImageView secretView;
        public VrecViewHolder(View itemView) {
            super(itemView);
            introView = (TextView) itemView.findViewById(R.id.tv_id);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            secretView = (ImageView) itemView.findViewById(R.id.iv_secret);
            // The click listener is attached once per holder, not on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != VrecAdapter.this.listener) {
                // Position is resolved at tap time from the row view; it is
                // RecyclerView.NO_POSITION (-1) while the row's item is being removed.
                final int position = VrecAdapter.this.recyclerView.getChildAdapterPosition(v);
                VrecAdapter.this.listener.onItemClick(position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
