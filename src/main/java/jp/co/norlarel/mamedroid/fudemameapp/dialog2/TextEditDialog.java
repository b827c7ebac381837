/*
 * Provides a frameless dialog for creating a new text element or editing an existing one, with a
 * text field, a font list, a horizontal/vertical toggle, a three-state decoration button and a
 * colour palette. setEditedItem and setListener are meant to be called before the dialog starts,
 * because onStart reads editedItem to decide between blank defaults and the item's values. Colour,
 * decoration and direction live in fields shared by the click handlers, the preview renderer and
 * the submit step. onPause stores the current choices in SharedPreferences and onResume reads them
 * back, so a dialog that was paused resumes with its last state rather than the one onStart set.
 * On submit, the trimmed text becomes an Element that is handed to the EditorListener.
 */
package jp.co.norlarel.mamedroid.fudemameapp.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;
import java.util.Objects;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;
import jp.co.norlarel.mamedroid.fudemameapp.draw.TextRenderer;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorListener;
import jp.co.norlarel.mamedroid.fudemameapp.util.FontItem;

public class TextEditDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnKeyListener {

    /**
     * Receives the finished element; may stay null, in which case submit only dismisses.
     */
    private EditorListener listener = null;
    private EditText inputText = null;
    private ImageView fontOptionButton = null;
    private ImageView orientationButton = null;
    private LinearLayout fontListLayout = null;
    private ListView fontListView = null;
    private List<FontItem> fontList = null;
    private ViewGroup colorListLayout = null;
    private int[] colorPalette = null;
    /**
     * Stays null until the first onPause; a non-null value is what makes loadPreferences restore
     * the saved state.
     */
    private String savedText = null;
    /**
     * Writing direction, "h" for horizontal or "v" for vertical; the toggle and the submit layout
     * both compare against these two strings.
     */
    private String direction = "h";
    /**
     * Colour as a hex string, normally "#" plus Integer.toHexString of a palette colour; this
     * string, not textColor, is what the preview and the element receive.
     */
    private String colorCode = "000000";
    private FontItem selectedFont = null;
    private int textColor;
    /**
     * Decoration index cycled 0, 1, 2 by the font option button and copied to the element's
     * decoration.
     */
    private int fontOption = 0;
    /**
     * Null means the dialog creates a new element; otherwise the element is edited in place.
     */
    private Element editedItem = null;
    /**
     * The palette swatch currently showing the pressed frame; populateColorList always sets it
     * before selectColorView can run.
     */
    private ImageView selectedColorView = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a frameless dialog style with the app's dialog theme.
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_text_edit, container);
        v.findViewById(R.id.textview_texteditdialog_cancel).setOnClickListener(this);
        v.findViewById(R.id.textview_texteditdialog_submit).setOnClickListener(this);
        inputText = (EditText) v.findViewById(R.id.edittext_input_text);
        inputText.setTextColor(Color.BLACK);
        fontOptionButton = (ImageView) v.findViewById(R.id.imageview_texteditdialog_font_option);
        orientationButton = (ImageView) v.findViewById(R.id.imageview_texteditdialog_orientation);
        fontListLayout = (LinearLayout) v.findViewById(R.id.layout_font_list);
        colorListLayout = (ViewGroup) v.findViewById(R.id.layout_color_list);
        fontListView = (ListView) v.findViewById(R.id.listview_texteditdialog_fontlist);
        v.findViewById(R.id.imageview_texteditdialog_font).setOnClickListener(this);
        fontListView.setOnItemClickListener(this);
        orientationButton.setOnClickListener(this);
        fontOptionButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fonts and palette are reloaded on every start. The fontList.get(0) fallbacks below
        // require the list to be non-empty.
        fontList = FontItem.loadFonts(getActivity());

        colorPalette = getActivity().getResources().getIntArray(R.array.array_paint_text_colors);
        if (editedItem == null) {
            selectedFont = fontList.get(0);
            inputText.setText("");
            colorCode = "#" + Integer.toHexString(colorPalette[0]);
            direction = "h";
            orientationButton.setBackgroundResource(R.drawable.btn_yoko);
        } else {
            // Looks up the edited item's family in the loaded list, then tries the default font by
            // case-insensitive name, and otherwise uses the first font.
            selectedFont = FontItem.findByFamily(fontList, editedItem.fontFamily);
            if (selectedFont == null) {
                // Se a fonte não for encontrada, vamos tentar a fonte padrão ou a primeira da lista
                FontItem defaultFont = FontItem.getDefault(getActivity());
                if (defaultFont.getFamily().equalsIgnoreCase(editedItem.fontFamily)) {
                    selectedFont = defaultFont;
                } else {
                    selectedFont = fontList.get(0);
                }
            }
            inputText.setText(editedItem.text);
            colorCode = editedItem.fill;
            direction = editedItem.direction;
            if (direction.equals("h")) {
                orientationButton.setBackgroundResource(R.drawable.btn_yoko);
            } else {
                orientationButton.setBackgroundResource(R.drawable.btn_tate);
            }
            fontOption = editedItem.decoration;
        }
        populateColorList();
        updateTypeface();
        // Moves focus to the header view rather than the text field once the dialog starts.
        Objects.requireNonNull(getView()).findViewById(R.id.layout_texteditdialog_header).requestFocus();
    }

    /**
     * Swaps the pressed frame from the old swatch to the new one; clicking the selected swatch
     * again changes nothing.
     */
    private void selectColorView(ImageView new_selection) {
        if (new_selection != selectedColorView) {
            new_selection.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.background_color_pressed, null));
            selectedColorView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.background_color, null));
            selectedColorView = new_selection;
        }
    }

    @Override
    public void onResume() {
        // Refreshes the font list rows before the dialog resumes.
        fontListView.invalidateViews();
        super.onResume();
        getDialog().setOnKeyListener(this);
        // Runs after onStart, so saved preferences override the editedItem or default values
        // onStart just applied.
        loadPreferences();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The text is captured here before the preferences are written, which arms loadPreferences
        // for the next resume.
        savedText = inputText.getText().toString();
        savePreferences();
    }

    private void populateColorList() {
        // Rebuilds all swatches from colorPalette, so repeated starts do not stack duplicate
        // views.
        colorListLayout.removeAllViews();
        selectedColorView = null;
        boolean defaultSelected = false;
        for (final int color : colorPalette) {
            ImageView colorView = new ImageView(getActivity());
            // The first swatch becomes the fallback selection in case no palette colour matches
            // colorCode.
            if (selectedColorView == null) {
                selectedColorView = colorView;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getActivity().getResources().getDimension(R.dimen.dp_50),
                    (int) getActivity().getResources().getDimension(R.dimen.dp_50));
            layoutParams.setMargins((int) getActivity().getResources().getDimension(R.dimen.dp_5), 0, 0, 0);
            colorView.setLayoutParams(layoutParams);
            colorView.setBackgroundColor(color);
            colorView.setImageResource(R.drawable.background_color);
            colorView.setTag(color);
            colorListLayout.addView(colorView);

            //Verificar se é esta cor atual
            int colorInt = (int) Long.parseLong(colorCode.replace("#", ""), 16);
            if (color == colorInt) {
                selectedColorView = colorView;
                defaultSelected = true;
                selectedColorView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.background_color_pressed, null));
                textColor = colorInt;
                renderPreview();
            }
            // Each swatch's listener captures its own palette colour, then updates the selection,
            // colorCode and preview.
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textColor = color;
                    selectColorView((ImageView) v);
                    colorCode = "#" + Integer.toHexString(textColor);
                    renderPreview();
                }
            });
        }
        // When nothing matched, the first swatch is marked and textColor falls back to the first
        // palette colour.
        if (!defaultSelected) {
            selectedColorView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.background_color_pressed, null));
            textColor = colorPalette[0];
            renderPreview();
        }
    }

    /**
     * Drops references to the listener, views and palette.
     */
    protected void clearViews() {
        listener = null;
        inputText = null;
        fontOptionButton = null;
        orientationButton = null;
        fontListLayout = null;
        fontListView = null;
        colorPalette = null;
    }

    /**
     * Draws a sample "あ" over a bitmap decoded from a resource and shows the result on the font
     * option button. This previews the current colorCode and decoration.
     */
    public void renderPreview() {
        Context context = getContext();
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.tranparent_text_review);
        Bitmap.Config config = src.getConfig();
        if (config == null) config = Bitmap.Config.ARGB_8888;
        // Canvas needs a mutable bitmap, so the decoded image is copied with mutable set to true;
        // ARGB_8888 is used when the source reports no config.
        Bitmap map = src.copy(config, true);
        Canvas canvas = new Canvas(map);
        TextRenderer renderer = new TextRenderer();

        renderer.left = 0;
        // The sample is placed a seventh of the bitmap height down and sized by fitSizeForItem to
        // the full bitmap box. It uses an empty font path rather than the selected font's path.
        renderer.top = map.getHeight() / 7;
        renderer.width = map.getWidth();
        renderer.height = map.getHeight();
        renderer.baseWidth = renderer.width;
        renderer.baseHeight = renderer.height;
        renderer.text = "あ";
        renderer.direction = "h";
        renderer.fontPath = "";
        renderer.textAlign = "center";
        renderer.fill = colorCode;
        renderer.decoration = fontOption;
        renderer.fontSize = renderer.fitSizeForItem(context);
        renderer.draw(context, canvas);

        fontOptionButton.setImageBitmap(map);
    }

    private void loadPreferences() {
        if (savedText != null) {
            SharedPreferences preferences = getActivity().getSharedPreferences("KEY_SAVE_STAGE_TEXT", Context.MODE_PRIVATE);
            // The defaults apply only when a key is absent. An empty direction is not "h", so the
            // button then shows the vertical icon.
            direction = preferences.getString("KEY_DIRECTION", "");
            textColor = preferences.getInt("KEY_COLOR_NEW", 0);
            fontOption = preferences.getInt("KEY_FONT_OPTION", 0);
            colorCode = preferences.getString("KEY_CODE_COLOR_TEXT", "");
            String font_family = preferences.getString("KEY_FONT_TEXT", "");
            // Uses the same font fallback chain as onStart: list match, then default font by
            // case-insensitive name, then the first list entry.
            selectedFont = FontItem.findByFamily(fontList, font_family);
			
            if (selectedFont == null) {
                FontItem defaultFont = FontItem.getDefault(getActivity());
                if (defaultFont.getFamily().equalsIgnoreCase(font_family)) {
                    selectedFont = defaultFont;
                } else {
                    selectedFont = fontList.get(0);
                }
            }
            if (direction != null && direction.equals("h")) {
                orientationButton.setBackgroundResource(R.drawable.btn_yoko);
            } else {
                orientationButton.setBackgroundResource(R.drawable.btn_tate);
            }
            updateTypeface();
            inputText.setText(savedText);
            renderPreview();
        }
    }

    /**
     * Writes all choices under one preferences file with apply, so the save is asynchronous;
     * selectedFont must be non-null here.
     */
    private void savePreferences() {
        SharedPreferences preferences = getActivity().getSharedPreferences("KEY_SAVE_STAGE_TEXT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_COLOR_NEW", textColor);
        editor.putInt("KEY_FONT_OPTION", fontOption);
        editor.putString("KEY_DIRECTION", direction);
        editor.putString("KEY_CODE_COLOR_TEXT", colorCode);
        editor.putString("KEY_FONT_TEXT", selectedFont.getFamily());
        editor.apply();
    }

    private void updateTypeface() {
        // A missing or empty font path yields a null typeface, which leaves the EditText on the
        // default typeface.
        Typeface typeface = selectedFont.getFontFilePath(getContext()) != null && !selectedFont.getFontFilePath(getContext()).isEmpty()
            ? Typeface.createFromFile(selectedFont.getFontFilePath(getContext()))
            : null;
        inputText.setTypeface(typeface);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            // Clears view references even if the superclass finalizer throws.
            clearViews();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_texteditdialog_cancel:
                dismiss();
                break;
            case R.id.textview_texteditdialog_submit:
                // New elements get kind 1; edited elements keep their existing kind.
                Element item = editedItem != null ? editedItem : new Element();
                if (editedItem==null) item.setKind(1);
                // Text is trimmed, and whitespace-only input is discarded. The dialog still
                // dismisses, without calling the listener.
                String text = inputText.getText().toString().trim();
                if (!text.isEmpty()) {
                    // fontPath is written to the item before the change check, so an edited item
                    // receives the selected path even when nothing else changed.
                    item.fontPath = selectedFont.getFontFilePath(getContext());
                    if (editedItem != null) {
                        //テキスト編集の場合
                        if (!item.text.equals(text) ||
                                !item.fontFamily.equals(selectedFont.getFamily())              ||
                                !item.direction.equals(direction)    ||
                                !item.fill.equals(colorCode)         ||
                                item.decoration != fontOption) {
                            item.text = text;
                            item.fontFamily = selectedFont.getFamily();
                            item.direction = direction;
                            item.fill = colorCode;
                            item.decoration = fontOption;
                            // The new size is measured at the item's existing fontSize, and left
                            // is shifted so the anchored edge stays put. For example, with left
                            // 100, width 200 and a new width of 120, centred text moves to left
                            // 140, keeping its centre at 200. Vertical or right-aligned text moves
                            // to 180, keeping its right edge at 300. Left-aligned text keeps its
                            // left value.
                            Offset size = TextRenderer.measureLines(getContext(), item.text, item.fontPath, item.direction, item.fontSize);
                            if (item.direction.equals("v")) {
                                item.left = item.left + item.width - size.dx;
                            } else if (item.textAlign.equals("center")) {
                                item.left = item.left + (item.width /2) - (size.dx /2);
                            } else if (item.textAlign.equals("right")) {
                                item.left = item.left + item.width - size.dx;
                            }
                            item.width = size.dx;
                            item.height = size.dy;
                            if (listener != null) {
                                // Edits are reported through onDocumentLoaded, and only when at
                                // least one compared field changed.
                                listener.onDocumentLoaded(item);
                            }
                        }
                    } else {
                        //テキスト作成の場合
                        item.text = text;
                        item.fontFamily = selectedFont.getFamily();
                        item.direction = direction;
                        item.fill = colorCode;
                        item.decoration = fontOption;
                        // New elements start at font size 50, and that size is used to measure
                        // their width and height.
                        item.fontSize = 50.0f;
                        Offset size = TextRenderer.measureLines(getContext(), item.text, item.fontPath, item.direction, item.fontSize);
                        item.width = size.dx;
                        item.height = size.dy;
                        if (listener != null) {
                            // New elements are reported through onDocumentSaved.
                            listener.onDocumentSaved(item);
                        }
                    }
                }
                dismiss();
                break;
            //横書き、縦書きを切り替える
            case R.id.imageview_texteditdialog_orientation:
                if (direction.equals("h")) {
                    direction = "v";
                    orientationButton.setBackgroundResource(R.drawable.btn_tate);
                } else {
                    direction = "h";
                    orientationButton.setBackgroundResource(R.drawable.btn_yoko);
                }
                break;
            //フォントを選択できるようにする
            case R.id.imageview_texteditdialog_font:
                fontListLayout.setVisibility(View.VISIBLE);
                // A fresh adapter over fontList is built each time the list opens, so row
                // positions match the fontList indices used in onItemClick.
                FontNameAdapter adapter = new FontNameAdapter(fontList, getActivity());
                fontListView.setAdapter(adapter);
                break;
            case R.id.imageview_texteditdialog_font_option:
                // Cycles 0 to 1 to 2 and back to 0; any other value also resets to 0.
                if (fontOption == 0) {
                    fontOption = 1;
                } else if (fontOption == 1) {
                    fontOption = 2;
                } else {
                    fontOption = 0;
                }
                renderPreview();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes fontList directly. Choosing a font closes the list and updates the
        // text field's typeface.
        selectedFont = fontList.get(position);
        fontListLayout.setVisibility(View.GONE);
        updateTypeface();
    }

    /**
     * Should be set before submit; otherwise results are dropped.
     */
    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before onStart to take effect, since onStart reads it.
     */
    public void setEditedItem(Element item) {
        editedItem = item;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back first closes an open font list and consumes the key. Otherwise false is returned
        // and the dialog handles the key normally.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && fontListLayout.getVisibility() == View.VISIBLE) {
            fontListLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
