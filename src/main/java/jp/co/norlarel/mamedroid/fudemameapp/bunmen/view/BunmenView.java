/*
 * Keeps the page's elements in one list ordered back to front and draws all but the selected
 * element into an offscreen buffer. The TransformOverlay draws the selected one live on top, so
 * dragging it only needs the view invalidated. Every change of the list or of the selection calls
 * redrawObjects to rebuild the buffer. Touches go through touchDown, which picks a handle or the
 * front-most hit element, then move or rotate it until the finger lifts and onObjectUpdated
 * reports it. saveToFile and loadFromFile share one stream layout.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.mamedroid.fudemameapp.draw.Element;
import jp.co.norlarel.mamedroid.fudemameapp.draw.TransformOverlay;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * The card face being edited: a white page with its elements, back to front. A tap selects the
 * front-most element under the finger, which TransformOverlay then moves, rotates, scales and
 * flips. It also works offscreen (never laid out), to load a design file and draw it onto any
 * canvas.
 */
public class BunmenView extends View {

	public interface OnBunmenListener {
		/** An element was moved, rotated, scaled or flipped by touch. */
		void onObjectUpdated(Element object);
		/** loadFromFile added an element (called back to front). */
		void onObjectLoaded(Element object);
		/** A photo frame without a photo was tapped. */
		void onIndexTapped(int objectIndex);
		/**
		 * Called only when the selected element really changes; either argument may be null for no
		 * selection.
		 */
		void onSelectionChanged(Element currentSelection, Element previousSelection);
	}

	/**
	 * dragMode says what the current finger drives: touchDown sets it, ACTION_MOVE reads it, and
	 * onEditStateChanged(false) puts it back to DRAG_NONE.
	 */
	private static final int DRAG_NONE = 0;
	private static final int DRAG_MOVE = 1;
	private static final int DRAG_ROTATE = 2;

	/** Zoomed in: touches scroll the page instead of editing it. */
	public boolean touchPassThrough = false;
	public int zoomScale = 1;

	private final ArrayList<Element> objects = new ArrayList<Element>();
	private TransformOverlay overlay;
	private OnBunmenListener listener = null;
	/**
	 * Null until setupBuffers gets a positive width and height; onDraw then draws the page
	 * straight onto the canvas instead.
	 */
	private Bitmap buffer = null;
	private boolean printMode = false;
	/**
	 * onTouchEvent returns false for every touch until setReceiveTouchEvent(true), so by default
	 * the page ignores fingers.
	 */
	private boolean receiveTouch = false;
	private boolean editing = false;
	/**
	 * A new random UUID for each view; loadFromFile replaces it with the key stored in the file,
	 * so a design that is reloaded and saved again keeps its key.
	 */
	private String dataKey;
	/** Page size of a loaded design file; null until one is loaded. */
	private Offset documentSize = null;
	private int dragMode = DRAG_NONE;
	/**
	 * Set by any ACTION_MOVE that moved or rotated the selected element; ACTION_UP reports the
	 * element only when it is set.
	 */
	private boolean changed = false;
	/**
	 * Last finger position: view coordinates while editing, raw screen coordinates while
	 * touchPassThrough scrolls.
	 */
	private int lastX = 0;
	private int lastY = 0;

	public BunmenView(Context context) {
		super(context);
		overlay = new TransformOverlay(this);
		dataKey = UUID.randomUUID().toString();
	}

	public void setOnBunmenListener(OnBunmenListener listener) {
		this.listener = listener;
	}

	/** Starts (true) or ends (false) a touch edit; ending one drops its drag state. */
	public void onEditStateChanged(boolean editing) {
		this.editing = editing;
		if (!editing) {
			dragMode = DRAG_NONE;
			changed = false;
		}
	}

	public void setReceiveTouchEvent(boolean receive) {
		receiveTouch = receive;
	}

	/** Print mode hides the selection controls. */
	public void setPrintMode(boolean printMode) {
		this.printMode = printMode;
		invalidate();
	}

	/** Identifies the design across saves; kept in the design file. */
	public String getDataKey() {
		return dataKey;
	}

	/** The buffer that holds the page without the selected element, at the view's pixel size. */
	public void setupBuffers(int width, int height) {
		// The old bitmap is recycled before a new one is made, so repeated size changes hold only
		// one buffer.
		if (buffer != null) {
			buffer.recycle();
			buffer = null;
		}
		if (width > 0 && height > 0) {
			buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// The new buffer starts empty, so the page is drawn into it at once.
		redrawObjects();
	}

	/////////////////////////////////////////////////////////
	// Objects
	/////////////////////////////////////////////////////////

	/** Adds an element in front and selects it. */
	public void addObject(Element object) {
		addObject(object, true);
	}

	public void addObject(Element object, boolean select) {
		addObject(object, select, false);
	}

	/**
	 * atBack puts the element behind the others, after the elements already put there, so
	 * placeholders keep their order below everything else.
	 */
	public void addObject(Element object, boolean select, boolean atBack) {
		if (atBack) {
			int index = 0;
			// Skips the run of kind 3 and kind 4 elements at the bottom of the list: with [kind 3,
			// kind 4, text] the new element goes in at index 2, above them and below the text.
			while (index < objects.size() && isBackObject(objects.get(index))) {
				index++;
			}
			objects.add(index, object);
		} else {
			objects.add(object);
		}
		// setSelectObject redraws the buffer itself; otherwise the buffer is redrawn here.
		if (select) {
			setSelectObject(object);
		} else {
			redrawObjects();
		}
	}

	private static boolean isBackObject(Element object) {
		return object.getKind() == 3 || object.getKind() == 4;
	}

	/**
	 * Removes the element. A photo frame (kind 4) stays and only loses its photo. Returns false
	 * when the element is not on the page.
	 */
	public boolean removeObject(Element object) {
		if (!objects.contains(object)) {
			return false;
		}
		// The element leaves the selection first, so the overlay never holds an element that left
		// the list, and the listener hears of the change.
		if (object == overlay.getItem()) {
			setSelectObject(null);
		}
		// A kind 4 element keeps its place but gets an empty src and a neutral transform, which
		// touchDown then treats as an empty frame that reports onIndexTapped.
		if (object.getKind() == 4) {
			object.src = "";
			object.left = 0;
			object.top = 0;
			object.width = 0;
			object.height = 0;
			object.angle = 0;
			object.scale = 1.0f;
			object.flip = false;
		} else {
			objects.remove(object);
		}
		redrawObjects();
		return true;
	}

	/** Moves the element to just behind above; a null above brings it to the front. */
	public void replaceObject(Element object, Element above) {
		// Removing first makes the index of above count without this element, so the element lands
		// right behind above; an element not on the page changes nothing.
		if (!objects.remove(object)) {
			return;
		}
		int index = (above == null) ? -1 : objects.indexOf(above);
		// above is missing from the list, or is the element itself and was removed just now, so
		// the element goes to the front.
		if (index < 0) {
			objects.add(object);
		} else {
			objects.add(index, object);
		}
		redrawObjects();
	}

	/** The element at index (0 is the back), or null. */
	public Element getObjectAtIndex(int index) {
		if (index < 0 || index >= objects.size()) {
			return null;
		}
		return objects.get(index);
	}

	public Element getObjectAt(int index) {
		return getObjectAtIndex(index);
	}

	/** The back-most element (a template's background), or null. */
	public Element getBackgrouundObject() {
		return getObjectAtIndex(0);
	}

	public Element getSelectObject() {
		return overlay.getItem();
	}

	/**
	 * Selects the element (null: none). Elements the overlay refuses (locked ones, photo frames
	 * without a photo) leave the selection as it is.
	 */
	public void setSelectObject(Element object) {
		Element previous = overlay.getItem();
		// setItem's result tells whether the overlay took the element; a refused element returns
		// here with no redraw and no callback.
		if (!overlay.setItem(object)) {
			return;
		}
		Element current = overlay.getItem();
		// Selecting the same element again calls no listener but still rebuilds the buffer.
		if (current != previous && listener != null) {
			listener.onSelectionChanged(current, previous);
		}
		redrawObjects();
	}

	/////////////////////////////////////////////////////////
	// Drawing
	/////////////////////////////////////////////////////////

	/** Draws the page into the buffer again, without the selected element, and the view. */
	public void redrawObjects() {
		if (buffer != null) {
			Canvas canvas = new Canvas(buffer);
			// The selected element is left out because the overlay draws it on top in onDraw;
			// drawing it here as well would show it twice while it is dragged.
			drawPage(canvas, overlay.getItem());
		}
		invalidate();
	}

	/** Draws the white page and every element, fitted to the canvas. */
	public void drawObjects(Canvas canvas) {
		drawPage(canvas, null);
	}

	/** Same as drawObjects; never draws the selection controls. */
	public void renderTo(Canvas canvas) {
		drawPage(canvas, null);
	}

	private void drawPage(Canvas canvas, Element skipped) {
		canvas.drawColor(Color.WHITE);
		for (Element object : objects) {
			if (object != skipped) {
				object.draw(getContext(), canvas);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (buffer != null) {
			// The buffer is stretched to the view's current size, so a buffer made at another size
			// is scaled with filtering rather than cropped.
			canvas.drawBitmap(buffer, null, new Rect(0, 0, getWidth(), getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		} else {
			drawPage(canvas, overlay.getItem());
		}
		// Drawn after the buffer, so the selected element sits above all others, even those in
		// front of it in the list.
		overlay.drawItem(canvas);
		// Print mode still draws the selected element itself; only its controls are left out.
		if (!printMode) {
			overlay.drawControls(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (overlay.hasItem()) {
			overlay.updateHandles(w, h);
		}
	}

	/////////////////////////////////////////////////////////
	// Touch
	/////////////////////////////////////////////////////////

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch go to the parent or to other views.
		if (!receiveTouch) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		// While zoomed in, every action scrolls and none edits the page.
		if (touchPassThrough) {
			scrollPage(event, x, y);
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				// onEditStateChanged(false) on UP or CANCEL clears dragMode and changed again.
				onEditStateChanged(true);
				touchDown(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// The overlay gets the step since the last event, not the distance from DOWN,
				// which is why lastX and lastY are updated on every MOVE.
				if (dragMode == DRAG_MOVE) {
					overlay.moveItem(x - lastX, y - lastY);
					changed = true;
					invalidate();
				} else if (dragMode == DRAG_ROTATE) {
					overlay.moveRotateHandle(x, y);
					changed = true;
					invalidate();
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only an element that was really moved or rotated is handed back to the overlay,
				// drawn into the buffer again and reported, once per gesture.
				if (changed && overlay.hasItem()) {
					Element item = overlay.getItem();
					overlay.setItem(item);
					redrawObjects();
					if (listener != null) {
						listener.onObjectUpdated(item);
					}
				}
				onEditStateChanged(false);
				// Called for every finished or cancelled touch, so click listeners and
				// accessibility see it.
				performClick();
				break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	private void touchDown(int x, int y) {
		if (overlay.hasItem()) {
			// Handles are tested before the element's body, so a handle lying over the element
			// wins; the flip handle acts at once on DOWN and starts no drag.
			if (overlay.isOnRotateHandle(x, y)) {
				dragMode = DRAG_ROTATE;
				return;
			}
			if (overlay.isOnFlipHandle(x, y)) {
				Element item = overlay.getItem();
				item.flip = !item.flip;
				overlay.setItem(item);
				redrawObjects();
				if (listener != null) {
					listener.onObjectUpdated(item);
				}
				return;
			}
			if (overlay.hitTest(x, y)) {
				dragMode = DRAG_MOVE;
				return;
			}
		}
		// Scans from the last index, the front, so the top-most element under the finger is found
		// first.
		for (int i = objects.size() - 1; i >= 0; i--) {
			Element object = objects.get(i);
			boolean hit;
			if (object.getKind() == 4) {
				hit = object.hitTestClipped(getContext(), x, y, getWidth(), getHeight());
			} else {
				hit = object.hitTestScaled(getContext(), x, y, getWidth(), getHeight());
			}
			// Kind 3 elements are never picked by a tap, so the scan goes on to whatever lies
			// behind them.
			if (!hit || object.getKind() == 3) {
				continue;
			}
			// An empty frame reports its list index and selects nothing; the current selection
			// stays as it was.
			if (object.getKind() == 4 && (object.src == null || object.src.isEmpty())) {
				if (listener != null) {
					listener.onIndexTapped(i);
				}
				return;
			}
			setSelectObject(object);
			// When the overlay refused the element, the scan goes on to the elements behind it.
			if (overlay.getItem() == object) {
				dragMode = DRAG_MOVE;
				return;
			}
		}
		// A touch that hit no element clears the selection.
		setSelectObject(null);
	}

	/** Zoomed in: the finger scrolls the page within the part its parent shows. */
	private void scrollPage(MotionEvent event, int x, int y) {
		// Raw screen coordinates are used because scrolling moves the content under the finger,
		// which would skew view coordinates.
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int visibleWidth = getWidth();
			int visibleHeight = getHeight();
			if (getParent() instanceof View) {
				visibleWidth = ((View) getParent()).getWidth();
				visibleHeight = ((View) getParent()).getHeight();
			}
			// Scrolls by the finger's step, kept between 0 and how much larger the view is than
			// its parent: scroll 100, finger 30 px to the right, view 2000 and parent 1000 wide
			// gives 70; a view no wider than its parent stays at 0.
			int scrollX = Math.max(0, Math.min(getScrollX() - (rawX - lastX), getWidth() - visibleWidth));
			int scrollY = Math.max(0, Math.min(getScrollY() - (rawY - lastY), getHeight() - visibleHeight));
			scrollTo(scrollX, scrollY);
		}
		// Recorded on every action, so DOWN only sets the start point for the next MOVE.
		lastX = rawX;
		lastY = rawY;
	}

	/////////////////////////////////////////////////////////
	// File
	/////////////////////////////////////////////////////////

	/**
	 * The page size in design units: that of the loaded file, else that of the elements placed on
	 * the page (pen strokes keep the view's size), else the page of the view's orientation.
	 */
	private Offset getDesignSize() {
		if (documentSize != null) {
			return documentSize;
		}
		for (Element object : objects) {
			int kind = object.getKind();
			// Takes the first element from the back with a positive base size that is neither of
			// kinds 7 to 11 nor a brush.
			if (object.baseWidth > 0 && object.baseHeight > 0 && !(kind >= 7 && kind <= 11) && !object.isBrush()) {
				return object.getDesignSize();
			}
		}
		// Passes 1 when the view is taller than wide or not yet laid out, otherwise 0.
		return EditorUtils.getPageSize(getWidth() < getHeight() || getWidth() == 0 ? 1 : 0);
	}

	/**
	 * Writes the design file: data key, page size and the elements back to front. Returns the
	 * file's path, or "" when it could not be written.
	 */
	public String saveToFile(String dir, String name) {
		// dir must end with a separator, since the name is appended as it is.
		String path = dir + name;
		// try-with-resources closes the stream before the catch block runs, so the half-written
		// file is already closed when it is deleted.
		try (ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(path))) {
			Offset size = getDesignSize();
			// Order matters: key, width, height, count, then each element; loadFromFile reads them
			// back in exactly this order.
			stream.writeObject(dataKey);
			stream.writeInt(size.dx);
			stream.writeInt(size.dy);
			stream.writeInt(objects.size());
			for (Element object : objects) {
				// An element that cannot write itself fails the whole save through the IOException
				// path.
				if (!object.writeTo(stream)) {
					throw new IOException("element not written");
				}
			}
		} catch (IOException e) {
			EditorUtils.deleteFile(path);
			return "";
		}
		return path;
	}

	/**
	 * Replaces the page with the design file's elements, reporting each through onObjectLoaded.
	 * Returns an element carrying the page size (getDesignSize), or null when the file cannot be
	 * read (the page is then left as it was).
	 */
	public Element loadFromFile(String path) {
		String key;
		Offset size;
		ArrayList<Element> loaded = new ArrayList<Element>();
		// Everything is read into a local list before the page is touched, so any failure returns
		// null with the page unchanged.
		try (ObjectInputStream stream = new ObjectInputStream(new FileInputStream(path))) {
			key = (String) stream.readObject();
			size = new Offset(stream.readInt(), stream.readInt());
			int count = stream.readInt();
			for (int i = 0; i < count; i++) {
				Element object = new Element();
				if (!object.readFrom(stream)) {
					return null;
				}
				loaded.add(object);
			}
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			return null;
		}
		setSelectObject(null);
		objects.clear();
		objects.addAll(loaded);
		dataKey = key;
		// From now on getDesignSize returns this size instead of deriving it from the elements.
		documentSize = size;
		if (listener != null) {
			for (Element object : loaded) {
				// Called only after the list is complete, so a listener can already look up any
				// loaded element.
				listener.onObjectLoaded(object);
			}
		}
		redrawObjects();
		// A fresh element used only to carry the size; it is not added to the page.
		Element page = new Element();
		page.setDesignSize(size);
		return page;
	}

	public void release() {
		// The overlay is null afterwards, so no other method may be called after this.
		listener = null;
		objects.clear();
		if (overlay != null) {
			overlay.clear();
			overlay = null;
		}
		if (buffer != null) {
			buffer.recycle();
			buffer = null;
		}
	}
}
