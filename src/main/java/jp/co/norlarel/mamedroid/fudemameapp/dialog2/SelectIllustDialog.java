/*
 * Shows a paged grid of illustrations for one content group and year, nine per page, and reports
 * the tapped one to the editor listener. onCreateView picks a portrait or landscape layout, wires
 * the back and next arrows, then starts a ContentRepository load; when the list arrives it becomes
 * both the outer items and the IllustPagerAdapter's pages. The arrows, the pager's page-change
 * callback and the adapter's slot clicks all share currentPage, which maps a slot to an item
 * index. In premium mode every slot shows a lock and a tap asks whether to open the purchase page
 * instead of selecting.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.view.ImageLoaderView;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.ContentItem;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.WebPageFragment;
import jp.co.norlarel.mamedroid.fudemameapp.api.ContentRepository;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorListener;

public class SelectIllustDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Argument keys written by newInstance; onCreate reads param1 as the group id to load and
	 * param3 as the premium flag.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String ARG_PARAM3 = "param3";

	private String groupId;

	private EditorListener listener = null;
	private TextView pageLabel = null;
	private ViewPager viewPager = null;
	/**
	 * Null until the load delivers a list; the adapter holds the same list, so both index the same
	 * items.
	 */
	private List<ContentItem> items = null;
	/**
	 * Zero-based page shown in the pager, kept in step by the arrows and onPageSelected; the
	 * adapter's onClick multiplies it by nine to find a slot's item.
	 */
	private int currentPage = 0;
	private boolean premium = false;
	ContentRepository loader = null;
	/**
	 * Used only if setYear is not called before onCreateView; sent to the loader and with each
	 * selection.
	 */
	private int year = 2018;

	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			releaseViews();
		}
	}

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		if (viewId == R.id.imageview_dialog_select_illust_back) {
			// Stays at zero on the first page, so the back arrow then does nothing.
			if (currentPage > 0) {
				currentPage--;
				viewPager.setCurrentItem(currentPage);
			}

		} else if (viewId == R.id.imageview_dialog_select_illust_next) {
			// The last page is (items.size() - 1) / 9. items is null until the load finishes,
			// so the arrow does nothing before then.
			if (items != null && currentPage < (items.size() - 1) / 9) {
				currentPage++;
				viewPager.setCurrentItem(currentPage);
			}
		}
	}

	public SelectIllustDialog() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments groupId stays null and premium false.
		if (getArguments() != null) {
			groupId = getArguments().getString(ARG_PARAM1);
			premium = getArguments().getBoolean(ARG_PARAM3);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(true);
			/* タイトル非表示 */
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		View dialogView;
		// The lookups below use the same ids for either layout, so both layouts need every one of
		// them.
		if (this.getActivity().getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT) {
			dialogView = inflater.inflate(R.layout.dialog_select_illust, container, false);
		} else {
			dialogView = inflater.inflate(R.layout.dialog_select_illust_land, container, false);
		}
		final ImageView backButton = (ImageView) dialogView.findViewById(R.id.imageview_dialog_select_illust_back);
		backButton.setOnClickListener(this);
		final ImageView nextButton = (ImageView) dialogView.findViewById(R.id.imageview_dialog_select_illust_next);
		nextButton.setOnClickListener(this);

		this.pageLabel = (TextView) dialogView.findViewById(R.id.textview_dialog_select_illust_page);
		this.viewPager = (ViewPager) dialogView.findViewById(R.id.viewpager_dialog_select_illust);
		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				currentPage = i;
				// The page count as the adapter's: 18 items read "x/2", 10 items "x/2".
				String pageText = (currentPage + 1) + "/" + ((items.size() + 8) / 9);
				pageLabel.setText(pageText);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		// Read before any adapter is set, when the pager is still at its first item.
		this.currentPage = this.viewPager.getCurrentItem();

		// The listener and year are set before loadContentList so that the request uses the year
		// and its result reaches the callback.
		this.loader = new ContentRepository(this.getContext());
		this.loader.setContentsListener(new ContentRepository.ContentsListener() {
			@Override
			public void onContentsLoaded(ArrayList<ContentItem> entities) {
				// A null result leaves the pager empty and items null, so the next arrow does
				// nothing.
				if (entities != null) {
					IllustPagerAdapter adapter = new IllustPagerAdapter(getContext(), entities, premium);
					viewPager.setAdapter(adapter);
					items = entities;
					// Rounds up to whole pages, for example 19 items give (19 + 8) / 9 = 3 and the
					// label "1/3".
					String pageText = "1/" + ((entities.size() + 8) / 9);
					pageLabel.setText(pageText);
				}
			}
		});
		this.loader.setYear(this.year);
		this.loader.loadContentList(this.groupId);

		return dialogView;

	}

	/**
	 * Asks whether to open the purchase page; yes replaces the activity's content view with a
	 * WebPageFragment on the back stack and dismisses this dialog, no only closes the alert.
	 */
	private void showPurchaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setMessage("有料コンテンツ\n購入ページを表示しますか？");
		builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				FragmentManager manager = getActivity().getSupportFragmentManager();
				manager.beginTransaction()
						.replace(android.R.id.content, WebPageFragment.newInstance("https://cloud.example/app/android/2022/premium/index.html"))
						.addToBackStack(null)
						.commit();
				dismiss();
			}
		});
		builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Drops references to views, listener, list and loader; called from finalize.
	 */
	protected void releaseViews() {
		this.listener = null;
		this.pageLabel = null;
		this.viewPager = null;
		this.items = null;
		this.loader = null;
	}

	/**
	 * Inner class, so it reads the outer currentPage, listener and year and calls the outer
	 * dismiss and showPurchaseDialog.
	 */
	class IllustPagerAdapter extends PagerAdapter implements View.OnClickListener {

		private Context context;
		private List<ContentItem> items;
		private int pageCount = 0;
		private final boolean premium;


		public IllustPagerAdapter(Context context, List<ContentItem> items, boolean premium) {
			this.context = context;
			this.items = items;
			this.premium = premium;
			// A null list leaves zero pages; otherwise a partial page counts as one, as 20 items
			// give 20 / 9 + 1 = 3 pages while 18 give exactly 2.
			if (this.items != null) {
				if (items.size() % 9 == 0) {
					this.pageCount = items.size() / 9;
				} else {
					this.pageCount = items.size() / 9 + 1;
				}
			}
		}

		protected void releaseReferences() {
			this.context = null;
			this.items = null;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			// Removes the view that instantiateItem returned; isViewFromObject compares by
			// identity because that view is itself the page key.
			collection.removeView((LinearLayout) view);

		}

		@Override
		protected void finalize() throws Throwable {
			try {
				super.finalize();
			} finally {
				this.releaseReferences();
			}
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int resId = R.layout.page_illust_select_dialog;

			View layout = inflater.inflate(resId, collection, false);
			collection.addView(layout, 0);

			this.bindPage(layout, this.premium, position);

			return layout;
		}

		@Override
		public void onClick(View view) {
			// In premium mode any slot only raises the purchase prompt; nothing is selected and
			// this dialog stays open unless the user accepts.
			if (this.premium) {
				showPurchaseDialog();
				return;
			}
			// Uses the outer currentPage, not the page the tapped view belongs to; on the second
			// page (currentPage 1) slot 4 maps to 9 + 3 = 12.
			int index = currentPage * 9;

			int viewId = view.getId();
			if (viewId == R.id.layout_page_select_illust_1) {
				selectItem(index);
			} else if (viewId == R.id.layout_page_select_illust_2) {
				selectItem(index + 1);
			} else if (viewId == R.id.layout_page_select_illust_3) {
				selectItem(index + 2);
			} else if (viewId == R.id.layout_page_select_illust_4) {
				selectItem(index + 3);
			} else if (viewId == R.id.layout_page_select_illust_5) {
				selectItem(index + 4);
			} else if (viewId == R.id.layout_page_select_illust_6) {
				selectItem(index + 5);
			} else if (viewId == R.id.layout_page_select_illust_7) {
				selectItem(index + 6);
			} else if (viewId == R.id.layout_page_select_illust_8) {
				selectItem(index + 7);
			} else if (viewId == R.id.layout_page_select_illust_9) {
				selectItem(index + 8);
			}

			// Closes after any slot tap outside premium mode, whether or not a listener received
			// the item.
			dismiss();
		}

		/**
		 * Loads one slot's image, or, when index is past the end of the list, hides the slot and
		 * removes its click listener so onClick cannot call selectItem out of range; with 10
		 * items, page 1 keeps slot 1 (index 9) and hides slots 2 to 9.
		 */
		private void bindSlot(View parent, int index, int layoutId, int imageViewId, int progressBarId, int lockImageId) {

			ImageView imageView = parent.findViewById(imageViewId);
			ProgressBar progressBar = parent.findViewById(progressBarId);
			ImageView lockImage = parent.findViewById(lockImageId);

			if (index > items.size() - 1) {
				parent.findViewById(layoutId).setOnClickListener(null);
				imageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				lockImage.setVisibility(View.GONE);
				return;
			}
			// Only the image view and progress bar go to the loader; the lock keeps the visibility
			// bindPage gave it.
			ImageLoaderView loaderView = new ImageLoaderView();
			loaderView.imageView = imageView;
			loaderView.progressBar = progressBar;
			loaderView.loadImage(context, items.get(index));
		}

		/**
		 * Order matters: listeners and lock visibility are first set on all nine slots, then
		 * bindSlot clears both for slots past the end of the list. Slot n on page p shows item p *
		 * 9 + n - 1.
		 */
		private void bindPage(View parent, Boolean premium, int page) {
			parent.findViewById(R.id.layout_page_select_illust_1).setOnClickListener(this);
			parent.findViewById(R.id.layout_page_select_illust_2).setOnClickListener(this);
			parent.findViewById(R.id.layout_page_select_illust_3).setOnClickListener(this);
			parent.findViewById(R.id.layout_page_select_illust_4).setOnClickListener(this);
			parent.findViewById(R.id.layout_page_select_illust_5).setOnClickListener(this);
			parent.findViewById(R.id.layout_page_select_illust_6).setOnClickListener(this);
			parent.findViewById(R.id.layout_page_select_illust_7).setOnClickListener(this);
			parent.findViewById(R.id.layout_page_select_illust_8).setOnClickListener(this);
			parent.findViewById(R.id.layout_page_select_illust_9).setOnClickListener(this);

			parent.findViewById(R.id.imageview_page_select_illust_lock_1).setVisibility((premium) ? View.VISIBLE : View.GONE);
			parent.findViewById(R.id.imageview_page_select_illust_lock_2).setVisibility((premium) ? View.VISIBLE : View.GONE);
			parent.findViewById(R.id.imageview_page_select_illust_lock_3).setVisibility((premium) ? View.VISIBLE : View.GONE);
			parent.findViewById(R.id.imageview_page_select_illust_lock_4).setVisibility((premium) ? View.VISIBLE : View.GONE);
			parent.findViewById(R.id.imageview_page_select_illust_lock_5).setVisibility((premium) ? View.VISIBLE : View.GONE);
			parent.findViewById(R.id.imageview_page_select_illust_lock_6).setVisibility((premium) ? View.VISIBLE : View.GONE);
			parent.findViewById(R.id.imageview_page_select_illust_lock_7).setVisibility((premium) ? View.VISIBLE : View.GONE);
			parent.findViewById(R.id.imageview_page_select_illust_lock_8).setVisibility((premium) ? View.VISIBLE : View.GONE);
			parent.findViewById(R.id.imageview_page_select_illust_lock_9).setVisibility((premium) ? View.VISIBLE : View.GONE);

			int index = page * 9;

			this.bindSlot(parent, index, R.id.layout_page_select_illust_1, R.id.imageview_page_select_illust_1, R.id.progressbar_page_select_illust_1, R.id.imageview_page_select_illust_lock_1);
			this.bindSlot(parent, index + 1, R.id.layout_page_select_illust_2, R.id.imageview_page_select_illust_2, R.id.progressbar_page_select_illust_2, R.id.imageview_page_select_illust_lock_2);
			this.bindSlot(parent, index + 2, R.id.layout_page_select_illust_3, R.id.imageview_page_select_illust_3, R.id.progressbar_page_select_illust_3, R.id.imageview_page_select_illust_lock_3);
			this.bindSlot(parent, index + 3, R.id.layout_page_select_illust_4, R.id.imageview_page_select_illust_4, R.id.progressbar_page_select_illust_4, R.id.imageview_page_select_illust_lock_4);
			this.bindSlot(parent, index + 4, R.id.layout_page_select_illust_5, R.id.imageview_page_select_illust_5, R.id.progressbar_page_select_illust_5, R.id.imageview_page_select_illust_lock_5);
			this.bindSlot(parent, index + 5, R.id.layout_page_select_illust_6, R.id.imageview_page_select_illust_6, R.id.progressbar_page_select_illust_6, R.id.imageview_page_select_illust_lock_6);
			this.bindSlot(parent, index + 6, R.id.layout_page_select_illust_7, R.id.imageview_page_select_illust_7, R.id.progressbar_page_select_illust_7, R.id.imageview_page_select_illust_lock_7);
			this.bindSlot(parent, index + 7, R.id.layout_page_select_illust_8, R.id.imageview_page_select_illust_8, R.id.progressbar_page_select_illust_8, R.id.imageview_page_select_illust_lock_8);
			this.bindSlot(parent, index + 8, R.id.layout_page_select_illust_9, R.id.imageview_page_select_illust_9, R.id.progressbar_page_select_illust_9, R.id.imageview_page_select_illust_lock_9);

		}

		/**
		 * Sends the item's content id and image path with the outer year; without a listener the
		 * tap has no effect beyond dismissing.
		 */
		private void selectItem(int index) {
			ContentItem item = items.get(index);
			if (listener != null) {
				listener.onTextEntered(item.getContentId(), item.getImagePath(), year);
			}

		}

	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Arguments go into the fragment's bundle so they are read again in onCreate; year and
	 * listener are not in the bundle and must be set through their setters.
	 */
	public static SelectIllustDialog newInstance(String param1, String param2, boolean premium) {
		SelectIllustDialog fragment = new SelectIllustDialog();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		args.putBoolean(ARG_PARAM3, premium);
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(EditorListener listener) {
		this.listener = listener;
	}
}
