/*
 * Shows a page whose URL arrives through newInstance's arguments, with JavaScript on, plus a
 * button that swaps PurchaseFragment into the activity's content area. The URL travels in the
 * argument bundle, which the system restores when it recreates the fragment. onCreate reads the
 * URL back before onCreateView loads it.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.fudemame.fudeandroid.R;

/**
 * A web page in a WebView (the premium page that every "buy?" prompt opens). Its purchase button
 * opens PurchaseFragment, the way in to buying and restoring.
 */
public class WebPageFragment extends Fragment implements View.OnClickListener {
	private static final String ARG_URL = "url";

	private String url;

	public static WebPageFragment newInstance(String url) {
		WebPageFragment fragment = new WebPageFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment created without arguments keeps url null, and that null is what loadUrl then
		// receives.
		if (getArguments() != null) {
			this.url = getArguments().getString(ARG_URL);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web_page, container, false);
		WebView webView = view.findViewById(R.id.webview_page);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links of the page open in this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(this.url);
		view.findViewById(R.id.button_web_page_purchase).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// replace on android.R.id.content covers the whole content area. addToBackStack makes Back
		// return to this page instead of leaving the activity.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, PurchaseFragment.newInstance())
				.addToBackStack(null)
				.commit();
	}
}
