/*
 * Drives the print-order steps as a chain of fragments in android.R.id.content, each added to the
 * back stack so Back returns to the previous step. The step fragments read and write the order
 * through this activity's getters and setters. The activity keeps the order's state in its own
 * fields and saves it in onSaveInstanceState, so the state outlives both fragment changes and
 * recreation. advanceStep picks the next fragment from the step that finished and, at the branch
 * points, from categoryId.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.norlarel.mamedroid.fudemameapp.designselect.NetPrintCategoryFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.NetPrintConfirmFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.NetPrintInfoFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.NetPrintLoginFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.NetPrintSelectAtenaFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.PaperSelectFragment;
import jp.co.norlarel.mamedroid.fudemameapp.designselect.SavedDesignFragment;

/**
 * ネットプリント・コンビニプリントの注文手順を進める Activity。
 * 各手順の Fragment は選んだ内容をこの Activity に保存し、終わった手順を advanceStep に渡す。
 * ネットプリント: 案内 → ログイン → 用紙 → 品種 → [宛名のみ以外] 文面 (PNG) → [文面のみ以外] 宛名 → 確認
 * コンビニプリント: 案内 → ログイン → 文面 (JPEG) → 確認
 */
public class NetPrintActivity extends AppCompatActivity {

    /**
     * 注文の手順。advanceStep には終わった手順を渡す。
     */
    public enum NetPrintStep {
        ID_FRAGMENT_NETPRINT_INFO,
        ID_FRAGMENT_NETPRINT_LOGIN,
        ID_FRAGMENT_NETPRINT_SELECT_PAPER,
        ID_FRAGMENT_NETPRINT_SELECT_CATEGORY,
        ID_FRAGMENT_NETPRINT_SELECT_DESIGN,
        ID_FRAGMENT_NETPRINT_SELECT_ATENA,
        ID_FRAGMENT_NETPRINT_CONFIRMATION,
        ID_FRAGMENT_CONVENI_PRINT_INFO,
        ID_FRAGMENT_CONVENI_PRINT_LOGIN,
        ID_FRAGMENT_CONVENI_PRINT_SELECT_DESIGN,
        ID_FRAGMENT_CONVENI_PRINT_CONFIRMATION
    }

    // ログインしたID
    private String designName = "";
    // 用紙 (NETPRINT_PAPER_ID_*)
    private String paperName = "";
    // 品種 (NETPRINT_CATEGORY_ID_*)
    private String categoryId = "";
    /**
     * This class only ever clears or restores it; it is never filled here.
     */
    private String orderCode = "";
    private int copies = 0;
    // 文面の画像ファイル
    private final List<String> baseItems = new ArrayList<>();
    // 宛名の画像ファイル
    private final List<String> extraItems = new ArrayList<>();
    // 確認画面の文面プレビュー
    private String bunmenImagePath = "";
    // 確認画面の宛名プレビュー
    private String atenaImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the current step itself, so the first
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, NetPrintInfoFragment.newInstance())
                    .commit();
        } else {
            designName = savedInstanceState.getString("designName", "");
            paperName = savedInstanceState.getString("paperName", "");
            categoryId = savedInstanceState.getString("categoryId", "");
            orderCode = savedInstanceState.getString("orderCode", "");
            copies = savedInstanceState.getInt("copies", 0);
            // The lists are refilled from the copies written in onSaveInstanceState; the fields
            // are final, so they are filled rather than replaced.
            baseItems.addAll(savedInstanceState.getStringArrayList("baseItems"));
            extraItems.addAll(savedInstanceState.getStringArrayList("extraItems"));
            bunmenImagePath = savedInstanceState.getString("bunmenImagePath", "");
            atenaImagePath = savedInstanceState.getString("atenaImagePath", "");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("designName", designName);
        outState.putString("paperName", paperName);
        outState.putString("categoryId", categoryId);
        outState.putString("orderCode", orderCode);
        outState.putInt("copies", copies);
        // The lists are copied because a Bundle takes an ArrayList.
        outState.putStringArrayList("baseItems", new ArrayList<>(baseItems));
        outState.putStringArrayList("extraItems", new ArrayList<>(extraItems));
        outState.putString("bunmenImagePath", bunmenImagePath);
        outState.putString("atenaImagePath", atenaImagePath);
    }

    /**
     * 終わった手順の次の画面を表示する。
     */
    public void advanceStep(NetPrintStep done) {
        // next stays null for the confirmation steps and the default case, so those calls change
        // nothing.
        Fragment next = null;
        switch (done) {
            case ID_FRAGMENT_NETPRINT_INFO:
                next = NetPrintLoginFragment.newInstance(NetPrintStep.ID_FRAGMENT_NETPRINT_LOGIN);
                break;
            case ID_FRAGMENT_NETPRINT_LOGIN:
                next = PaperSelectFragment.newInstance();
                break;
            case ID_FRAGMENT_NETPRINT_SELECT_PAPER:
                next = NetPrintCategoryFragment.newInstance();
                break;
            case ID_FRAGMENT_NETPRINT_SELECT_CATEGORY:
                // categoryId is never null because setCategoryId maps null to an empty string. An
                // empty or unknown category goes to the design step.
                if (!categoryId.equals("NETPRINT_CATEGORY_ID_ATENA")) {
                    next = SavedDesignFragment.newInstance(NetPrintStep.ID_FRAGMENT_NETPRINT_SELECT_DESIGN);
                } else {
                    next = NetPrintSelectAtenaFragment.newInstance();
                }
                break;
            case ID_FRAGMENT_NETPRINT_SELECT_DESIGN:
                // Example: the BUNMEN category goes from design straight to confirmation, ATENA
                // skips design, and any other category passes through both design and addresses.
                if (!categoryId.equals("NETPRINT_CATEGORY_ID_BUNMEN")) {
                    next = NetPrintSelectAtenaFragment.newInstance();
                } else {
                    next = NetPrintConfirmFragment.newInstance(NetPrintStep.ID_FRAGMENT_NETPRINT_CONFIRMATION);
                }
                break;
            case ID_FRAGMENT_NETPRINT_SELECT_ATENA:
                next = NetPrintConfirmFragment.newInstance(NetPrintStep.ID_FRAGMENT_NETPRINT_CONFIRMATION);
                break;
            case ID_FRAGMENT_CONVENI_PRINT_INFO:
                next = NetPrintLoginFragment.newInstance(NetPrintStep.ID_FRAGMENT_CONVENI_PRINT_LOGIN);
                break;
            case ID_FRAGMENT_CONVENI_PRINT_LOGIN:
                // コンビニプリントは文面だけを注文する
                resetBaseItems();
                resetExtraItems();
                setCategoryId("NETPRINT_CATEGORY_ID_BUNMEN");
                next = SavedDesignFragment.newInstance(NetPrintStep.ID_FRAGMENT_CONVENI_PRINT_SELECT_DESIGN);
                break;
            case ID_FRAGMENT_CONVENI_PRINT_SELECT_DESIGN:
                next = NetPrintConfirmFragment.newInstance(NetPrintStep.ID_FRAGMENT_CONVENI_PRINT_CONFIRMATION);
                break;
            default:
                break;
        }
        if (next != null) {
            // replace plus addToBackStack lets Back restore the previous step's fragment, while
            // the choices already saved here stay as they are.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, next)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public String getDesignName() {
        return designName;
    }

    public void setDesignName(String designName) {
        this.designName = designName;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        // A null category is stored as an empty string, which keeps the equals calls in
        // advanceStep safe.
        this.categoryId = categoryId != null ? categoryId : "";
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void clearOrderCode() {
        orderCode = "";
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public void resetBaseItems() {
        baseItems.clear();
    }

    public void addBaseItem(String path) {
        baseItems.add(path);
    }

    public void resetExtraItems() {
        extraItems.clear();
    }

    public void addExtraItem(String path) {
        extraItems.add(path);
    }

    /**
     * 送信するファイル: 文面のあとに宛名。
     */
    public List<String> getAllItems() {
        // Builds a new list on each call: design files first, then address files, so changing it
        // leaves the stored lists unchanged.
        List<String> items = new ArrayList<>(baseItems);
        items.addAll(extraItems);
        return items;
    }

    /** 文面プレビューの画像 (getBunmenImagePath で読む)。 */
    public void setPaperId(String path) {
        // A null path is stored as an empty string, so getBunmenImagePath never returns null.
        bunmenImagePath = path != null ? path : "";
    }

    public String getBunmenImagePath() {
        return bunmenImagePath;
    }

    /** 宛名プレビューの画像 (getPaperId で読む)。 */
    public void setDesignId(String path) {
        // A null path is stored as an empty string, so getPaperId never returns null.
        atenaImagePath = path != null ? path : "";
    }

    public String getPaperId() {
        return atenaImagePath;
    }
}
