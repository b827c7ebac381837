package jp.co.norlarel.mamedroid.fudemameapp.util;

import jp.co.norlarel.mamedroid.fudemameapp.dialog2.ViewSettings;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;

/**
 * Callbacks of the editor dialogs (output menu, illustration menu, pen, text, illustration select)
 * to the editing activity.
 */
public interface EditorListener {
	/** Output menu: save design. */
	void onShare();

	/** Output menu: save image. */
	void onRedo();

	/** Output menu: print. */
	void onEditStart();

	/** Output menu: net print. */
	void onUndo();

	/** Output menu: Twitter. */
	void onReset();

	/** Output menu: mail. */
	void onClose();

	/** Output menu: back to the top. */
	void onPrint();

	/** Pen dialog: a pen was chosen. */
	void onPageChanged(ViewSettings settings, boolean changed);

	/** Illustration menu: photo from the gallery (toFrame: into the tapped frame). */
	void onLoadingChanged(boolean toFrame);

	/** Illustration menu: photo from the camera (toFrame: into the tapped frame). */
	void setEditable(boolean toFrame);

	/** Illustration menu: sender. */
	void onSave();

	/** Illustration select: an illustration was chosen. */
	void onTextEntered(String contentId, String imagePath, int year);

	/** Text dialog: an existing text was edited. */
	void onDocumentLoaded(Element element);

	/** Text dialog: a new text was entered. */
	void onDocumentSaved(Element element);
}
