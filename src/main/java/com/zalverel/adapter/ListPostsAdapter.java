/*
 * Shows a list of post items in a RecyclerView, as compact or extended rows depending on the list
 * format setting. The constructor reads the display settings once, and configDual decides whether
 * the layout works in two columns. onCreateViewHolder inflates one of two row layouts and wraps it
 * in ViewHolder. onBindViewHolder then works out an image width from the screen width, loads the
 * item image through Glide, and shows or hides the date, comment count, custom field and excerpt
 * views. The imageWidth field is shared state: every bind overwrites it, and so can the layout
 * listener of an extended row.
 */
package com.zalverel.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ml.MassisPost.R;
import com.zalverel.application.AppResources;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.Config;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListFormat;
import com.zalverel.models.Post;
import com.zalverel.models.PostListItem;
import com.zalverel.models.WordpressDate;
import com.zalverel.tools.CropTransformation;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

import java.util.List;

public class ListPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final     Context           mContext;
	private final     RequestManager    mGlide;
	/**
	 * Kept by reference, so the adapter sees later changes to the caller's list; getItemCount and
	 * binding both read it directly.
	 */
	private final     List<PostListItem> items;
	private final boolean showDates;
	private final boolean showCustom;
	private final boolean showExcerpt;
	private final boolean showExtended;
	/**
	 * Set only by configDual, which the constructor calls.
	 */
	private boolean isDual;
	/**
	 * Pixel width for extended images. Every bind recomputes it from the display, and an extended
	 * row's first sized layout can also set it.
	 */
	private       int               imageWidth;
	private final boolean           originalSize;
	private final boolean           cropFromTheTop;
	/**
	 * Chosen once from originalSize and applied to every Glide load.
	 */
	private final DiskCacheStrategy strategy;
	
	private static final String DATETIME = "datetime";
	
	/**
	 * A true is_dual resource wins outright; otherwise two columns apply only in landscape with
	 * the extended format. For example, is_dual false, landscape true and compact format gives a
	 * single column.
	 */
	private void configDual() {
		isDual = AppResources.getBoolean(R.bool.is_dual);
		boolean isLandscape = AppResources.getBoolean(R.bool.is_landscape);
		
		if (!isDual) {
			isDual = isLandscape && showExtended;
		}
	}
	
	/**
	 * Settings are read once here, so changing PostSettings later has no effect on an existing
	 * adapter. configDual must run last because it reads showExtended.
	 */
	public ListPostsAdapter(Context context, List<PostListItem> dataset, RequestManager glide) {
		items = dataset;
		mContext = context;
		mGlide = glide;
		showDates = PostSettings.instance().datesShow;
		showCustom = PostSettings.instance().showCustomField;
		showExcerpt = PostSettings.instance().showExcerpt;
		showExtended = PostSettings.instance().format == ListFormat.EXTENDED;
		originalSize = PostSettings.instance().originalImageSize;
		cropFromTheTop = AppResources.getBoolean(R.bool.AlignCompactImageTop);
		// With original-size images only the source data is cached; otherwise Glide caches both
		// the source and the transformed result.
		strategy = originalSize ? DiskCacheStrategy.SOURCE : DiskCacheStrategy.ALL;
		configDual();
	}
	
	/**
	 * Lookups that find nothing leave the field null; binding null-checks excerpt and mCustom1 for
	 * layouts that lack those ids.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView     mImageArt;
		TextView      mTitle, excerpt;
		TextView      mCustom1, mDate;
		TextView      mCommentsText;
		ImageView     mCommentsImage;
		ViewGroup mCommentsAndDateLine;
		private final View        mContainer;
		
		ViewHolder(View v, boolean forceRtl) {
			super(v);
			
			mContainer = v.findViewById(R.id.article_list_item_compact_container);
			mImageArt = v.findViewById(R.id.img_art);
			mTitle = v.findViewById(R.id.txt_title_art);
			excerpt = v.findViewById(R.id.txt_excerpt);
			mCustom1 = v.findViewById(R.id.txt_custom1);
			mDate = v.findViewById(R.id.txt_date_art);
			mCommentsText = v.findViewById(R.id.text_comments);
			mCommentsImage = v.findViewById(R.id.image_comments);
			mCommentsAndDateLine = v.findViewById(R.id.comments);
			// The row holding comments and date may use either of two ids depending on the layout;
			// the first one found is used.
			if (mCommentsAndDateLine == null) {
				mCommentsAndDateLine = v.findViewById(R.id.commentsLine);
			}
			
			// Forces right-to-left text direction on the whole row when the app config asks for
			// RTL.
			if (forceRtl) {
				v.setTextDirection(View.TEXT_DIRECTION_RTL);
			}
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		final View        itemView;
		if (!showExtended)
			itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.article_list_item_compact, parent, false);
		else {
			final View extendedView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.article_list_item_extended, parent, false);
			
			// Waits for the first layout in which the row has a non-zero width and the parent
			// width differs from imageWidth. It then sets imageWidth to the row width minus 20 dp
			// and unregisters itself, so it does not run on later layouts.
			extendedView.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@Override
						public void onGlobalLayout() {
							if (extendedView.getWidth() > 0 && parent.getWidth() != imageWidth) {
								imageWidth = extendedView.getWidth() -
								             Utils.dpToPx(mContext, 20.0F);
								extendedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						}
					});
			itemView = extendedView;
		}
		return new ViewHolder(itemView, Config.instance().rtlEnabled);
	}
	
	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		// This cast holds because onCreateViewHolder only ever creates this ViewHolder type.
		final ViewHolder holder = (ViewHolder) viewHolder;
		
		// Moves the ripple hotspot to the touch point and tracks the pressed state
		holder.itemView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// Adds the view's left and top offsets to the event coordinates, which are
				// relative to the view, to place the hotspot.
				final float x = motionEvent.getX() + v.getLeft();
				final float y = motionEvent.getY() + v.getTop();
				
				holder.itemView.drawableHotspotChanged(x, y);
				switch (motionEvent.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						holder.itemView.setPressed(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						holder.itemView.setPressed(false);
						break;
					default:
						break;
				}
				// Returning false leaves the event unconsumed, so normal click handling on the row
				// still runs.
				return false;
			}
			
		});
		// Requires mContext to be an Activity; any other Context makes this cast throw
		// ClassCastException.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Example: with a 1080 px wide display and dpToPx returning 60 for 20 dp, this gives 1020,
		// which halves to 510 in two-column mode.
		imageWidth =
				displaymetrics.widthPixels - Utils.dpToPx(mContext, 20.0F);
		if (isDual)
			imageWidth /= 2;
		// A position past the end of the list falls back to the first item.
		int posItem = position < items.size() ? position : 0;
		final PostListItem item = items.get(posItem);
		holder.mTitle.setText(item.title);
		
		if (!showExtended) {
			// Compact cards get the full card height plus 15 dp in two-column mode, and the
			// half-height dimension otherwise.
			if (isDual) {
				holder.mContainer.setMinimumHeight(
						(int) AppResources.getDimension(R.dimen.compact_card_height) +
						Utils.dpToPx(mContext, 15.0F));
			} else {
				holder.mContainer.setMinimumHeight(
						(int) AppResources.getDimension(R.dimen.compact_card_height_half)
				);
			}
		}
		if (!TextUtils.isEmpty(item.image_url)) {
			holder.mImageArt.setVisibility(View.VISIBLE);
			
			Utils.isTablet(mContext);
			
			// A site-relative path is made absolute with the root URL. The item itself is changed,
			// so later binds of the same item skip this step.
			if (item.image_url.startsWith("/")) {
				item.image_url = SettingsUtils.getRootUrl() + item.image_url;
			}
			
			// The extended sizing is used only once imageWidth is positive. Missing image
			// dimensions are filled in on the item: the width from imageWidth and the height from
			// the header height resource.
			if (showExtended && imageWidth > 0) {
				if (item.image_width == 0) {
					item.image_width = imageWidth;
				}
				if (item.image_height == 0) {
					item.image_height = AppResources.getInteger(R.integer.header_img_height);
				}
				// Original-size images are loaded without cropping, and the view keeps the layout
				// params from the XML.
				if (originalSize) {
					mGlide.load(item.image_url).dontAnimate()
					      .diskCacheStrategy(strategy)
					      .into(holder.mImageArt);
				} else {
					mGlide.load(item.image_url).dontAnimate()
					      .diskCacheStrategy(strategy)
					      .centerCrop()
					      .into(holder.mImageArt);
					// The height comes from an integer resource, so it is used as a raw pixel
					// count with no dp conversion.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
							(imageWidth, AppResources.getInteger(R.integer.imageStandardHeightPhone));
					
					holder.mImageArt.setLayoutParams(param);
				}
			} else {
				// Compact rows, and extended rows with no positive imageWidth, crop the image to
				// the compact card image size. The crop is anchored at the top or the center
				// according to AlignCompactImageTop.
				int cropWidth = mContext.getResources()
						.getDimensionPixelSize(R.dimen.compact_card_image_width);
				int cropHeight = mContext.getResources()
						.getDimensionPixelSize(R.dimen.compact_card_height);
				CropTransformation.CropType cropType =
						cropFromTheTop ? CropTransformation.CropType.TOP :
								CropTransformation.CropType.CENTER;
				
				mGlide.load(item.image_url)
				      .dontAnimate()
				      .diskCacheStrategy(strategy)
				      .bitmapTransform(new CropTransformation(mContext, cropWidth, cropHeight, cropType))
				      .into(holder.mImageArt);
			}
		} else {
			holder.mImageArt.setVisibility(View.GONE);
			// Clears any image left over from an earlier item that used this recycled holder.
			holder.mImageArt.setImageDrawable(null);
		}
		
		if (!showDates || item.date == null) {
			holder.mDate.setVisibility(View.GONE);
		} else {
			holder.mDate.setVisibility(View.VISIBLE);
			// A date type of "datetime" formats the date with WordpressDate.parse; any other value
			// uses Post.setDateString.
			if (Config.instance().dateType.equals(DATETIME)) {
				holder.mDate.setText(WordpressDate.parse(item.date));
			} else {
				holder.mDate.setText(Post.setDateString(item.date));
			}
		}
		int commentsCount = item.comments_count;
		// The count is shown only when it is positive and the comments setting allows it; zero or
		// a negative count hides both the icon and the text.
		if (commentsCount > 0 && CommentsSettings.instance().countShow) {
			holder.mCommentsText.setText(Integer.toString(commentsCount));
			holder.mCommentsImage.setVisibility(View.VISIBLE);
			holder.mCommentsText.setVisibility(View.VISIBLE);
		} else {
			holder.mCommentsImage.setVisibility(View.GONE);
			holder.mCommentsText.setVisibility(View.GONE);
		}
		// With dates enabled the line stays visible even for an item with no date, whose date view
		// was hidden above.
		if (showDates ||
		    (commentsCount > 0 && CommentsSettings.instance().countShow)) {
			holder.mCommentsAndDateLine.setVisibility(View.VISIBLE);
		} else {
			holder.mCommentsAndDateLine.setVisibility(View.GONE);
		}
		// Hidden when the value is null or empty or the setting is off. The null checks on the view
		// cover layouts that lack R.id.txt_custom1.
		if (item.custom1 == null || !showCustom || TextUtils.isEmpty(item.custom1)) {
			if (holder.mCustom1 != null) {
				holder.mCustom1.setVisibility(View.GONE);
			}
		} else if (holder.mCustom1 != null) {
			holder.mCustom1.setVisibility(View.VISIBLE);
			holder.mCustom1.setText(item.custom1);
		}
		
		// The excerpt shows only when the setting is on, the text is non-empty and the layout has
		// the view; otherwise it is hidden if the view exists.
		if (showExcerpt && !TextUtils.isEmpty(item.excerpt) && holder.excerpt != null) {
			holder.excerpt.setText(item.excerpt);
			holder.excerpt.setVisibility(View.VISIBLE);
		} else if (holder.excerpt != null) {
			holder.excerpt.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getItemCount() {
		// Counts the shared list directly, so the count tracks any changes made to it by the
		// caller.
		return items.size();
	}
}
