/*
 * Turns one named parameter of a sample collection into a function of time by linear interpolation
 * between its points.
 */
package pl.fenlenor.sdk;

import java.util.ArrayList;
import java.util.List;

public class FenlenorInterpolator {

    static class Point {
        double x = 0;
        double y = 0;
    }

    private final List<Point> srcPoints =  new ArrayList<>();

    /**
     * Rebuilds the points in collection order, which y expects to be ascending in timestamp.
     */
    public void setSrcPoints(FenlenorSamples collection, String param) {
        srcPoints.clear();
        collection.getCollection().forEach(item ->{
            Point point = new Point();
            point.x = item.getTimestamp();
            point.y = item.getParam(param);
            srcPoints.add(point);
        });
    }

    /**
     * Empty input gives 0; an x outside the range takes the nearest end's y; a zero-width segment
     * gives 0.
     */
    public double y(double x) {
        if (srcPoints.size() < 1) {
            return 0;
        }
        if (x<=srcPoints.get(0).x) { return srcPoints.get(0).y; }
        if (x>=srcPoints.get(srcPoints.size() - 1).x) { return srcPoints.get(srcPoints.size() - 1).y; }
        for(var i = 0; i < srcPoints.size() - 1; i++) {
            if((x >= srcPoints.get(i).x)&&(x <= srcPoints.get(i + 1).x)) {
                var diff = (srcPoints.get(i + 1).x - srcPoints.get(i).x);
                if(diff != 0) {
                    // Points (0, 10) and (100, 30) at x = 25 give 10 + 0.2 * 25 = 15.
                    return srcPoints.get(i).y + ((srcPoints.get(i + 1).y - srcPoints.get(i).y) / diff) * (x - srcPoints.get(i).x);
                }
                return 0;
            }
        }
        return 0;
    }
}
