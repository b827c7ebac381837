/*
 * Builds a translucent dark bar with a message on the left and a row of two RoundButtons, cancel
 * then OK, and forwards button taps to a single ButtonListener. The constructor creates the whole
 * view tree. setMessage changes the text, setListener sets the receiver, and onClick tells the
 * buttons apart by identity.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

// Bar with a message and cancel / OK buttons
class DialogView extends RelativeLayout implements View.OnClickListener {
    LinearLayout contentLayout;
    TextView messageView;
    LinearLayout buttonRow;
    RoundButton okButton;
    RoundButton cancelButton;
    ButtonListener listener = null;

    @SuppressLint("RtlHardcoded")
    public DialogView(Context context) {
        super(context);
        // Alpha 150 of 255 lets content behind the black bar show through.
        this.setBackgroundColor(Color.argb(150, 0, 0, 0));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.addView(contentLayout);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The message has weight 2 against 3 on the button row; inside the row each button has
        // weight 1.
        lp1.weight = 2;
        messageView.setLayoutParams(lp1);
        messageView.setTextColor(Color.WHITE);
        contentLayout.addView(messageView);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lpb.weight = 3;
        buttonRow.setLayoutParams(lpb);
        contentLayout.addView(buttonRow);

        cancelButton = new RoundButton(context);
        cancelButton.setCornerScale(0.8f);
        cancelButton.setStyle(RoundButton.ButtonStyle.Style_Rect);
        // A fully transparent fill means only the bar's background shows behind the white label.
        cancelButton.setFillColor(Color.argb(0, 0, 0, 0));
        cancelButton.setLabelColor(Color.WHITE);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setLabel("\u30ad\u30e3\u30f3\u30bb\u30eb");
        // This view is the click listener of both buttons, and onClick sorts them out.
        cancelButton.setOnClickListener(this);
        lpb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lpb.weight = 1;
        cancelButton.setLayoutParams(lpb);
        buttonRow.addView(cancelButton);

        okButton = new RoundButton(context);
        okButton.setCornerScale(0.8f);
        okButton.setStyle(RoundButton.ButtonStyle.Style_Rect);
        okButton.setFillColor(Color.argb(0, 0, 0, 0));
        okButton.setLabelColor(Color.WHITE);
        okButton.setGravity(Gravity.CENTER);
        okButton.setLabel("\u3000\uff2f\uff2b\u3000");
        okButton.setOnClickListener(this);
        lpb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lpb.weight = 1;
        okButton.setLayoutParams(lpb);
        buttonRow.addView(okButton);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped while no listener is set.
        if (view == okButton) {
            if (listener != null) {
                listener.onOk();
            }
        }
        else if (view == cancelButton) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * Holds one listener only: a later call replaces it, and null turns the callbacks off.
     */
    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the OK and cancel taps forwarded by onClick.
     */
    public interface ButtonListener {
        void onOk();

        void onCancel();
    }
}
