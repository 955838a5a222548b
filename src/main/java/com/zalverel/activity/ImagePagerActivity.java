/*
 * Shows a full-screen image viewer. A ViewPager shows one zoomable image per URL from the
 * launching intent, and a grid overlay lets the user jump straight to any image. A single tap
 * toggles the toolbar and button bar with slide animations, and each page change updates the
 * counter, the arrow buttons and the page zoom. URLs that start with "/" get the root URL prefixed
 * everywhere they are loaded. Sharing runs as a chain: onShareImage, then saveToGalleryAndShare
 * (which may go through the permission request), then the download-complete receiver, which opens
 * the share chooser.
 */
package com.zalverel.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.ml.MassisPost.R;
import com.zalverel.application.AppResources;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.TouchImageView;

import java.io.File;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The activity registers itself as the double-tap listener on each page's TouchImageView, which
 * routes single taps to onSingleTapConfirmed, and as the pager's page-change listener.
 */
public class ImagePagerActivity extends BaseFragmentActivity implements
		GestureDetector.OnDoubleTapListener, ViewPager.OnPageChangeListener {

	/**
	 * Request code matched in onRequestPermissionsResult to resume a pending share.
	 */
	private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_CODE = 1;
	private final int fingerState = FINGER_RELEASED;
	public static final int FINGER_DRAGGING = 2;
	private static final int FINGER_RELEASED = 0;
	public static final int FINGER_TOUCHED = 1;
	public static final int FINGER_TWOFINGERS = 3;
	public static final int FINGER_UNDEFINED = 4;
	private boolean galleryOpen = false;
	private AppBarLayout appBar;
	private Toolbar toolbar;
	private ActionBar actionBar;
	/**
	 * Intent extra keys: EXTRA_IMAGES holds a String ArrayList of URLs, and EXTRA_POSITION holds
	 * the starting index, which defaults to 0.
	 */
	public static String EXTRA_IMAGES = "IMAGES";
	public static String EXTRA_POSITION = "POSITION";
	/**
	 * Holds the current page across recreation; it overrides the intent's EXTRA_POSITION.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private GridView gallery;
	private RelativeLayout gallery_layout;
	private TextView counter;
	/**
	 * The same list feeds both adapters, the counter and the arrow bounds; entries may be relative
	 * paths starting with "/".
	 */
	private ArrayList<String> imageUrls;
	private boolean toolsShown = true;
	private boolean animating = false;
	private ViewPager pager;
	private RelativeLayout buttonBar;
	private ImageButton forward, back;
	private MaterialProgressBar progressBar;
	private float newX,newY, oldX,oldY;

	/**
	 * Keeps the URL across the permission dialog so a grant can restart the download for the same
	 * image.
	 */
	private String lastImageUrlToShare;

	/**
	 * Handles any download-complete broadcast received while registered. It looks up the finished
	 * download by id and, on success, turns the local file into a content URI and opens a share
	 * chooser. The progress bar is hidden for every broadcast received, whatever its outcome.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			progressBar.setVisibility(View.GONE);
			String action = intent.getAction();
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// Defaults to 0 when the extra is missing.
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor c = downloadManager.query(query);
				// An empty cursor means the id matched no download, so nothing is shared, but the
				// cursor is still closed below.
				if (c.moveToFirst()) {
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c
							.getInt(columnIndex)) {

						String uriString = c
								.getString(c
										.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						
						// Strip the "file://" scheme to get a plain path
						if(uriString.substring(0, 7).matches("file://"))
							uriString = uriString.substring(7);
						// FileProvider throws IllegalArgumentException if the file lies outside
						// the roots configured for this authority.
						Uri downloadUri = FileProvider.getUriForFile(context,
								"com.ml.MassisPost.fileprovider", new File(uriString));
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_STREAM, downloadUri);
						shareIntent.setType("image/*");
						Intent chooser = Intent.createChooser(shareIntent,
								getString(R.string.action_share));
						startActivity(chooser);
					}
				}
				c.close();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is live only between onResume and onPause, so a download that finishes
		// while the activity is paused opens no chooser.
		registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(downloadReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE_CODE) {

			// An empty grantResults means the dialog was cancelled. On denial nothing happens, and
			// the progress bar was already hidden before the request.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				saveToGalleryAndShare(lastImageUrlToShare);
			}
		}
	}

	Runnable hideToolsRunnable = new Runnable() {

		@Override
		public void run() {
			toolsShown = false;
			hideView(buttonBar, true, false);
		}
	};

	/**
	 * The bounds check keeps the pager on the last page; onPageSelected also disables the button
	 * there.
	 */
	public void onImageForward(View v) {
		int current = pager.getCurrentItem();
		current++;
		if (current < imageUrls.size()) {
			pager.setCurrentItem(current);
		}
	}

	public void onImageBack(View v) {
		int current = pager.getCurrentItem();
		if (current > 0) {
			current--;
			pager.setCurrentItem(current);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		appBar = findViewById(R.id.gallery_app_bar);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getWindow().setStatusBarColor(Color.BLACK);
		toolbar.setBackgroundColor(getResources().getColor(R.color.gallery_button_bar_color));
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		progressBar = findViewById(R.id.progress_image_pager);	

		Bundle bundle = getIntent().getExtras();
		imageUrls = bundle.getStringArrayList(EXTRA_IMAGES);
		int pagerPosition = bundle.getInt(EXTRA_POSITION, 0);

		// A saved position wins over the intent's starting position.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		pager = findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		// The page is set before the listener is attached, so onPageSelected is called by hand at
		// the end of onCreate to set up the counter and arrows.
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageChangeListener(this);

		gallery = findViewById(R.id.gridview);
		gallery.setAdapter(new ImageAdapter());
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				galleryOpen = false;
				// Tapping a thumbnail closes the overlay and jumps the pager to that index.
				hideView(gallery_layout, false, false);
				pager.setCurrentItem(position);
			}
		});

		buttonBar = findViewById(R.id.buttonBar);
		gallery_layout = findViewById(R.id.gallery_layout);
		gallery_layout.setVisibility(View.GONE);
		forward = findViewById(R.id.forward_button);
		back = findViewById(R.id.back_button);
		counter = findViewById(R.id.image_count);
		// This must come after counter, forward and back are looked up, because onPageSelected
		// dereferences all three.
		onPageSelected(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	public void openGallery(View v) {
		galleryOpen = true;
		showView(gallery_layout, false, false);
	}

	/**
	 * Back closes the grid overlay first if it is open; only a second back finishes the activity.
	 */
	private void onExitGallery() {
		if (galleryOpen) {
			galleryOpen = false;
			hideView(gallery_layout, false, false);
		} else {
			finish();
		}
	}

	/**
	 * With permission granted, this queues a download into the public Downloads folder, named
	 * after the last path segment: "…/img/photo.jpg" saves as "photo.jpg". The result arrives
	 * through downloadReceiver. Without permission, it hides the spinner, remembers the URL and
	 * asks for WRITE_EXTERNAL_STORAGE.
	 */
	private void saveToGalleryAndShare(String imageUrlToShare) {
		if(ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)  == PackageManager.PERMISSION_GRANTED) {
			DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrlToShare));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, imageUrlToShare.substring(imageUrlToShare.lastIndexOf('/') + 1));
			downloadManager.enqueue(request);
		} else {
			progressBar.setVisibility(View.GONE);
			lastImageUrlToShare = imageUrlToShare;
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_WRITE_EXTERNAL_STORAGE_CODE);
		}
	}

	public void onShareImage(View v) {
		// The spinner stays visible until downloadReceiver or the permission path hides it.
		progressBar.setVisibility(View.VISIBLE);	
		String imageUrl = imageUrls.get(pager.getCurrentItem());
		if (imageUrl.startsWith("/"))	imageUrl = SettingsUtils.getRootUrl() + imageUrl;
		saveToGalleryAndShare(imageUrl);
		
	}

	/**
	 * The top flag chooses top_out or top_to_bottom. The view is set to GONE only when the
	 * animation ends, so it stays visible while it slides out. The tools flag clears animating on
	 * completion.
	 */
	private void hideView(final View view, final boolean tools, boolean top) {

		Animation animation;
		if (top)
			animation = AnimationUtils.loadAnimation(this, R.anim.top_out);
		else
			animation = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
		
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				if (tools) {
					animating = false;
				}
			}
		});

		view.startAnimation(animation);
	}

	/**
	 * The view becomes VISIBLE at animation start, so the slide-in is seen; the tools flag clears
	 * animating at the end.
	 */
	private void showView(final View view, final boolean tools, boolean top) {
		Animation animation;
		if (top)
			animation = AnimationUtils.loadAnimation(this, R.anim.top_in);
		else
			animation = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);


		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (tools) {
					animating = false;
				}
			}
		});
		view.startAnimation(animation);
	}

	private void showTools() {
		toolsShown = true;
		showView(buttonBar, true, false);
		showView(appBar, true, true);
	}

	private void hideTools() {
		toolsShown = false;
		hideView(buttonBar, true, false);
		hideView(appBar, true, true);
	}

	/**
	 * Sets animating, then toggles both bars based on toolsShown. It returns false, so the tap is
	 * not reported as consumed.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		animating = true;
		if (toolsShown) {
			hideTools();
		} else {
			showTools();
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * Each page is inflated fresh and removed in destroyItem, with no recycling. saveState returns
	 * null and restoreState ignores its input, so the pager keeps no adapter state of its own.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private final LayoutInflater inflater;
		private final ArrayList<String> images;

		ImagePagerAdapter(ArrayList<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					container, false);
			TouchImageView imageView = imageLayout
					.findViewById(R.id.image);
			// Each page reports taps back to the activity, which drives the tool toggling.
			imageView.setOnDoubleTapListener(ImagePagerActivity.this);
			String imageUrl = imageUrls.get(position);
			if (imageUrl.startsWith("/"))	imageUrl = SettingsUtils.getRootUrl() + imageUrl;
			// Glide loads the image as a bitmap and caches both source and resized data on disk.
			Glide.with(ImagePagerActivity.this).load(imageUrl).asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
			// Pages are added at child index 0, so onPageSelected finds a page by its position tag.
			imageLayout.setTag(position);
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity is plain
			// equality.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Example with 5 images at position 4: back is enabled with alpha 255; 4+1<5 is false, so
	 * forward is disabled with alpha 64; the counter reads "5 of 5", using the R.string.of text.
	 */
	@Override
	public void onPageSelected(int position) {

		if(position == 0) back.setEnabled(false);
		else back.setEnabled(true);
		back.setImageAlpha(back.isEnabled() ? 255 : 64);

		if(position+1 < imageUrls.size()) forward.setEnabled(true);
		else forward.setEnabled(false);
		forward.setImageAlpha(forward.isEnabled() ? 255 : 64);

		if(position<0) position = 0;
		counter.setText((position + 1) + " " + AppResources.getString(R.string.of) + " " + imageUrls.size());
		// The Integer tag set in instantiateItem is matched by equals. The page may not be built
		// yet (for example during onCreate), hence the null checks.
		View v = pager.findViewWithTag(position);
		if(v!=null) {
			TouchImageView iv = v.findViewById(R.id.image);
			if (iv != null) {
				// Resets the newly selected page's zoom so it always opens unzoomed.
				iv.resetZoom();
			}
		}

	}

	@Override
	public void onBackPressed() {
		onExitGallery();
	}

	/**
	 * The toolbar up arrow finishes right away, even when the grid overlay is open, unlike the
	 * back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Supplies thumbnails for the grid overlay from imageUrls. getItem returns null, and clicks
	 * are handled by position in onCreate.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A fresh cell is inflated and its ImageView is cached in a ViewHolder tag; recycled
			// cells reuse the holder and only swap the image.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				holder.imageView = convertView
						.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String imageUrl = imageUrls.get(position);
			if (imageUrl.startsWith("/"))	imageUrl = SettingsUtils.getRootUrl() + imageUrl;
			Glide.with(ImagePagerActivity.this).load(imageUrl).asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.imageView);

			return convertView;
		}
	}

	static class ViewHolder {
		ImageView imageView;
	}
}
