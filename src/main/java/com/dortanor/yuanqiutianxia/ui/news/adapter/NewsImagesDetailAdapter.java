/*
 * Pages through a list of news images, one page per NewsImage, each showing the photo and a
 * caption of the form "position/total  introduction". instantiateItem takes a holder from
 * recycledHolders or inflates a new one, binds it and adds its view to the container. destroyItem
 * detaches the view and puts the holder back on that list, so page views are reused as the pager
 * scrolls. setImages must supply the list before the pager asks for items, and it does not notify
 * the pager itself.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.news.entity.NewsImage;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsImagesDetailAdapter extends PagerAdapter {

    private Context context;
    private SpannableString caption;

    /**
     * Holds a page's root view and its two child views; the holder itself is the key object the
     * pager tracks for each page.
     */
    static class ImagePagerHolder {

        public View view;
        public ImageView image;
        public TextView content;

        public ImagePagerHolder(View view) {
            this.view = view;
            this.image = (ImageView) view.findViewById(R.id.iv_news_image);
            this.content = (TextView) view.findViewById(R.id.tv_news_image_content);
        }
    }

    private List<NewsImage> images;

    private Handler handler = null;

    private List<ImagePagerHolder> recycledHolders = new ArrayList<>();

    public NewsImagesDetailAdapter(Context context) {
        this.context = context;
        handler = new Handler();
    }

    public void setImages(List<NewsImage> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their holder, so a view belongs to a page only when it is that
        // holder's root view.
        return view == ((ImagePagerHolder) object).view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImagePagerHolder holder;
        // Reuse the first spare holder and take it off the list, so one view is never handed out
        // for two pages at once.
        if (recycledHolders.size() > 0) {
            holder = recycledHolders.get(0);
            recycledHolders.remove(0);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_images_pager, null);
            holder = new ImagePagerHolder(view);
        }
        NewsImage newImg = images.get(position);
        // A reused holder still carries the previous photo's key, so the tag is replaced before
        // the new load starts.
        holder.image.setTag(UrlUtil.getKey(newImg.getPhoto()));
        ImageUtils.loadImage(context, holder.image, CustomShapeView.Shape.RECTANGLE, newImg.getPhoto());
        String tempIntro = newImg.getIntroduction();
        String number = (position + 1) + "/";
        String count = getCount() + "";

        if (TextUtils.isEmpty(tempIntro)) {
            caption = new SpannableString(number + count + "  ");
        } else {
            caption = new SpannableString(number + count + "  " + newImg.getIntroduction());
        }
        // Sizes the total and one following space at 12dp: for position 2 of 10, number is "3/"
        // and count is "10", so the span runs from index 2 to 5 and covers "10" plus the first
        // space of "3/10  ".
        caption.setSpan(new AbsoluteSizeSpan(12, true), number.length(), (number + count).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.content.setText(caption);
        // MATCH_PARENT fills the index argument here; as -1 it appends the page after the
        // container's existing children.
        container.addView(holder.view, ViewGroup.LayoutParams.MATCH_PARENT, null);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImagePagerHolder holder = (ImagePagerHolder) object;
        container.removeView(holder.view);
        // Returned holders are picked up again by the next instantiateItem call.
        recycledHolders.add(holder);
        container.removeView(holder.view);
    }
}
