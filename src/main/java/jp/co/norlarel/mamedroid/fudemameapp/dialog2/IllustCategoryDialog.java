/*
 * Shows a borderless, title-less dialog listing illustration content categories by year and hands
 * a tapped category on to a CategoryDialog. onCreateView builds the rows: the 2022 row always,
 * plus 2021, 2020 and 2019 rows unless EditorUtils reports a premium build. onItemClick reads the
 * tapped row's description as the purchase key, opens a CategoryDialog with that key and the
 * listener given through setListener, then dismisses this dialog. A text stored by setCategory is
 * shown as an alert the next time the dialog starts.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.CategoryItem;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorListener;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

public class IllustCategoryDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * Passed unchanged to each CategoryDialog this dialog opens; stays null unless setListener is
	 * called first.
	 */
	private EditorListener listener;
	private ListView listView;
	/**
	 * Pending alert text; empty means none, and onStart clears it after showing it once.
	 */
	private String category = "";

	public IllustCategoryDialog()
	{
		this.listener = null;
		this.listView = null;
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			super.finalize();
		}
		finally
		{
			this.releaseViews();
		}
	}

	public void setListener(EditorListener listener)
	{
		this.listener = listener;
	}

	protected void releaseViews()
	{
		this.listener = null;
		this.listView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		/*
			背景透過の設定
		 */
		if (getDialog() != null)
		{
			getDialog().setCanceledOnTouchOutside(true);
			/* タイトル非表示 */
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		View dialogView = inflater.inflate(R.layout.dialog_select_illust_category, container, false);

		this.listView = (ListView) dialogView.findViewById(R.id.listview_illust_category);
		this.listView.setOnItemClickListener(this);
		// Rows keep this order, newest first, and each row's description is what onItemClick later
		// uses as the purchase key.
		ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
		CategoryItem item = new CategoryItem();
		item.setName("c_id_year");
		item.setTitle("2022(寅年)コンテンツ");
		item.setDescription("IS_PURCHASED_Contents_2022");
		items.add(item);

		if (!EditorUtils.isPremiumBuild(this.getContext())) {
			item = new CategoryItem();
			item.setName("c_id_year");
			item.setTitle("2021(丑年)コンテンツ");
			item.setDescription("IS_PURCHASED_Contents_2021");
			items.add(item);

			item = new CategoryItem();
			item.setName("c_id_year");
			item.setTitle("2020(子年)コンテンツ");
			item.setDescription("IS_PURCHASED_Contents_2020");
			items.add(item);

			item = new CategoryItem();
			item.setName("c_id_year");
			item.setTitle("2019(亥年)コンテンツ");
			item.setDescription("IS_PURCHASED_Contents_2019");
			items.add(item);
		}

		CategoryAdapter adapter = new CategoryAdapter(this.getContext(), items);
		this.listView.setAdapter(adapter);
		return dialogView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		ListView listView = (ListView) adapterView;
		/* The last row does not open a category */
		if (i != listView.getCount() - 1) {
			CategoryItem item = (CategoryItem) listView.getItemAtPosition(i);
			String key = item.getDescription();

			CategoryDialog dialog = new CategoryDialog();
			dialog.setPenHandler(this.listener);
			dialog.setPurchaseKey(key);
			dialog.show(this.getFragmentManager(), "");
		}
		// Runs for every tap; in a premium build the list has one row, which is also the last, so
		// tapping it only closes the dialog.
		this.dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!this.category.isEmpty()) {
			EditorUtils.showAlert(this.getContext(), this.category);
			this.category = "";
		}
	}



	public void setCategory(String category) {
		this.category = category;
	}
}
