/*
 * RecyclerView adapter for a list of search results, choosing a row layout for each Search item
 * and adding a load-more footer once there are more than nine items. getItemViewType returns
 * -30000 for the footer slot and 666 when article_type is "2". Otherwise it returns
 * DateUtil.parseCoverType's value, where onCreateViewHolder builds a one-image row for 1, a
 * three-image row for 2 and a plain row for anything else. onBindViewHolder fills title, author
 * and relative time, and for each cover tries XCCacheManager before handing the URL to
 * ImageUtils.loadImage. Row clicks and the plain row's delete button all go through onClick to the
 * ItemActionListener.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsImg1ViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsImg3ViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsVideoViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.entity.Search;
import com.dortanor.yuanqiutianxia.ui.news.view.FooterViewHolder;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.utils.DateUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;
import com.dortanor.yuanqiutianxia.utils.XCCacheManager;

import java.util.ArrayList;
import java.util.List;

public class SearchNewAdapter extends
	RecyclerView.Adapter implements View.OnClickListener {

	private final String TAG = "SearchNewAdapter";
	private Context context;
	private List<Search> items = null;
	private ItemActionListener listener;
	/**
	 * Read only when binding the footer: 0 shows the pull-up prompt, 1 shows the loading text, and
	 * any other value leaves the text as it was.
	 */
	private int footerState;
	private Handler handler = null;
	XCCacheManager cacheManager;

	public SearchNewAdapter(Context context) {
		this.context = context;
		cacheManager = XCCacheManager.getInstance(context);
		this.items = new ArrayList<Search>();
		handler = new Handler();
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears and refills the existing list in place and redraws everything; a null argument would
	 * throw from addAll.
	 */
	public void setItems(List<Search> items) {

		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Raw List: its elements must be Search objects, or the casts in onBindViewHolder fail later.
	 */
	public void appendItems(List items) {
		if (this.items != null) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}


	/**
	 * One extra slot is added for the footer only above nine items. For example, 10 items give a
	 * count of 11 with the footer at position 10, while 9 items give 9 and no footer.
	 */
	public int getItemCount() {

		int count = items != null ? items.size() : 0;
		if (count > 9) {
			count++;
		}
		return count;
	}

	public int getItemViewType(int location) {

		int viewType = 0;
		// location + 1 == count picks the last slot; with 12 items the count is 13 and position 12
		// is the footer.
		if (location + 1 == getItemCount()
				&& getItemCount() > 9) {
			// 底部加载更多
			return -30000;
		} else if (items != null && items.size() > 0) {
			Search item = items.get(location);

			//为视频类型的频道
			if("2".equals(item.getArticle_type())){
				viewType = 666;
			}else{
				viewType = DateUtil.parseCoverType(item.getCovertype());

			}
		} else {
			// Falls back to RecyclerView's default type 0, which onCreateViewHolder turns into a
			// plain row.
			viewType = super.getItemViewType(location);
		}

		return viewType;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder,
								 final int position) {
		// Each branch checks that items is non-empty before indexing into it; the footer branch
		// does not index items.
		if (holder instanceof NewsViewHolder && items.size() > 0) {
			Search item = items.get(position);
			NewsViewHolder viewHolder = (NewsViewHolder) holder;
			viewHolder.itemView.setTag(item);
			viewHolder.title.setText(item.getTitle());
			viewHolder.author.setText(item.getNickname());
			// createtime is parsed as epoch milliseconds; a null or non-numeric value, or any
			// failure in DateUtil, blanks the field so a recycled row does not keep an older time.
			try {
				viewHolder.createTime.setText(DateUtil.getTimeAgo(
						"yyyy-MM-dd",
						Long.parseLong(item.getCreatetime())));
			} catch (Exception e) {
				viewHolder.createTime.setText("");
			}
			viewHolder.delete.setTag(item);
			// Only the plain row wires a delete button, tagged with its item so onClick can pass
			// the Search on.
			viewHolder.delete.setOnClickListener(this);
		} else if (holder instanceof NewsImg1ViewHolder && items.size() > 0) {
			Search item = items.get(position);
			NewsImg1ViewHolder viewHolder = (NewsImg1ViewHolder) holder;
			viewHolder.itemView.setTag(item);
			viewHolder.title.setText(item.getTitle());
			viewHolder.author.setText(item.getNickname());
			try {
				viewHolder.createTime.setText(DateUtil.getTimeAgo("yyyy-MM-dd",
								Long.parseLong(item.getCreatetime())));
			} catch (Exception e) {
				viewHolder.createTime.setText("");
			}
			// Hides the image when the cover is empty or its URL contains "default_cover". The
			// bitmap is cleared as well, so a recycled view does not show a previous cover.
			if (TextUtils.isEmpty(item.getCover1())
					|| item.getCover1().indexOf("default_cover") != - 1 || item.getCover1().indexOf("default_cover1") != -1) {
				viewHolder.image.setVisibility(View.GONE);
				viewHolder.image.setImageBitmap(null);
			} else {
				viewHolder.image.setVisibility(View.VISIBLE);
				viewHolder.image.setTag(UrlUtil.getKey(item.getCover1()));
				Bitmap bitmap = cacheManager.getBitmap(item.getCover1());
				if (bitmap != null) {
					Logger.logInfo(TAG, "读取本地缓存图片成功；");
					viewHolder.image.setImageBitmap(bitmap);
				} else {
					Logger.logInfo(TAG, "读取本地缓存图片失败；");
					// On a cache miss the entry is removed from XCCacheManager and the image is
					// loaded through ImageUtils instead.
					cacheManager.removeBitmap(item.getCover1());
					ImageUtils.loadImage(context,
							viewHolder.image,
							CustomShapeView.Shape.RECTANGLE,
							item.getCover1());
				}

			}

		} else if (holder instanceof NewsImg3ViewHolder && items.size() > 0) {
			Search item = items.get(position);
			NewsImg3ViewHolder viewHolder = (NewsImg3ViewHolder) holder;
			viewHolder.itemView.setTag(item);
			viewHolder.title.setText(item.getTitle());
			viewHolder.author.setText(item.getNickname());
			try {
				viewHolder.createTime.setText(DateUtil.getTimeAgo(
						"yyyy-MM-dd",
						Long.parseLong(item.getCreatetime())));
			} catch (Exception e) {
				viewHolder.createTime.setText("");
			}
			// Tags are set for all three image views before the empty checks, so a view whose
			// cover is empty still gets a tag for that cover.
			viewHolder.image.setTag(UrlUtil.getKey(item.getCover1()));
			viewHolder.image1.setTag(UrlUtil.getKey(item.getCover2()));
			viewHolder.image2.setTag(UrlUtil.getKey(item.getCover3()));

			if (!TextUtils.isEmpty(item.getCover1())) {
				viewHolder.image.setTag(UrlUtil.getKey(item.getCover1()));
				Bitmap bitmap = cacheManager.getBitmap(item.getCover1());
				if (bitmap != null) {
					viewHolder.image.setImageBitmap(bitmap);
				} else {
					cacheManager.removeBitmap(item.getCover1());
					ImageUtils.loadImage(context,
							viewHolder.image, CustomShapeView.Shape.RECTANGLE, item.getCover1());

				}
			} else {
				// Clearing an empty slot stops a recycled row from showing an earlier item's
				// picture.
				viewHolder.image.setImageBitmap(null);
			}

			if (!TextUtils.isEmpty(item.getCover2())) {
				viewHolder.image1.setTag(UrlUtil.getKey(item.getCover2()));
				Bitmap bitmap = cacheManager.getBitmap(item.getCover2());
				if (bitmap != null) {
					viewHolder.image1.setImageBitmap(bitmap);
				} else {
					cacheManager.removeBitmap(item.getCover2());
					ImageUtils.loadImage(context,
							viewHolder.image1, CustomShapeView.Shape.RECTANGLE, item.getCover2());

				}
			} else {
				viewHolder.image1.setImageBitmap(null);
			}

			if (!TextUtils.isEmpty(item.getCover3())) {
				viewHolder.image2.setTag(UrlUtil.getKey(item.getCover3()));
				Bitmap bitmap = cacheManager.getBitmap(item.getCover3());
				if (bitmap != null) {
					viewHolder.image2.setImageBitmap(bitmap);
				} else {
					cacheManager.removeBitmap(item.getCover3());
					ImageUtils.loadImage(context,
							viewHolder.image2, CustomShapeView.Shape.RECTANGLE, item.getCover3());

				}
			} else {
				viewHolder.image2.setImageBitmap(null);
			}


		} else if (holder instanceof NewsVideoViewHolder && items.size() > 0) {
			Search item = items.get(position);
			NewsVideoViewHolder viewHolder = (NewsVideoViewHolder) holder;
			viewHolder.itemView.setTag(item);
			viewHolder.title.setText(item.getTitle());
			viewHolder.author.setText(item.getNickname());
			try {
				viewHolder.createTime.setText(DateUtil.getTimeAgo(
						"yyyy-MM-dd",
						Long.parseLong(item.getCreatetime())));
			} catch (Exception e) {
				viewHolder.createTime.setText("");
			}
			if (!TextUtils.isEmpty(item.getCover1())) {
				viewHolder.videoImage.setTag(UrlUtil.getKey(item.getCover1()));
				Bitmap bitmap = cacheManager.getBitmap(item.getCover1());
				if (bitmap != null) {
					Logger.logInfo(TAG, "读取本地缓存图片成功；");
					viewHolder.videoImage.setImageBitmap(bitmap);
				} else {
					Logger.logInfo(TAG, "读取本地缓存图片失败；");
					cacheManager.removeBitmap(item.getCover1());
					ImageUtils.loadImage(context,
							viewHolder.videoImage,
							CustomShapeView.Shape.RECTANGLE,
							item.getCover1());
				}
			} else {
				viewHolder.videoImage.setImageBitmap(null);
			}
		} else if (holder instanceof FooterViewHolder) {
			FooterViewHolder viewHolder = (FooterViewHolder) holder;
			switch (footerState) {
				case 0:
					viewHolder.loadMoreText.setText("上拉加载更多");
					break;
				case 1:
					viewHolder.loadMoreText.setText("正在加载…");
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.item_delete:
				// The delete button reports action 0 with its Search item; any other view, that is
				// a whole row, goes to onViewAction with the item from its tag.
				listener.onItemAction(0, v.getTag());
				break;
			default:
				listener.onViewAction(v, v.getTag());
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		Logger.logInfo(getClass().getSimpleName(), " viewType : " + viewType);
		if (viewType == -30000) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.item_footer, parent, false);
			holder = new FooterViewHolder(v);
		} else if (viewType == 1) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.item_news_img1, parent, false);
			holder = new NewsImg1ViewHolder(v);
			// Row clicks are routed to this adapter's onClick; the row's tag is set to its item on
			// each bind.
			holder.itemView.setOnClickListener(this);
		} else if (viewType == 2) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.item_news_img3, parent, false);
			holder = new NewsImg3ViewHolder(v);
			holder.itemView.setOnClickListener(this);
		} else if (viewType == 666) {//视频
			View v = LayoutInflater.from(context).inflate(
					R.layout.item_news_video, parent, false);
			holder = new NewsVideoViewHolder(v);
			holder.itemView.setOnClickListener(this);
		}  else {
			View v = LayoutInflater.from(context).inflate(
					R.layout.item_news_simple, parent, false);
			holder = new NewsViewHolder(v);
			holder.itemView.setOnClickListener(this);
		}
		return holder;
	}

}
