/*
 * Shows the remote screen through one image matrix built from two parts. First comes a fit of the
 * remote screenWidth by screenHeight into the view; then comes the user's pan and pinch, held in
 * zoom. refit rebuilds that matrix and its inverse after every size, screen or gesture change. The
 * inverse lets callers turn view coordinates into remote-screen pixels. The view also draws a
 * dimming layer, an overlay text and a marker for the active touch; the overlay setters do not
 * redraw by themselves.
 */
package com.velteza.remotehmifree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the remote screen fitted to the view. While scrolling is enabled a drag pans and a pinch
 * zooms; otherwise touches go to the view's touch listener.
 */
public class ZoomableImageView extends ImageView {
    private final Matrix zoom = new Matrix();       // pan and pinch, applied after the fit
    /**
     * Holds the fit followed by zoom; it is rebuilt from scratch in each refit.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Maps view points back to image points. Until the first refit it is the identity, so
     * conversions before layout return the input unchanged.
     */
    private final Matrix inverse = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private boolean scrollEnabled;
    /**
     * True after a single-pointer event other than up. A move pans only when the previous event
     * already set this, so the first move after a pinch does not jump.
     */
    private boolean dragging;
    private float lastX, lastY;
    private int screenWidth, screenHeight;
    private boolean touching;
    private float touchX, touchY;
    private boolean overlayEnable, overlayBeta, waitingScreen;
    private String overlayText = "";
    private int overlayColor = Color.WHITE;
    private int overlayAlpha = 255;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Scales about the pinch focus, so the point under the fingers stays put; e.g.
                // factor 1.1 at focus (100,100) moves (200,100) to (210,100).
                zoom.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    /** Fits the screen into the view (aspect kept, centred), then applies pan and zoom. */
    private void refit() {
        // e.g. an 800x480 remote screen in a 1080x1920 view scales by min(1.35, 4) = 1.35 to
        // 1080x648 and is shifted down (1920-648)/2 = 636.
        matrix.setRectToRect(new RectF(0, 0, screenWidth, screenHeight),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // postConcat puts zoom after the fit, so pan distances and the pinch focus are in view
        // pixels, not remote pixels.
        matrix.postConcat(zoom);
        // Recomputed with the matrix, so toImage conversions match what is drawn.
        matrix.invert(inverse);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit();
    }

    public void setScreenSize(int cx, int cy) {
        screenWidth = cx;
        screenHeight = cy;
        // A new remote screen size drops any pan and zoom and starts again from the plain fit.
        zoom.reset();
        refit();
    }

    public void setScrollEnable(boolean enable) {
        scrollEnabled = enable;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!scrollEnabled) {
            return super.onTouchEvent(e);
        }
        // The detector sees every event first; its onScale changes zoom, and the refit below
        // applies it.
        scaleDetector.onTouchEvent(e);
        boolean single = e.getPointerCount() == 1;
        // Events with two or more pointers never pan, so a pinch only scales.
        if (single && dragging && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            zoom.postTranslate(e.getX() - lastX, e.getY() - lastY);
        }
        dragging = single && e.getActionMasked() != MotionEvent.ACTION_UP;
        // Stored on every event, pinch events included, so each pan delta is measured from the
        // last event seen.
        lastX = e.getX();
        lastY = e.getY();
        refit();
        // Every event is consumed while scrolling is enabled.
        return true;
    }

    private float[] toImage(float x, float y) {
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    /**
     * The matrices hold only scale and translation, so x and y map independently and passing 0 for
     * y does not change the x result.
     */
    public float toImageX(float x) {
        return toImage(x, 0)[0];
    }

    public float toImageY(float y) {
        return toImage(0, y)[1];
    }

    /**
     * The right and bottom edges are outside; e.g. for 800x480, image x 799.9 is inside and 800 is
     * not.
     */
    public boolean isInsideImage(float x, float y) {
        float[] p = toImage(x, y);
        return p[0] >= 0 && p[1] >= 0 && p[0] < screenWidth && p[1] < screenHeight;
    }

    /**
     * touchX and touchY are view coordinates and are drawn as given, without conversion.
     */
    public void startTouch(float x, float y) {
        touching = true;
        touchX = x;
        touchY = y;
        invalidate();
    }

    public void commitActiveTouch() {
        touching = false;
        invalidate();
    }

    public void setOverlayTextEnable(boolean enable) {
        overlayEnable = enable;
    }

    public void setOverlayText(String text) {
        overlayText = text;
    }

    public void setOverlayTextColor(int color) {
        overlayColor = color;
    }

    public void setOverlayTextAlpha(int alpha) {
        overlayAlpha = alpha;
    }

    public void setOverlayTextBeta(boolean beta) {
        overlayBeta = beta;
    }

    /** Called from the timer thread too, hence postInvalidate. */
    public void setOverlayTextWaitingScreen(boolean waiting) {
        waitingScreen = waiting;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 0x99000000 is black at alpha 153 of 255, about 60%, laid over the image drawn by super.
        if (waitingScreen) {
            canvas.drawColor(0x99000000);
        }
        // Text size is one twelfth of the view width, e.g. 90 px in a 1080-px view; the text is
        // centred horizontally with its baseline at mid-height.
        if (overlayEnable || overlayBeta) {
            paint.setColor(overlayColor);
            // setAlpha must follow setColor, because setColor replaces the alpha as well.
            paint.setAlpha(overlayAlpha);
            paint.setTextSize(getWidth() / 12f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(overlayText, getWidth() / 2f, getHeight() / 2f, paint);
        }
        if (touching) {
            paint.setColor(Color.RED);
            paint.setAlpha(128);
            // The radius is 12 density-independent pixels, e.g. 36 px at density 3.
            canvas.drawCircle(touchX, touchY, 12 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
