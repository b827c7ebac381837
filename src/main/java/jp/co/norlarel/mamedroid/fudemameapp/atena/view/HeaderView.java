/*
 * Header bar that inflates header_view_layout into an inner row and exposes an OK button, a back
 * button and a title. Construction runs createLayout, which calls initViews to inflate and wire
 * the children. Every button starts hidden and appears only once setOkButton or setBackButton
 * supplies a label or icon with a listener. The header itself is the click listener of all three
 * buttons and forwards each click, chosen by view id, to the stored listener.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.fudemame.fudeandroid.R;

/**
 * header container
 */

public class HeaderView extends LinearLayout implements View.OnClickListener {

    private TextView okButton;

    private TextView backTextButton;

    private ImageView backImageButton;

    private TextView titleView;

    protected ViewGroup container;

    private OnClickListener okListener;

    private OnClickListener backListener;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createLayout(context);
    }

    public HeaderView(Context context) {
        super(context);
        createLayout(context);
    }

    /**
     * Wraps the inflated content in a full-width, wrap-height LinearLayout added to this view;
     * initViews must assign container, because it is attached right after.
     */
    protected ViewGroup createLayout(Context context) {
        LinearLayout parent = new LinearLayout(getContext());
        parent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(parent);

        initViews(context, parent);

        parent.addView(container);

        return container;
    }

    /**
     * set button ok title
     * @param titleId res string id
     * @param listener click listener
     */
    public void setOkButton (int titleId, OnClickListener listener) {
        // The listener is only stored: the button's own click listener stays this header, which
        // forwards to okListener in onClick.
        okButton.setText(titleId);
        okButton.setVisibility(View.VISIBLE);
        okListener = listener;
    }

    /**
     * Exibir botão voltar
     * @param iconId ícone do botão voltar
     * @param listener click listener
     */
    public void setBackButton (int iconId, OnClickListener listener) {
        backImageButton.setImageResource(iconId);
        backImageButton.setVisibility(View.VISIBLE);
        // Shows the icon variant and hides the text variant, so getButtonBack then returns the
        // image view.
        backTextButton.setVisibility(View.GONE);
        backListener = listener;
    }
    // Obter botão para voltar
    public View getButtonBack () {
        // Returns whichever back view is shown; when the image is hidden the text view is
        // returned, even if it is hidden too.
        if (backImageButton.getVisibility() == View.VISIBLE) 	return backImageButton;
        else 													return backTextButton;
    }
    // Obter botão OK
    public View getButtonOk () {
        return okButton;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Both back views route to the same backListener; a missing listener turns the click into
        // a no-op.
        switch (v.getId()) {
            case R.id.txt_ok:
                if (okListener != null) {
                    okListener.onClick(v);
                }
                break;
            case R.id.txt_back:
            case R.id.img_back:
                if (backListener != null) {
                    backListener.onClick(v);
                }
                break;
        }
    }
    // inicializar views
    protected void initViews(Context context, ViewGroup parent) {
        container = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.header_view_layout, parent, false);
        okButton = (TextView)container.findViewById(R.id.txt_ok);
        backTextButton = (TextView)container.findViewById(R.id.txt_back);
        titleView = (TextView)container.findViewById(R.id.txt_title);
        backImageButton = (ImageView)container.findViewById(R.id.img_back);
        titleView.setEnabled(false);
        // A fixed white colour replaces any colour state list, so the disabled title keeps the
        // same look.
        titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
        okButton.setVisibility(View.GONE);
        backTextButton.setVisibility(View.GONE);
        backImageButton.setVisibility(View.GONE);

        okButton.setOnClickListener(this);
        backTextButton.setOnClickListener(this);
        backImageButton.setOnClickListener(this);
    }

    /**
     * habilitar botões
     * @param enable
     */
    public void setEnableButton (boolean enable) {
        // Applies to all three buttons whether shown or hidden, so a hidden button keeps this
        // state when it is revealed later.
        okButton.setEnabled(enable);
        backTextButton.setEnabled(enable);
        backImageButton.setEnabled(enable);
    }

    /**
     * botão pressionado
     * @param state
     */
    public void setPressedButton (boolean state) {
        okButton.setPressed(state);
        backTextButton.setPressed(state);
        backImageButton.setPressed(state);
    }

    /**
     * mudar título
     * @param title novo título
     */
    public void setTitle (String title) {
        titleView.setText(title);
    }

    /**
     * mudar título
     * @param titleId id de recursos para uma corda nova
     */
    public void setTitle (int titleId) {
        titleView.setText(titleId);
    }

}
