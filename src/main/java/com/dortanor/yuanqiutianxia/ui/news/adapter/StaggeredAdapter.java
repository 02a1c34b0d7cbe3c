/*
 * RecyclerView adapter for a staggered grid of Interest cards, each half the screen wide, showing
 * a cover, a circular avatar, a praise count and an optional introduction. Cover heights are
 * cached per cover URL key so a card can be given its height before the image arrives. A height
 * comes from the item's "WxH" coverSize string, or, when that string is empty, from a background
 * thread that decodes the bitmap and stores the height for the next bind. Both images load through
 * Glide, and card clicks go to the ItemActionListener.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.Interest;
import com.dortanor.yuanqiutianxia.ui.vrec.CircleTransformation;
import com.dortanor.yuanqiutianxia.utils.BitmapUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaggeredAdapter extends
	RecyclerView.Adapter {

    private Context context;
    private List<Interest> items;
	/**
	 * Synchronized because background threads started in onBindViewHolder write to it while the
	 * main thread reads.
	 */
	private Map<String, Integer> coverHeights;
	private ItemActionListener listener;
    /**
     * Read once at construction; every card width and height is derived from half of this value.
     */
    private int screenWidth = 0;

    public StaggeredAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<Interest>();
		this.coverHeights = Collections.synchronizedMap(new HashMap<String, Integer>());
        screenWidth = ImageUtils.getScreenWidth(this.context);
    }

    public void clearItems() {
		if (items != null) {
			items.clear();
			notifyDataSetChanged();
		}
	}
    
	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

    public void setItems(List<Interest> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

    /**
     * The range start is the size before the append. For example, 20 existing items plus 10
     * results notify an insert of 10 starting at 20.
     */
    public void appendItems(List<Interest> results) {
		items.addAll(results);
		notifyItemRangeInserted(items.size() - results.size(), results.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.item_news_stagger, parent, false);
		return new StaggeredViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		StaggeredViewHolder viewHolder = (StaggeredViewHolder) holder;
		final Interest item = items.get(position);
        // A cached height of 0 leaves the cover's layout params as they were.
        if (coverHeights.containsKey(UrlUtil.getKey(item.getCover()))) {
            if (coverHeights.get(UrlUtil.getKey(item.getCover())) != 0) {
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)viewHolder.coverImage.getLayoutParams();
                lps.width = screenWidth / 2;
                lps.height = coverHeights.get(UrlUtil.getKey(item.getCover())).intValue();
                viewHolder.coverImage.setLayoutParams(lps);
            }
        } else {
            String size = item.getCoverSize();
            if (TextUtils.isEmpty(size)) {
                // The decoded height is not applied to this bind; it is used only when the
                // position is bound again. Until a height is stored, each such bind starts another
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapUtil.loadBitmap(context, item.getCover());
                        if (bitmap != null) {
                            // Height is half the screen width divided by width/height. For
                            // example, a 1080 screen and a 1000x500 bitmap give ratio 2.0 and a
                            // height of 270.
                            double ratio =  bitmap.getWidth()*1.0/bitmap.getHeight();
                            coverHeights.put(UrlUtil.getKey(item.getCover()), (int)(screenWidth/2/ratio));
                        }
                    }
                }).start();
            } else {
                try{
                    // coverSize is expected as "WidthxHeight". For example, "1000x500" gives ratio
                    // 2.0, and on a 1080-wide screen the cover is 540 wide and 270 high.
                    String [] sizeArray = size.split("x");
                    float ratioX = Float.parseFloat(sizeArray[0].trim());
                    float ratioY = Float.parseFloat(sizeArray[1].trim());
                    float ratio =  ratioX/ratioY;
                    coverHeights.put(UrlUtil.getKey(item.getCover()), (int)(screenWidth/2/ratio));

                    RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)viewHolder.coverImage.getLayoutParams();
                    lps.width = screenWidth / 2;
                    lps.height = coverHeights.get(UrlUtil.getKey(item.getCover())).intValue();
                    viewHolder.coverImage.setLayoutParams(lps);
                } catch( Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The cover is fitted inside the sized view, with a colour placeholder while loading and a
        // system error icon on failure.
        Glide.with(context).load(item.getCover())
                .asBitmap()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(android.R.drawable.stat_notify_error)
                .placeholder(R.color.status_bg_loading)
                .dontAnimate()
                .into(viewHolder.coverImage);
        // The avatar is cropped to a circle by CircleTransformation, with the same placeholder and
        // error handling as the cover.
        Glide.with(context).load(item.getPhoto())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new CircleTransformation(context))
                .error(android.R.drawable.stat_notify_error)
                .placeholder(R.color.status_bg_loading)
                .dontAnimate()
                .into(viewHolder.headImage);
        viewHolder.numText.setText(String.valueOf(item.getPraisedcount()));
		if (!TextUtils.isEmpty(item.getVideointroduction())) {
            viewHolder.descText.setVisibility(View.VISIBLE);
            viewHolder.descText.setText(item.getVideointroduction());
		} else {
            viewHolder.descText.setVisibility(View.GONE);
		}
        
		// A new listener is attached on each bind; setListener must have been called before a card
		// is tapped.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onViewAction(v, item);
			}
		});
    }

    @Override
    public int getItemCount() {
		return items != null ? items.size() : 0;
    }

    class StaggeredViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView descText;
        private ImageView heartImage;
        private ImageView headImage;
        private TextView numText;

        public StaggeredViewHolder(View v) {
            super(v);
            descText = (TextView) v.findViewById(R.id.tv_desc);
            numText = (TextView) v.findViewById(R.id.tv_num_x);
            headImage = (ImageView) v.findViewById(R.id.iv_head);
            coverImage = (ImageView) v.findViewById(R.id.iv_cover);
			heartImage = (ImageView) v.findViewById(R.id.iv_heart);
        }
    }
}
