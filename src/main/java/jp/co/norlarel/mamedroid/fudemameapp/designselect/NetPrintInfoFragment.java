/*
 * Shows an information page in a WebView and offers two order routes, each asking the hosting
 * NetPrintActivity to advance with a different step id. A third, tappable text view opens an
 * external page through an ACTION_VIEW intent instead of moving the flow. The fragment keeps no
 * fields and leaves every navigation decision to the host. The host must be a NetPrintActivity for
 * the casts in the click handlers to succeed.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.NetPrintActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NetPrintInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NetPrintInfoFragment extends Fragment {

    public NetPrintInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NetPrintInfoFragment.
     */
    public static NetPrintInfoFragment newInstance() {
        // Created without arguments, so nothing here depends on passed-in or saved state.
        NetPrintInfoFragment fragment = new NetPrintInfoFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        View view = inflater.inflate(R.layout.fragment_netprint_info_2, container, false);

        WebView webView = (WebView)view.findViewById(R.id.webview_netprint_info);
        // The page is loaded again each time the view is created, since no WebView state is saved
        // or restored here.
        webView.loadUrl("https://cloud.cardmaker.example/static/2020/preNetprint2.html");

        Button netprintOrderButton = (Button)view.findViewById(R.id.button_netprint_order);
        // This button and the next one both call advanceStep but pass different step ids, which is
        // how the host tells the two order routes apart.
        netprintOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NetPrintActivity)getActivity()).advanceStep(NetPrintActivity.NetPrintStep.ID_FRAGMENT_NETPRINT_INFO);
            }
        });

        Button conveniPrintOrderButton = (Button)view.findViewById(R.id.button_conveni_print_order);
        conveniPrintOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NetPrintActivity)getActivity()).advanceStep(NetPrintActivity.NetPrintStep.ID_FRAGMENT_CONVENI_PRINT_INFO);
            }
        });

        // Looked up as a plain View because only its click is used, not its text.
        View conveniInfoTextView = view.findViewById(R.id.text_conveni_print_info);
        conveniInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the address to whichever installed app handles it. If none
                // can, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.printing.ne.jp/usr/web/NPCP0060.seam"));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Holds nothing to free; it exists so finalize has something to call.
     */
    protected void release() {

    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // release runs in finally so it still happens if the superclass finalizer throws.
            super.finalize();
        } finally {
            release();
        }
    }
}
