/*
 * Shows a list of notices and opens one when it is tapped. PushListLoader fetches the items while
 * a progress spinner is shown, and the loaded items fill the list through InformationAdapter.
 * Tapping an item with a non-empty url replaces the activity's content area with an
 * InformationDetailFragment. The change is pushed on the back stack, so Back returns to the list.
 * The loader holds a context, so it is cancelled and dropped on detach and in releaseViews.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.api.PushListLoader;

/**
 * お知らせ一覧のフラグメント
 */
public class InformationListFragment extends Fragment {
	/**
	 * リストビュー
	 */
	private ListView listView = null;
	/**
	 * プログレスバー
	 */
	private FrameLayout progressContainer = null;
	/**
	 * リスト読込オブジェクト
	 */
	private PushListLoader loader = null;

	/**
	 * フラグメント新規作成
	 * @return 作成したフラグメント
	 */
	public static InformationListFragment newInstance() {
		InformationListFragment fragment = new InformationListFragment();

		return fragment;
	}

	/**
	 * コンストラクタ
	 */
	public InformationListFragment() {
		// Required empty public constructor
	}

	/**
	 * ファイナライザ
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			// 参照を解放する。
			releaseViews();
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_information_list, container, false);
		if (view != null){
			// リストビュー表示
			this.listView = view.findViewById(R.id.listview_informationlist_items);
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView lv = (ListView) parent;
					// The cast holds only while InformationAdapter, which holds InformationItem
					// objects, backs this list.
					InformationItem item = (InformationItem)lv.getItemAtPosition(position);
					// A notice without a link has no page to open.
					if (item.url.isEmpty()) return;

					// android.R.id.content is the activity's root content area, so the detail page
					// covers the whole screen, not a container inside this fragment. The -1 and
					// false are handed to InformationDetailFragment unchanged.
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					Fragment repFragment = InformationDetailFragment.newInstance(
							item.title,
							item.url,
							-1,
							false);
					transaction.replace(android.R.id.content, repFragment);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			});
			this.progressContainer = view.findViewById(R.id.layout_informationlist_progressbar);
			this.progressContainer.setVisibility(View.VISIBLE);
			// リスト取得
			loader = new PushListLoader(getContext());
			loader.setListener(new PushListLoader.ListListener() {
				@Override
				public void onListLoaded(ArrayList<InformationItem> items) {
					// A null list leaves the list empty but still hides the spinner below, so a
					// failed load does not leave the progress bar on screen.
					if (items != null){
						InformationAdapter adapter = new InformationAdapter(getContext(), items);
						listView.setAdapter(adapter);
					}
					// releaseViews may have cleared this field before the callback arrives, hence
					// the check.
					if (progressContainer != null){
						progressContainer.setVisibility(View.GONE);
					}
				}
			});
			loader.loadList();
		}
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancelling and dropping the loader here lets go of the context it was built with once
		// the fragment leaves its activity.
		if (this.loader != null){
			this.loader.cancel();
			this.loader = null;
		}
	}
	/**
	 * ビューを解放する。
	 */
	protected void releaseViews(){
		if (this.listView != null)
			this.listView = null;
		if (this.progressContainer != null)
			this.progressContainer = null;
		// タスクによるコンテキストの参照を解除する
		if (this.loader != null){
			this.loader.cancel();
			this.loader = null;
		}
	}
}
