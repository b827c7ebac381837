/*
 * A Path that also logs each moveTo and lineTo call as a segment object, in call order. It also
 * defines the marker point that breaks stroke data into separate pieces.
 */
package jp.co.norlarel.mamedroid.fudemameapp.draw;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.norlarel.collection.Point2;

public class RecordingPath extends Path implements Serializable {
	public interface Segment {}

	public static class LineSegment implements Segment, Serializable {
		public LineSegment(float x, float y) {
		}
	}

	public static class MoveSegment implements Segment, Serializable {
		public MoveSegment(float x, float y) {
		}
	}

    public static final Point2 offscreenPoint = new Point2(-5000, -5000);

    /**
     * Matches only a point equal to (-5000, -5000) on both axes.
     */
    public static boolean isOffscreen(Point2 p) {
        return p.x == offscreenPoint.x && p.y == offscreenPoint.y;
    }

	private final ArrayList<Segment> segments = new ArrayList<>();

	@Override
	public void lineTo(float x, float y) {
		segments.add(new LineSegment(x, y));
		super.lineTo(x, y);
	}

	@Override
	public void moveTo(float x, float y) {
		segments.add(new MoveSegment(x, y));
		super.moveTo(x, y);
	}
}
