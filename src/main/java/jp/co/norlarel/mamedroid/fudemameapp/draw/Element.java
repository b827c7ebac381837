/*
 * Holds one page item, filled either from JSON by parseJson or from a binary stream by readFrom,
 * and draws or hit-tests it on a canvas. resolveKind turns the parsed type name and flags into a
 * numeric kind, and drawElement switches on that kind to pick a renderer. Drawing and the scaled
 * hit tests work on a copy scaled by canvas width over baseWidth, so the stored fields stay in
 * design units. writeTo and readFrom must list the fields in the same order, and the copy
 * constructor must copy every field that rendering reads.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.norlarel.collection.Bounds;
import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.collection.Point2;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;
import jp.co.norlarel.mamedroid.fudemameapp.common.layout.StringPair;

public class Element implements Serializable {
	
	/**
	 * Design-space page size; baseWidth is the denominator in fitTo, so it must be nonzero before
	 * drawing or scaled hit testing.
	 */
	public int baseWidth = 0;
	public int baseHeight = 0;
	
	/**
	 * Numeric kind that drawElement switches on: 1 text, 2, 3 and 5 bitmap, 4 cropped bitmap, 7 to
	 * 11 polyline, 16 to 22 brush, 23 template text.
	 */
	protected int			kind = 0;
	protected String		typeName = "";								// element.type
	public int				left = 0;									// element.bounds.left
	public int				top = 0;									// element.bounds.top
	public int				width = 0;									// element.bounds.width
	public int				height = 0;									// element.bounds.height
	public String			elementId = "";								// element.id
	public int				zIndex = 0;									// element.zIndex
	public boolean			lockObject = false;							// element.lockObject
	
	// Bitmap
	public String			src = "";									// element.src / cropElement.child.src
	// Crop
	public boolean			replaceable = false;						// element.replaceable
	/**
	 * For kind 4, parseJson moves the outer source and bounds here, and src/left/top/width/height
	 * then describe the inner child image.
	 */
	public String			originalSrc = "";
	public int				clipLeft = 0;
	public int				clipTop = 0;
	public int				clipWidth = 0;
	public int				clipHeight = 0;
	// Polyline
	public ArrayList<Point2> points = null;
	public int				color = 0xff000000;
	public float			strokeWidth = 0;
	public int				anchorX = 0;
	public int				anchorY = 0;
	public int				sourceWidth = 0;
	public int				sourceHeight = 0;
	
	// Text
	public String			direction = "";
		// element.direction
	public String			fontFamily = "";
		// element.fontFamily
	public String			fill = "#000000";
		// element.fill
	public String			text = "";
		// element.text
	public String			textAlign = "left";
		// element.textAlign
	public float			fontSize = 0;
	public String			fontPath = "";
	public int				decoration = 0;
		// element.shadow / element.border
	public int 				borderColor = 0xff888888;
	public int 				borderWidth = -1;
	
	public float			angle = 0;									// element.angle / cropElement.angle
	public float			scale = 1.0f;								// element.scale / cropElement.scale
	public boolean			flip = false;								// element.flip / cropElement.flip
	
	// DynamicText
	public String			textValue = "";								// element.textValueObject
	
	/**
	 * Set only on the temporary copy in drawElement; when true CropElement skips the uncropped
	 * base layer.
	 */
	public boolean			skipBase = false;
	
	// Template
	public String			postalCode = null;
	public String			address = null;
	public String			addressDetail = null;
	public ArrayList<StringPair> stringPairs = new ArrayList<StringPair>();
	public String			companyName = null;
	public String			title = null;
	public String			phone = null;
	public String			fax = null;
	public float			letterSpacing = 0;
	public float			lineSpacing = 0;
	public float			tracking = 0;
	public float			marginLeft = 0;
	public float			marginTop = 0;
	public float			marginRight = 0;
	public float			marginBottom = 0;
	public float			paddingLeft = 0;
	public float			paddingTop = 0;
	public float			paddingRight = 0;
	public float			paddingBottom = 0;
	
	public Element(){}

	
	public void clearPoints(){points = null;}
	
	
	public void draw(Context context, Canvas canvas)
	{
		drawElement(context, canvas, false);
	}
	
	public Offset getDesignSize() {
		return new Offset(baseWidth, baseHeight);
	}
	
	public Bounds getBounds() {
		return new Bounds(left, top, width, height);
	}
	
	public int getKind() {
		return kind;
	}

	/**
	 * Brush kinds are the same 16 to 22 range that drawElement routes to BrushRenderer.
	 */
	public boolean isBrush() {
		final int kind = getKind();

		switch (kind) {
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				return true;
		}

		return false;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
	
	/**
	 * An "image" with both replaceable and lockObject set becomes kind 4, because replaceable is
	 * tested first; unknown type names become kind 0, which drawElement does not draw.
	 */
	protected void resolveKind() {
		switch (typeName) {
		case "brushDraw":
			setKind(5);
			
			break;
		case "text":
			setKind(1);
			
			break;
			
		case "image":
			if (replaceable) {
				setKind(4);
			} else if (lockObject) {
				setKind(3);
			} else {
				setKind(5);
			}
			
			break;
			
		default:
			setKind(0);
			
			break;
		}
	}
	
	
 	/**
 	 * Works on a scaled copy so repeated draws at different canvas sizes never change this
 	 * element's stored coordinates; the save/restore pair keeps the rotation from leaking to later
 	 * elements.
 	 */
 	public void drawElement(Context context, Canvas canvas, boolean skipBase)
	{
 		canvas.save();
 		Element element = new Element(this);
 		element.skipBase = skipBase;
 		element.fitToCanvas(context, canvas);

 		if (element.angle != 0) {
 			Point2 center = element.getCenter();

	 		canvas.rotate(element.angle, center.x, center.y);
 		}
 		
	 	// The kind is read from this element; the copy carries the same value through the copy
	 	// constructor.
	 	switch (getKind()) {
			case 2:
			case 3:
			case 5:
				BitmapItem.drawBitmap(context, canvas, element);
				break;
			
			case 4:
				CropElement.drawClipped(context, canvas, element);
				break;
				
			case 1:
				TextRenderer.drawItem(context, canvas, element);
				break;
			
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				BrushRenderer.draw(canvas, element);
				break;
				
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				PolylineItem.drawPolyline(canvas, element);
				break;
				
			case 23:
				// The anchor comes from this element's unscaled left and top, while the copy's own
				// bounds are already scaled.
				element.anchorX = left;
				element.anchorY = top;

				TextElement.drawText(context, canvas, element);
				
				break;
	 	}

	 	canvas.restore();
	 }
	
 	public Point2 getCenter() {
 		return new Point2(left + width / 2, top + height / 2);
 	}

	/**
	 * Tests the point against the scaled clip rectangle with no rotation, so a cropped element is
	 * hit anywhere inside its crop frame.
	 */
	public boolean hitTestClipped(Context context, int x, int y, int canvasWidth, int canvasHeight)
	{
		Element element = new Element(this);
		element.fitTo(context, canvasWidth, canvasHeight);
		
		return containsPoint(context, x, y,
				element.clipLeft,
				element.clipTop,
				element.clipWidth,
				element.clipHeight,
				0);
	}

	
	public void setSkipBase(boolean skip) {
		
	}

	public void fitToCanvas(Context context, Canvas canvas) {
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();

		fitTo(context, canvasWidth, canvasHeight);
	}
	
	/**
	 * Scale is canvas width over design width, e.g. a 500 px canvas for a 1000 unit design gives
	 * 0.5; height is not used, so aspect ratio comes from the design.
	 */
	public void fitTo(Context context, float canvasWidth, float canvasHeight)
	{
		float scale = canvasWidth / baseWidth;

		scaleBy(context, scale);
	}

	/**
	 * Applies the canvas scale and then the element's own scale about the box center. Example:
	 * canvas scale 0.5, element scale 1.5, left 100, width 200 gives l1 50, w1 100, w2 150, so
	 * left becomes 50 + 50 - 75 = 25 and width 150. Results are truncated to int.
	 */
	public void scaleBy(Context context, float scale)
	{
		float l1 = this.left * scale;
		float t1 = this.top * scale;
		float w1 = this.width * scale;
		float h1 = this.height * scale;
		float f1 = this.fontSize * scale;
		float w2 = w1 * this.scale;
		float h2 = h1 * this.scale;

		this.left = (int)(l1 + w1 / 2 - w2 / 2);
		this.top = (int)(t1 + h1 / 2 - h2 / 2);
		this.width = (int) w2;
		this.height = (int) h2;
		this.fontSize = f1 * this.scale;
		
		// The clip rectangle takes only the canvas scale, not the element's own scale.
		this.clipLeft = (int)(this.clipLeft * scale);
		this.clipTop = (int)(this.clipTop * scale);
		this.clipWidth = (int)(this.clipWidth * scale);
		this.clipHeight = (int)(this.clipHeight * scale);

		// Text replaces the scaled size with one fitted to the new box, so the fontSize computed
		// above only stands for other kinds.
		if (getKind() == 1) {
			this.fontSize = TextRenderer.fitFontSize(context,
					this.text,
					this.fontPath,
					this.direction,
					this.width,
					this.height
					);
		}
	
	}
	
	
	/**
	 * Writes a version number and then every field in a fixed order; readFrom reads in exactly
	 * this order, so any field added here must be added there at the same position. Returns false
	 * on an IOException, which may leave a partly written record on the stream.
	 */
	public boolean writeTo (ObjectOutputStream stream)
	{
		int version = 2;
		
		try {
			stream.writeInt(version);			// 4
			stream.writeInt(baseWidth);			// 4
			stream.writeInt(baseHeight);		// 4
			stream.writeInt(kind);				// 4
			stream.writeObject(typeName);		// *
			stream.writeInt(left);	// 4
			stream.writeInt(top);		// 4
			stream.writeInt(width);			// 4
			stream.writeInt(height);		// 4
			stream.writeObject(elementId);		// *
			stream.writeInt(zIndex);			// 4
			stream.writeBoolean(lockObject);	// 1
			
			stream.writeObject(src);			// *
			
			stream.writeBoolean(replaceable);	// 1
			stream.writeObject(originalSrc);	// *
			stream.writeInt(clipLeft);		// 4
			stream.writeInt(clipTop);		// 4
			stream.writeInt(clipWidth);			// 4
			stream.writeInt(clipHeight);		// 4
			
			stream.writeObject(points);			// *
			stream.writeInt(color);				// 4
			stream.writeFloat(strokeWidth);		// 4
			stream.writeInt(anchorX);			// 4
			stream.writeInt(anchorY);			// 4
			stream.writeInt(sourceWidth);		// 4
			stream.writeInt(sourceHeight);		// 4
			
			stream.writeObject(direction);		// *
			stream.writeObject(fontFamily);		// *
			stream.writeObject(fill);			// *
			stream.writeObject(text);			// *
			stream.writeObject(textAlign);		// *

			stream.writeFloat(fontSize);		// 4
			stream.writeObject(fontPath);		// *
			stream.writeInt(decoration);		// 4
			stream.writeInt(borderColor);		// 4
			stream.writeInt(borderWidth);		// 4

			stream.writeFloat(angle);			// 4
			stream.writeFloat(scale);			// 4
			stream.writeBoolean(flip);			// 1

			stream.writeObject(textValue);		// *
			
			stream.writeFloat(marginLeft);			// 4
			stream.writeFloat(marginTop);			// 4
			stream.writeFloat(marginRight);			// 4
			stream.writeFloat(marginBottom);			// 4
			stream.writeFloat(paddingLeft);			// 4
			stream.writeFloat(paddingTop);			// 4
			stream.writeFloat(paddingRight);			// 4
			stream.writeFloat(paddingBottom);			// 4
			stream.writeObject(postalCode);			// *
			stream.writeObject(address);			// *
			stream.writeObject(addressDetail);			// *
			stream.writeObject(stringPairs);			// *
			stream.writeObject(companyName);			// *
			stream.writeObject(title);			// *
			stream.writeObject(phone);			// *
			stream.writeObject(fax);			// *
			
			stream.writeFloat(letterSpacing);			// 4
			stream.writeFloat(lineSpacing);			// 4
			stream.writeFloat(tracking);			// 4
		} catch(IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Field-by-field copy used before scaling. The points and stringPairs lists are cloned with
	 * ArrayList.clone, which is shallow, so the Point2 and StringPair objects are shared with the
	 * source.
	 */
	public Element (Element element)
	{
		baseWidth = element.baseWidth;
		baseHeight = element.baseHeight;
		setKind(element.getKind());
		typeName = element.typeName;
		left = element.left;
		top = element.top;
		width = element.width;
		height = element.height;
		elementId = element.elementId;
		zIndex = element.zIndex;
		lockObject = element.lockObject;
		src = element.src;
		replaceable = element.replaceable;
		originalSrc = element.originalSrc;
		clipLeft = element.clipLeft;
		clipTop = element.clipTop;
		clipWidth = element.clipWidth;
		clipHeight = element.clipHeight;
		// A null points list stays null; a null stringPairs on the source leaves this copy's new
		// empty list in place.
		if (element.points != null) {
			points = (ArrayList<Point2>) element.points.clone();
		}
		color = element.color;
		strokeWidth = element.strokeWidth;
		anchorX = element.anchorX;
		anchorY = element.anchorY;
		sourceWidth = element.sourceWidth;
		sourceHeight = element.sourceHeight;
		
		direction = element.direction;
		fontFamily = element.fontFamily;
		fill = element.fill;
		text = element.text;
		textAlign = element.textAlign;
		fontSize = element.fontSize;
		fontPath = element.fontPath;
		decoration = element.decoration;
		borderColor = element.borderColor;
		borderWidth = element.borderWidth;

		angle = element.angle;
		scale = element.scale;
		flip = element.flip;
		
		textValue = element.textValue;

		marginLeft = element.marginLeft;
		marginTop = element.marginTop;
		marginRight = element.marginRight;
		marginBottom = element.marginBottom;
		
		paddingLeft = element.paddingLeft;
		paddingTop = element.paddingTop;
		paddingRight = element.paddingRight;
		paddingBottom = element.paddingBottom;
		
		skipBase = element.skipBase;
		
		postalCode = element.postalCode;
		address = element.address;
		addressDetail = element.addressDetail;
		if (element.stringPairs != null) {
			stringPairs = (ArrayList<StringPair>) element.stringPairs.clone();
		}
		companyName = element.companyName;
		phone = element.phone;
		fax = element.fax;
		title = element.title;
		
		letterSpacing = element.letterSpacing;
		lineSpacing = element.lineSpacing;
		tracking = element.tracking;
	}
	
	/**
	 * Mirrors writeTo field for field. On a ClassNotFoundException or IOException it returns false
	 * with the fields read so far already overwritten.
	 */
	public boolean readFrom (ObjectInputStream stream)
	{
		int version;
		
		try {
			// The version is consumed so the following reads line up with what writeTo wrote; no
			// read below depends on its value.
			version = stream.readInt();				// 4
			baseWidth = stream.readInt();			// 4
			baseHeight = stream.readInt();			// 4
			kind = stream.readInt();				// 4
			typeName = (String)stream.readObject();	// *
			left = stream.readInt();				// 4
			top = stream.readInt();					// 4
			width = stream.readInt();				// 4
			height = stream.readInt();				// 4
			elementId = (String)stream.readObject();// *
			zIndex = stream.readInt();				// 4
			lockObject = stream.readBoolean();		// 1

			src = (String)stream.readObject();		// *
			
			replaceable = stream.readBoolean();		// 1
			originalSrc = (String)stream.readObject();	// *
			clipLeft = stream.readInt();			// 4
			clipTop = stream.readInt();				// 4
			clipWidth = stream.readInt();			// 4
			clipHeight = stream.readInt();			// 4
			
			points = (ArrayList<Point2>)stream.readObject();
			color = stream.readInt();				// 4
			strokeWidth = stream.readFloat();		// 4
			anchorX = stream.readInt();				// 4
			anchorY = stream.readInt();				// 4
			sourceWidth = stream.readInt();			// 4
			sourceHeight = stream.readInt();		// 4
			
			direction = (String)stream.readObject();		// *
			fontFamily = (String)stream.readObject();		// *
			fill = (String)stream.readObject();		// *
			text = (String)stream.readObject();		// *

			textAlign = (String)stream.readObject();			// *
			fontSize = stream.readFloat();				// 4
			fontPath = (String)stream.readObject();			// *
			decoration = stream.readInt();		// 4
			borderColor = stream.readInt();		// 4
			borderWidth = stream.readInt();			// 4

			angle = stream.readFloat();				// 4
			scale = stream.readFloat();				// 4
			flip = stream.readBoolean();			// 1

			textValue = (String)stream.readObject();		// *
			
			marginLeft = stream.readFloat();		// 4
			marginTop = stream.readFloat();			// 4
			marginRight = stream.readFloat();		// 4
			marginBottom = stream.readFloat();		// 4
			paddingLeft = stream.readFloat();		// 4
			paddingTop = stream.readFloat();		// 4
			paddingRight = stream.readFloat();		// 4
			paddingBottom = stream.readFloat();		// 4
			postalCode = (String)stream.readObject();		// *
			address = (String)stream.readObject();		// *
			addressDetail = (String)stream.readObject();		// *
			stringPairs = (ArrayList<StringPair>)stream.readObject();		// *
			companyName = (String)stream.readObject();		// *
			title = (String)stream.readObject();		// *
			phone = (String)stream.readObject();		// *
			fax = (String)stream.readObject();		// *
			
			letterSpacing = stream.readFloat();		// 4
			lineSpacing = stream.readFloat();		// 4
			tracking = stream.readFloat();      // 4
			
			// The same font family renaming that parseJson does for text elements.
			if (fontFamily.equals("Arphic-Marker-Tai4-Extra-JIS")) {
				fontFamily = "MarkertaiEG4-Extra-SJIS";
			}
		} catch (ClassNotFoundException | IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the known keys in any order and ignores the rest; src gets the given prefix. Any
	 * exception while reading keys, such as a wrong value type, returns false before resolveKind
	 * runs. Afterwards, kind 5 needs its src file to exist, kind 4 swaps in the child bounds and
	 * kind 1 is fitted and resized to its measured text.
	 */
	public boolean parseJson(Context context, JSONObject jsonObject, String prefix)
	{
		JSONObject crop = null;

		try {
			Iterator<String> it = jsonObject.keys();
			
			while (it.hasNext()) {
				String key = it.next();
				
				switch (key) {
					case "type":
						typeName = jsonObject.getString(key);
						break;
					
					case "left":
						left = jsonObject.getInt(key);
						break;

					case "top":
						top = jsonObject.getInt(key);
						break;

					case "width":
						width = jsonObject.getInt(key);
						break;
						
					case "height":
						height = jsonObject.getInt(key);
						break;
						
					case "id":
						elementId = jsonObject.getString(key);
						break;
						
					case "zIndex":
						zIndex = jsonObject.getInt(key);
						break;
						
					case "src":
						src = prefix + jsonObject.getString(key);
						break;
						
					case "replaceable":
						replaceable = jsonObject.getBoolean(key);
						break;
						
					case "lockObject":
						lockObject = jsonObject.getBoolean(key);
						break;
						
					case "direction":					// text
						direction = jsonObject.getString(key);
						break;
						
					case "fontFamily":
						fontFamily = jsonObject.getString(key);
						break;
						
					case "fill":
						fill = jsonObject.getString(key);
						break;
						
					case "text":
						text = jsonObject.getString(key);
						break;
						
					case "textAlign":
						textAlign = jsonObject.getString(key);
						break;
						
					case "angle":
						// The angle's sign is flipped on input, and the child angle of a crop
						// element is flipped the same way.
						angle = (float) jsonObject.getDouble(key) * -1.0f;
						break;
						
					case "scale":
						scale = (float) jsonObject.getDouble(key);
						break;
						
					case "flip":
						flip = jsonObject.getBoolean(key);
						break;

					// border and shadow write the same field, so if both are true the key iterated
					// later decides the decoration.
					case "border":
						if (jsonObject.getBoolean(key)) {
							decoration = 2;
						}
						break;
						
					case "shadow":
						if (jsonObject.getBoolean(key)) {
							decoration = 1;
						}
						break;
					case "child":
						crop = jsonObject.getJSONObject(key);
						
						break;
						
					case "textValueObject":
						textValue = jsonObject.getString(key);
						
						break;
						
					case "needTrack":
						break;
						
					case "onCount":
						break;
						
					default:
						break;
				}
			}
		} catch (Exception e) {
			// Parsing stops at the first bad value; fields set before it keep their new values.
			return false;
		}
		resolveKind();
		
		// An element of kind 5 whose source file is missing is reported as a failed parse.
		if (getKind() == 5 && !EditorUtils.fileExists(this.src)) {
			return false;
		}

		// The outer JSON bounds become the crop rectangle and the child object supplies the
		// image's own position, size, angle, scale and flip; the child src is used without the
		// prefix.
		if (getKind() == 4) {
			this.originalSrc = this.src;

			this.clipLeft = this.left;
			this.clipTop = this.top;
			this.clipWidth = this.width;
			this.clipHeight = this.height;
			this.src = "";
			this.left = 0;
			this.top = 0;
			this.width = 0;
			this.height = 0;
			
			// Without a child object, or when a child key is missing, the image fields keep the
			// zeroed values set above or whatever was read before the exception.
			if (crop != null) {
				try {
					// 別のプロパティ...
					this.src = crop.getString("src");
					this.left = crop.getInt("left");
					this.top = crop.getInt("top");
					this.width = crop.getInt("width");
					this.height = crop.getInt("height");
					this.angle = (float)crop.getDouble("angle") * -1.0f;
					this.scale = (float)crop.getDouble("scale");
					this.flip = crop.getBoolean("flip");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The font size is fitted to the JSON box, then the box is shrunk to the measured text and
		// shifted by alignment.
		if (getKind() == 1) {
			if (this.fontFamily != null && !this.fontFamily.isEmpty()) {
				if (this.fontFamily.equals("Arphic-Marker-Tai4-Extra-JIS")) {
					this.fontFamily = "MarkertaiEG4-Extra-SJIS";
				}

				this.fontPath = EditorUtils.getFontPath(context, this.fontFamily);
			}
			
			this.fontSize = TextRenderer.fitFontSize(context,
					this.text,
					this.fontPath,
					this.direction,
					this.width,
					this.height
					);

			Offset size = TextRenderer.measureLines(context,
					this.text,
					this.fontPath,
					this.direction,
					this.fontSize);
	
			// Vertical text and right-aligned text keep their right edge; centered text keeps its
			// center. Example: left 100, width 300, measured width 200 centered gives 100 + 150 -
			// 100 = 150. Any other textAlign keeps left unchanged.
			if (this.direction.equals("v")) {
				this.left = this.left + this.width - size.dx;
			} else {
				if (this.textAlign.equals("right")) {
					this.left = this.left + this.width - size.dx;
				} else if (this.textAlign.equals("center")) {
					this.left = this.left + this.width / 2 - size.dx / 2;
				}
			}
			
			// From here width and height are the measured text size, not the JSON box.
			this.width = size.dx;
			this.height = size.dy;
		}
		
		return true;
	}
	
	public void applyDesignSize(Context context, Offset size) {
		setDesignSize(size);
	}

	public void setDesignSize(Offset size) {
		this.baseWidth = size.dx;
		this.baseHeight = size.dy;
	}
	
	public boolean hitTestScaled(Context context, int x, int y, int canvasWidth, int canvasHeight)
	{
		Element element = new Element(this);
		
		element.fitTo(context, canvasWidth, canvasHeight);

		return element.hitTest(context, x, y);
	}

	public boolean hitTest(Context context, int x, int y)
	{
		return containsPoint(context, x, y, left, top, width, height, angle);
	}
	
    /**
     * Rotates the rectangle path by angle degrees about its center and tests the point against the
     * resulting region. The clip region is the rotated path's bounding box, cut to ints, so it
     * covers the whole rotated shape.
     */
    public static boolean containsPoint(Context context, int x, int y, int left, int top, int width, int height, float angle)
    {
    	Path path = new Path();
		path.addRect(left, top, left + width, top + height, Path.Direction.CW);
		
		// Integer division, so odd sizes put the center half a unit toward the top-left.
		Point2 center = new Point2(left + width / 2, top + height / 2);

		Matrix m = new Matrix();
		m.setRotate(angle, center.x, center.y);
		path.transform(m);

		RectF rectf = new RectF();
		
		path.computeBounds(rectf, true);
		
		Region region = new Region();
		region.setPath(path, new Region((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.bottom));
		
		if (region.contains(x, y)) {
			return true;
		}
		
		return false;
    }
}
