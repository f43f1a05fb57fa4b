package com.zalbetro.bankotp.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class PointsOverlayView extends View {
    PointF[] points;
    private Paint paint;

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PointsOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.YELLOW); // Set the color of the points
        paint.setStyle(Paint.Style.FILL); // Fill the shapes
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (points != null) {
            for (PointF point : points) {
                canvas.drawCircle(point.x, point.y, 10, paint); // Draw a circle at each point
            }
        }
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate(); // Request view invalidation to redraw
    }
}
