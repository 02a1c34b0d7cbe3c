/*
 * Turns a shape choice into a Path inside the given bounds. The path passed in is cleared first,
 * so the same object can be reused on every draw without shapes piling up.
 */
package com.dortanor.yuanqiutianxia.ui.view.shape;

import android.graphics.Path;
import android.graphics.Rect;

import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;

/**
 * 按形状在bounds内生成路径（圆、六边形、菱形居中，取内切尺寸）
 */
public class ShapeBuilder {

    public static void build(CustomShapeView.Shape shape, Rect bounds, Path path) {
        path.reset();
        float cx = bounds.exactCenterX(), cy = bounds.exactCenterY();
        // Half the shorter side, so round and pointed shapes fit inside non-square bounds.
        // Example: bounds 200 by 100 give cx 100, cy 50 and r 50.
        float r = Math.min(bounds.width(), bounds.height()) / 2f;
        switch (shape) {
            case CIRCULAR:
                path.addCircle(cx, cy, r, Path.Direction.CW);
                break;
            case RECTANGLE:
                // The rectangle ignores r and fills the whole bounds.
                path.addRect(bounds.left, bounds.top, bounds.right, bounds.bottom, Path.Direction.CW);
                break;
            case RHOMBUS:
                path.moveTo(cx, cy - r);
                path.lineTo(cx + r, cy);
                path.lineTo(cx, cy + r);
                path.lineTo(cx - r, cy);
                path.close();
                break;
            case HEXAGON:
                for (int i = 0; i < 6; i++) {
                    // Steps 60 degrees per vertex, starting at minus 90, so the first vertex sits
                    // straight above the centre, at (100, 0) in the example. The hexagon has a
                    // point at top and bottom.
                    double angle = Math.PI / 3 * i - Math.PI / 2;
                    float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                break;
        }
    }
}
