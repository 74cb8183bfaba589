/*
 * Holds the fixed point lists that WifiTransferWidget turns into one LightSpotAnimator each, built
 * once in the static initializer. Each point is a fraction of screen width (x) and usable height
 * (y), and every path starts between x 0.48 and 0.52; some end past an edge. Every list has at
 * least two points, which LightSpotAnimator needs for its first segment. The list is static and
 * mutable and is shared by every widget instance.
 */
package com.qq.wifi_transfer.wt.ui;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class SpotPaths {
    /**
     * The list order is the order in which animators are created; WidgetHandler picks from them by
     * index, so at least three paths must stay here.
     */
    static List<List<PointF>> paths = new ArrayList<List<PointF>>();

    static {
        {
            // Ends at x 0.0, so the spot's centre reaches the left edge; on a 720 px wide screen
            // the first point sits at about x 358.
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.496875f, 0.59166664f));
            points.add(new PointF(0.3f, 0.58958334f));
            points.add(new PointF(0.234375f, 0.55f));
            points.add(new PointF(0.0f, 0.55f));
            paths.add(points);
        }

        {
            // Eight points give 2000 / 8 = 250 ms per segment, over seven segments, 1750 ms in
            // all.
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.496875f, 0.59166664f));
            points.add(new PointF(0.3f, 0.58958334f));
            points.add(new PointF(0.234375f, 0.55f));
            points.add(new PointF(0.178125f, 0.55f));
            points.add(new PointF(0.178125f, 0.45416668f));
            points.add(new PointF(0.065625f, 0.375f));
            points.add(new PointF(0.065625f, 0.18333334f));
            points.add(new PointF(0.221875f, 0.072916664f));
            paths.add(points);
        }

        {
            // Six points give 2000 / 6 = 333 ms per segment by integer division, 1665 ms over five
            // segments.
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.496875f, 0.59166664f));
            points.add(new PointF(0.403125f, 0.59166664f));
            points.add(new PointF(0.403125f, 0.49583334f));
            points.add(new PointF(0.29375f, 0.41875f));
            points.add(new PointF(0.29375f, 0.25416666f));
            points.add(new PointF(0.459375f, 0.14791666f));
            paths.add(points);
        }

        {
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.515625f, 0.59166664f));
            points.add(new PointF(0.559375f, 0.59166664f));
            points.add(new PointF(0.559375f, 0.5f));
            points.add(new PointF(0.621875f, 0.45625f));
            points.add(new PointF(0.621875f, 0.25208333f));
            points.add(new PointF(0.5625f, 0.20833333f));
            paths.add(points);
        }

        {
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.515625f, 0.59166664f));
            points.add(new PointF(0.596875f, 0.59166664f));
            points.add(new PointF(0.596875f, 0.50625f));
            points.add(new PointF(0.70625f, 0.42916667f));
            points.add(new PointF(0.70625f, 0.24583334f));
            points.add(new PointF(0.55f, 0.1375f));
            paths.add(points);
        }

        {
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.515625f, 0.59166664f));
            points.add(new PointF(0.596875f, 0.59166664f));
            points.add(new PointF(0.596875f, 0.50625f));
            points.add(new PointF(0.70625f, 0.42916667f));
            points.add(new PointF(0.70625f, 0.38125f));
            points.add(new PointF(0.83125f, 0.38125f));
            points.add(new PointF(0.9f, 0.33958334f));
            // An x of 1.125 puts the last point beyond the right edge, so the spot leaves the
            // screen before it hides.
            points.add(new PointF(1.125f, 0.33958334f));

            paths.add(points);
        }

        {
            // Two points make a single segment of 2000 / 2 = 1000 ms.
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.515625f, 0.65625f));
            points.add(new PointF(1.0f, 0.65625f));

            paths.add(points);
        }

        {
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.515625f, 0.60833335f));
            points.add(new PointF(1.0f, 0.60833335f));

            paths.add(points);
        }

        {
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.484375f, 0.60625f));
            points.add(new PointF(0.0f, 0.60625f));

            paths.add(points);
        }

        {
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.484375f, 0.65416664f));
            points.add(new PointF(0.0f, 0.65416664f));

            paths.add(points);
        }

        {
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.484375f, 0.6979167f));
            points.add(new PointF(0.2125f, 0.7f));
            points.add(new PointF(0.14375f, 0.7395833f));
            points.add(new PointF(0.0f, 0.7416667f));

            paths.add(points);
        }

        {
            List<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(0.5125f, 0.6979167f));
            points.add(new PointF(0.7875f, 0.6979167f));
            points.add(new PointF(0.815625f, 0.71666664f));
            points.add(new PointF(0.809375f, 0.875f));
            points.add(new PointF(0.871875f, 0.92291665f));
            // A y of 1.0 is the bottom of the usable height, not of the full display.
            points.add(new PointF(0.871875f, 1.0f));

            paths.add(points);
        }

    }
}
