package com.zalbetro.bankotp.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zalbetro.bankotp.R;

public final class QrCodeFinderView extends RelativeLayout {
    private static final int[] laserAlphas = {
            0x00, 0x40, 0x80, 0xC0, 0xFF, 0xC0, 0x80, 0x40
    };

    private int maskColor;
    private int frameColor;
    private int laserColor;
    private int frameStrokeWidth;
    private int cornerLength;
    private int cornerWidth;
    private int laserIndex;

    private Rect frameRect;

    private Paint paint = new Paint();

    public QrCodeFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrCodeFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = getResources();
        maskColor = resources.getColor(R.color.qr_code_finder_mask);
        frameColor = resources.getColor(R.color.qr_code_finder_frame);
        laserColor = resources.getColor(R.color.qr_code_finder_laser);
        resources.getColor(R.color.qr_code_white);
        frameStrokeWidth = 1;
        cornerWidth = 20;
        cornerLength = 80;
        laserIndex = 0;

        initView(context);
    }

    private void initView(Context context) {
        if (isInEditMode()) {
            return;
        }
        setWillNotDraw(false);

        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_qr_code_scanner, this);

        FrameLayout scanner = view.findViewById(R.id.qr_code_fl_scanner);

        frameRect = new Rect();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scanner.getLayoutParams();
        frameRect.left = (Utility.getScreenWidth(context) - layoutParams.width) / 2;
        frameRect.top = (Utility.getScreenHeight(context) - layoutParams.height) / 2;

        frameRect.top -= layoutParams.bottomMargin;

        frameRect.right = frameRect.left + layoutParams.width;
        frameRect.bottom = frameRect.top + layoutParams.height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        Rect frame = frameRect;
        if (frame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(this.maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        drawFrame(canvas, frame);
        drawCorners(canvas, frame);
        drawLaser(canvas, frame);

        // Request another update at the animation interval, but don't repaint the entire viewfinder mask.
        postInvalidateDelayed(100, frame.left, frame.top, frame.right, frame.bottom);
    }

    private void drawFrame(Canvas canvas, Rect frame) {
        paint.setColor(frameColor);
        canvas.drawRect(frame.left + cornerLength, frame.top, frame.right - cornerLength, frame.top + frameStrokeWidth, paint);
        canvas.drawRect(frame.left, frame.top + cornerLength, frame.left + frameStrokeWidth, frame.bottom - cornerLength, paint);
        canvas.drawRect(frame.right - frameStrokeWidth, frame.top + cornerLength, frame.right, frame.bottom - cornerLength, paint);
        canvas.drawRect(frame.left + cornerLength, frame.bottom - frameStrokeWidth, frame.right - cornerLength, frame.bottom, paint);
    }

    private void drawCorners(Canvas canvas, Rect frame) {
        paint.setColor(laserColor);
        // Set the paint color to opaque
        paint.setAlpha(0xFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(cornerWidth);

        int left = frame.left - cornerLength / 2;
        int right = frame.right + cornerLength / 2;
        int top = frame.top - cornerLength / 2;
        int bottom = frame.bottom + cornerLength / 2;

        // Top-left
        canvas.drawRect(left, top, left + cornerLength, top + cornerWidth, paint);
        canvas.drawRect(left, top, left + cornerWidth, top + cornerLength, paint);

        // Top-right
        canvas.drawRect(right - cornerLength, top, right, top + cornerWidth, paint);
        canvas.drawRect(right - cornerWidth, top, right, top + cornerLength, paint);

        // Bottom-left
        canvas.drawRect(left, bottom - cornerLength, left + cornerWidth, bottom, paint);
        canvas.drawRect(left, bottom - cornerWidth, left + cornerLength, bottom, paint);

        // Bottom-right
        canvas.drawRect(right - cornerLength, bottom - cornerWidth, right, bottom, paint);
        canvas.drawRect(right - cornerWidth, bottom - cornerLength, right, bottom, paint);
    }

    private void drawLaser(Canvas canvas, Rect frame) {
        paint.setColor(laserColor);
        paint.setAlpha(laserAlphas[laserIndex]);
        laserIndex = (laserIndex + 1) % laserAlphas.length;

        int middle = frame.height() / 2 + frame.top;
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
    }
}
