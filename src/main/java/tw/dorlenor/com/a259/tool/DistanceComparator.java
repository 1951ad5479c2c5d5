package tw.dorlenor.com.a259.tool;

import java.util.Comparator;

import tw.dorlenor.com.a259.object.MapObject;
import tw.dorlenor.com.a259.view.Type1MapListView;

/**
 * Orders places by their distance from the current position (Type1MapListView.getDistance).
 */
public class DistanceComparator implements Comparator<MapObject> {
	/** Farthest first; places without coordinates (-1) and without a position (-2) come last. */
	public static final int ORDER_DISTANCE_DESC = 1;

	private final int mOrder;

	public DistanceComparator(int order) {
		mOrder = order;
	}

	@Override
	public int compare(MapObject a, MapObject b) {
		int ascending = Double.compare(Type1MapListView.getDistance(a), Type1MapListView.getDistance(b));
		return mOrder == ORDER_DISTANCE_DESC ? -ascending : ascending;
	}
}
