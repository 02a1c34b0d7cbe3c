/*
 * A Drawable that fills a shape outline with a bitmap. A BitmapShader on an anti-aliased fill
 * paint paints a Path that ShapeBuilder rebuilds for the chosen Shape every time the bounds
 * change. The same path is also stroked whenever strokePaint is non-null.
 */
package com.dortanor.yuanqiutianxia.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.dortanor.yuanqiutianxia.ui.view.shape.ShapeBuilder;

/**
 * 通过path自定义图形的Drawable
 */
public class CustomShapeView extends Drawable {
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Copy of the drawable bounds passed to ShapeBuilder; it is empty until setBounds, so the path
     * built in the constructor uses 0,0,0,0.
     */
    private Rect bounds = new Rect();
    private Path path;
    private Bitmap bitmap;
    private BitmapShader shader;
    private Shape shape;

    public enum Shape {
        HEXAGON,//六边形
        CIRCULAR,//圆
        RECTANGLE,//矩形
        RHOMBUS//菱形
    }


    public CustomShapeView() {
        this(null);
    }

    public CustomShapeView(Bitmap bitmap) {
        this(bitmap, Shape.HEXAGON);
    }


    public CustomShapeView(Bitmap bitmap, Shape shape) {
        this.shape = shape;
        // init comes before setBitmap because setBitmap sets the shader on fillPaint.
        init();
        setBitmap(bitmap);
    }

    private void init() {
        setupPaint();
        buildPath();
    }

    private void ensureFillPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint();
        }
    }

    private void setupPaint() {
        ensureFillPaint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private void ensurePath() {
        if (path == null) {
            path = new Path();
        }
    }

    private void buildPath() {
        ensurePath();
        ShapeBuilder.build(shape, bounds, path);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        if (null == bitmap) {
            shader = null;
            fillPaint.setShader(null);
        } else {
            // The shader is not scaled to the bounds, so the bitmap is drawn at its own size from
            // the canvas origin, and CLAMP repeats its edge pixels wherever the path extends past
            // it.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, fillPaint);
        if (strokePaint != null) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // With no bitmap this falls back to Drawable's default of -1, meaning there is no
        // intrinsic size.
        return null != bitmap ? bitmap.getHeight()
                : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return null != bitmap ? bitmap.getWidth()
                : super.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter affect only the fill paint, never strokePaint.
        if (fillPaint != null) {
            fillPaint.setAlpha(alpha);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Drawable.setBounds(Rect) also ends up here, so every bounds change rebuilds the path.
        bounds.set(left, top, right, bottom);
        buildPath();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (fillPaint != null) {
            fillPaint.setColorFilter(cf);
        }
    }
}
