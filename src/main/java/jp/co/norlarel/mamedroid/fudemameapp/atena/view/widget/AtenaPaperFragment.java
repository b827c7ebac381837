/*
 * Shows one address entry on an AddressView page. newInstance stores the entry and an index in the
 * arguments. onCreateView builds the view, takes fonts and the paper type from the host
 * AtenamenActivity, copies the entry into the view's d-prefixed fields with populateFromData and
 * the app's sender contact mainly into its s-prefixed fields with applyRecipientData, then adds
 * the view to paperArea. The AddressView object outlives stop and start: onStop takes it out of
 * paperArea, onStart puts it back, and onResume sets its needsRefresh flag.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.FudemameApp;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.AddressView;
import jp.co.norlarel.mamedroid.fudemameapp.atena.view.AtenamenActivity;
import jp.co.norlarel.mamedroid.fudemameapp.detail.GameEntry;
import jp.co.norlarel.mamedroid.fudemameapp.export.AddressRepository;
import jp.co.norlarel.mamedroid.fudemameapp.model.AddressField;
import jp.co.norlarel.mamedroid.fudemameapp.draw.DisplayItem;

public class AtenaPaperFragment extends Fragment {

    /**
     * Null until onCreateView runs, and stays null when the index argument is negative; redraw,
     * populateFromData, applyPaperType and applyRecipientData all dereference it.
     */
    private AddressView atenaView;
    private LinearLayout paperArea;
    private GameEntry atenaData;

    /**
     * The index is only checked for being negative, in onCreateView.
     */
    public static AtenaPaperFragment newInstance(GameEntry atenaData, int i) {
        AtenaPaperFragment fragment = new AtenaPaperFragment();
        Bundle bundle = new Bundle();

        // このフラグメントが持つデータを引数に設定
        bundle.putParcelable("atena_data_entity", atenaData);
        bundle.putInt("atena_data_index", i);

        // ここでセットすることで getArguments() から受け取れるようになる
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs the fragment attached to an activity whose application is a FudemameApp;
     * applyRecipientData accepts a null result.
     */
    private GameEntry loadAtenaData() {
        return AddressRepository.getEntry(((FudemameApp) getActivity().getApplication()).getSenderContact());
    }

    public AddressView getAtenaView() {
        return atenaView;
    }

    public void redraw() {
        atenaView.updateItems(true, true);
    }

    /**
     * Resets every destination field, then copies each entry value that is non-null and non-empty,
     * so an empty string and a missing value both leave the field null. getUrl feeds dName,
     * getThumbnail the digits in dZip, getIcon dAddr1, getNote dCorp, getLink dBusho, getMemo
     * dBusho2, getSummary dYaku and getDescription dKeis. atenaData must already be read from the
     * arguments.
     */
    public void populateFromData() {
        // clear
        atenaView.dName = null;
        atenaView.dRecipients.clear();
        atenaView.dZip = null;
        atenaView.dAddr1 = null;
        atenaView.dCorp = null;
        atenaView.dBusho = null;
        atenaView.dBusho2 = null;
        atenaView.dYaku = null;
        atenaView.dKeis = null;

        // populate data
        String name = atenaData.getUrl();
        if (name != null && !name.isEmpty()) {
            atenaView.dName = name;
        }

        atenaView.dRecipients.clear();
        int textLineCount = atenaData.getItemCount();
        // Null items are skipped; text and subtext are passed with false, where applyRecipientData
        // passes true.
        for (int i = 0; i < textLineCount; i++) {
            AddressField item = atenaData.getItem(i);
            if (item != null){
                atenaView.addTextLine(item.getText(), item.getSubText(), false);
            }
        }

        // Keeps at most the first seven characters DisplayItem.isDigit accepts and drops the rest:
        // 123-4567 gives 1234567, 12-3 gives 123, and a value without digits gives an empty string
        // rather than null.
        String zip = atenaData.getThumbnail();
        if (zip != null && !zip.isEmpty()) {
            final int length = zip.length();
            int size = 7;
            char[] tmp = new char[size];
            int idx = 0;

            for (int i = 0; i < length && idx < size; i++) {
                char ch = zip.charAt(i);
                if (DisplayItem.isDigit(ch)) {
                    tmp[idx++] = ch;
                }
            }
            atenaView.dZip = new String(tmp, 0, idx);
        }

        String addr = atenaData.getIcon();
        if (addr != null && !addr.isEmpty()) {
            atenaView.dAddr1 = addr;
        }

        String corp = atenaData.getNote();
        if (corp != null && !corp.isEmpty()) {
            atenaView.dCorp = corp;
        }

        String busho = atenaData.getLink();
        if (busho != null && !busho.isEmpty()) {
            atenaView.dBusho = busho;
        }

        String busho2 = atenaData.getMemo();
        if (busho2 != null && !busho2.isEmpty()) {
            atenaView.dBusho2 = busho2;
        }

        String yaku = atenaData.getSummary();
        if (yaku != null && !yaku.isEmpty()) {
            atenaView.dYaku = yaku;
        }

        String keis = atenaData.getDescription();
        if (keis != null && !keis.isEmpty()) {
            atenaView.dKeis = keis;
        }

        // Derives an honorific only when none was given. With no name, a yaku gives 様; otherwise a
        // corp or busho gives 御中. Anything still unset falls back to 様. Examples: name empty, corp
        // X, yaku empty gives 御中; a name present gives 様 whatever corp holds.
        if (atenaView.dKeis == null || atenaView.dKeis.isEmpty()) {
            if ((atenaView.dName == null || atenaView.dName.isEmpty())) {
                boolean cond1 = atenaView.dCorp != null && !atenaView.dCorp.isEmpty();
                boolean cond2 = atenaView.dBusho != null && !atenaView.dBusho.isEmpty();
                boolean cond3 = atenaView.dYaku != null && !atenaView.dYaku.isEmpty();

                if (cond3) {
                    atenaView.dKeis = "様";
                } else if (cond1 || cond2) {
                    atenaView.dKeis = "御中";
                }
            }
            if (atenaView.dKeis == null || atenaView.dKeis.isEmpty()) {
                // set default value
                atenaView.dKeis = "様";
            }
        }

        atenaView.changed = true;
    }

    /**
     * Paper index 0 or 1 selects nenga_hagaki and any other index futsuhagaki; font direction is
     * true for 0 and 2. So 1 gives nenga_hagaki with false and 3 gives futsuhagaki with false. The
     * cast throws if the host is not an AtenamenActivity, and only the call from onCreateView
     * catches that.
     */
    public void applyPaperType() {
        AtenamenActivity activity = (AtenamenActivity) getActivity();
        int paperIndex = activity.getPaperIndex();

        // set map text
        final String mapText = paperIndex == 0 || paperIndex == 1 ? "nenga_hagaki" : "futsuhagaki";
        atenaView.setMapText(mapText);

        atenaView.setFontDirection(paperIndex == 0 || paperIndex == 2);
    }

    /**
     * Clears the sender fields and sRecipients, then fills them from the entry loadAtenaData
     * returns; a null entry leaves them cleared. Zip digits are extracted as in populateFromData,
     * the address goes to dExtra, and null or empty item lines are skipped. The view is not
     * redrawn here.
     */
    public void applyRecipientData() {
        // load data
        GameEntry recipientAddressData = loadAtenaData();

        // clear
        atenaView.sZip = null;
        atenaView.dExtra = null;
        atenaView.sName = null;
        atenaView.sCorp = null;
        atenaView.sBusho = null;
        atenaView.sBusho2 = null;
        atenaView.sYaku = null;
        atenaView.sRecipients.clear();

        // populate
        if (recipientAddressData != null) {
            String zip = recipientAddressData.getThumbnail();
            if (zip != null && !zip.isEmpty()) {
                final int length = zip.length();
                int size = 7;
                char[] tmp = new char[size];
                int idx = 0;

                for (int i = 0; i < length && idx < size; i++) {
                    char ch = zip.charAt(i);
                    if (DisplayItem.isDigit(ch)) {
                        tmp[idx++] = ch;
                    }
                }
                atenaView.sZip = new String(tmp, 0, idx);
            }

            String addr = recipientAddressData.getIcon();
            if (addr != null && !addr.isEmpty()) {
                atenaView.dExtra = addr;
            }

            String name = recipientAddressData.getUrl();
            if (name != null && !name.isEmpty()) {
                atenaView.sName = name;
            }

            final int count = recipientAddressData.getItemCount();
            for (int i = 0; i < count; i++) {
                String line = recipientAddressData.getItem(i).getText();
                if (line != null && !line.isEmpty() ) {
                    atenaView.addTextLine(line, null, true);
                }
            }

            String corp = recipientAddressData.getNote();
            if (corp != null && !corp.isEmpty()) {
                atenaView.sCorp = corp;
            }

            String busho = recipientAddressData.getLink();
            if (busho != null && !busho.isEmpty()) {
                atenaView.sBusho = busho;
            }

            String busho2 = recipientAddressData.getMemo();
            if (busho2 != null && !busho2.isEmpty()) {
                atenaView.sBusho2 = busho2;
            }

            String busho2_ = recipientAddressData.getMemo();
            if (busho2_ != null && !busho2_.isEmpty()) {
                atenaView.sBusho2 = busho2_;
            }

            String yaku = recipientAddressData.getSummary();
            if (yaku != null && !yaku.isEmpty()) {
                atenaView.sYaku = yaku;
            }
        }
    }

    /**
     * Re-reads only the sender data; the page entry's own fields are left as they are.
     */
    public void reload() {
        applyRecipientData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes from the XML are not applied.
        View view = inflater.inflate(R.layout.atena_paper_fragment, null);
        paperArea = (LinearLayout) view.findViewById(R.id.atena_paper_area);

        int idx = getArguments().getInt("atena_data_index");
        // A negative index yields no view; atenaView and atenaData then stay null.
        if(idx < 0){
            return null;
        }

        atenaData = getArguments().getParcelable("atena_data_entity");

        Rect margin = new Rect(0, 0, 0, 0);
        // Fixed logical page of 1000 by 1480 with no margins at scale 1.0, laid out to match its
        // parent.
        Rect pageRect = new Rect(0, 0, 1000, 1480);
        atenaView = new AddressView(getActivity(), pageRect, margin, 1.0f);
        atenaView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The cast comes first, so a host that is not an AtenamenActivity skips fonts, enabled,
        // resetItems and applyPaperType alike and the view keeps its defaults. enabled is true for
        // paper index 0 or 1, and resetItems runs before applyPaperType.
        try {
            AtenamenActivity activity = (AtenamenActivity) getActivity();
            atenaView.fontNameA = activity.getFontPathCrc();
            atenaView.fontNameB = activity.getFontPathKai();
            atenaView.fontNameC = activity.getFontPathFtp();
            atenaView.ocrFontName = activity.getFontPathOcr();
            int paperIndex = activity.getPaperIndex();
            boolean isJmin = paperIndex == 0 || paperIndex == 1;
            atenaView.enabled = isJmin;

            atenaView.resetItems(activity.getFontIndex());
            applyPaperType();
        } catch (ClassCastException ignore) {
            // host activity is not an AtenamenActivity
        }

        // Populate & apply
        populateFromData();
        // Runs after populateFromData, so the entry's fields are set before the sender's.
        applyRecipientData();

        paperArea.addView(atenaView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view exists only after onCreateView, hence the null check.
        if (atenaView != null) {
            atenaView.needsRefresh = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After onStop paperArea is null; this finds the container again and re-adds the same
        // AddressView. The parent check avoids adding a view that already has a parent, which
        // would throw. On the first start paperArea is still set from onCreateView, so nothing
        // happens.
        if (paperArea == null && atenaView != null && getView() != null) {
            paperArea = (LinearLayout) getView().findViewById(R.id.atena_paper_area);
            if (paperArea != null && atenaView.getParent() == null) {
                paperArea.addView(atenaView);
            }
        }
    }

    /**
     * The view is detached from its container on stop; paperArea is then null until onStart or
     * onCreateView runs again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (paperArea != null) {
            // Only removes the view; atenaView and its data are kept for the next onStart.
            paperArea.removeAllViews();
        }
        paperArea = null;
    }
}
