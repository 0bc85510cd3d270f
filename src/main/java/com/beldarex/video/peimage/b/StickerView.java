/*
 * Shows one bitmap sticker on a canvas and lets the user move, pinch-scale, rotate-and-scale,
 * flip, delete or raise it by touch. A single Matrix holds the sticker's whole transform. Touch
 * handling changes that matrix with post-operations and invalidates the view. onDraw then maps the
 * bitmap's four corners through the matrix to draw the border and place the four handle
 * rectangles. The hit tests in onTouchEvent read those rectangles, so they reflect the most recent
 * draw, and setBitmap must run before touches reach the view because the geometry methods
 * dereference image.
 */
package com.beldarex.video.peimage.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.beldarex.video.peimage.R;
import com.beldarex.video.peimage.VideoEditorActivity;

public class StickerView extends AppCompatImageView {

    private Context context;
    /**
     * Holds the first bitmap passed to setBitmap; later calls leave it unchanged.
     */
    private Bitmap masterBitmap = null;
    private Bitmap image;
    private PointF center = new PointF();
    /**
     * Screen-space hit boxes for the delete, resize, flip and bring-to-front handles, rebuilt in
     * each onDraw.
     */
    private Rect deleteRect, resizeRect, flipRect, topRect;
    private Paint borderPaint;

    private int deleteW, deleteH, resizeW, resizeH, flipW, flipH, topW, topH;
    private int screenWidth, screenHeight;

    /**
     * baseWidth is the bitmap's unscaled width, the divisor for the pinch scale estimate.
     */
    private float lastX, lastY, startAngle, startDistance, startSpan, baseWidth;
    /**
     * Half the bitmap diagonal; the rotate handle divides its finger distance by it to estimate
     * the absolute scale.
     */
    private double baseRadius;
    private boolean dragging, rotating, flipped, inEdit = true, scaling;
    private Matrix matrix = new Matrix();

    /**
     * minScale and maxScale bound the scale and are set in loadIcons from the screen width;
     * rotAngle, sx, sy, tx and ty cache matrix values at the last onDraw for the getters.
     */
    private float minScale = 0.5f, maxScale = 1.2f, rotAngle = 0, sx=0, sy=0, tx=0, ty=0;
    private Bitmap flipIcon, resizeIcon, deleteIcon, topIcon;

    private static final float MIN_SPAN = 20, SCALE = 0.09f;
    private final long timeStamp = 0;
    private DisplayMetrics metrics;

    public StickerView (Context context) {
        super (context);
        this.context = context;
        init ();
    }

    /**
     * Angle in degrees from the sticker's mapped top-left corner (the matrix translation, where
     * bitmap (0,0) lands) to the first pointer, measured by atan2 in screen coordinates.
     */
    private float angleTo(MotionEvent event) {
        float[] values = new float[9];
        matrix.getValues(values);
        float x0 = values[0] * 0 + values[1] * 0 + values[2];
        float y0 = values[3] * 0 + values[4] * 0 + values[5];
        return (float) Math.toDegrees (Math.atan2 (event.getY(0) - y0,
                event.getX(0) - x0));
    }

    /**
     * Distance from the first pointer to center, so center must first be set by updateCenter.
     */
    private float distanceTo(MotionEvent event) {
        return (float) Math.hypot (event.getX(0) - center.x,
                event.getY(0) - center.y);
    }

    /**
     * Maps bitmap corners (0,0) and (width,height) through the matrix and takes their midpoint;
     * since those corners are diagonal, this is the visual center at any rotation.
     */
    private void computeCenter(PointF result) {
        float[] values = new float[9];
        matrix.getValues(values);
        float x0 = values[0] * 0 + values[1] * 0 + values[2];
        float y0 = values[3] * 0 + values[4] * 0 + values[5];
        float x1 = values[0] * image.getWidth () + values[1] * image.getHeight () + values[2];
        float y1 = values[3] * image.getWidth () + values[4] * image.getHeight () + values[5];
        result.set ((x0 + x1)/2, (y0 + y1)/2);
    }

    /**
     * Sets center to the midpoint of the mapped top-left corner and the first pointer. When the
     * finger is on the bottom-right resize handle, this is about the sticker's center, so rotation
     * and scaling pivot there.
     */
    private void updateCenter(MotionEvent event) {
        float[] values = new float[9];
        matrix.getValues(values);
        float x0 = values[0] * 0 + values[1] * 0 + values[2];
        float y0 = values[3] * 0 + values[4] * 0 + values[5];
        float x1 = x0 + event.getX(0);
        float y1 = y0 + event.getY(0);
        center.set (x1/2, y1/2);
    }

    private boolean hitsRect(MotionEvent event, Rect hitRect) {
        int hitL = hitRect.left,
                hitR = hitRect.right,
                hitTop = hitRect.top,
                hitBot = hitRect.bottom;
        return (event.getX(0) >= hitL && event.getX(0) <= hitR
                && event.getY(0) >= hitTop && event.getY(0) <= hitBot);
    }

    /**
     * Like hitsRect but with the resize box grown by 20 px on every side, so the small handle is
     * easier to grab and to stay on during a drag.
     */
    private boolean hitsResizeArea(MotionEvent event) {
        int hitL = resizeRect.left - 20,
                hitR = resizeRect.right + 20,
                hitTop = resizeRect.top - 20,
                hitBot = resizeRect.bottom + 20;
        return (event.getX(0) >= hitL && event.getX(0) <= hitR
                && event.getY(0) >= hitTop && event.getY(0) <= hitBot);
    }

    /**
     * Maps all four bitmap corners to the screen and orders them top-left, top-right,
     * bottom-right, bottom-left, so the quad test walks the perimeter in sequence.
     */
    private boolean hitsImage(MotionEvent event) {
        float[] values = new float[9];
        matrix.getValues(values);
        float x0 = values[0] * 0 + values[1] * 0 + values[2];
        float y0 = values[3] * 0 + values[4] * 0 + values[5];
        float x1 = values[0] * image.getWidth () + values[1] * 0 + values[2];
        float y1 = values[3] * image.getWidth () + values[4] * 0 + values[5];
        float x2 = values[0] * 0 + values[1] * image.getHeight () + values[2];
        float y2 = values[3] * 0 + values[4] * image.getHeight () + values[5];
        float x3 = values[0] * image.getWidth () + values[1] * image.getHeight () + values[2];
        float y3 = values[3] * image.getWidth () + values[4] * image.getHeight () + values[5];

        float[] xPoints = new float[4];
        float[] yPoints = new float[4];
        xPoints[0] = x0; yPoints[0] = y0;
        xPoints[1] = x1; yPoints[1] = y1;
        xPoints[2] = x3; yPoints[2] = y3;
        xPoints[3] = x2; yPoints[3] = y2;

        float px = event.getX(0), py = event.getY(0);
        return isInsideQuad(xPoints, yPoints, px, py);
    }

    // The point is inside when the four triangles it forms with the quad's sides
    // (Heron's formula) add up to the quad's area.
    private boolean isInsideQuad(float[] xPoints, float[] yPoints, float px, float py) {

        final double area = 0.5,
                l1 = Math.hypot (xPoints[0] - xPoints[1], yPoints[0] - yPoints[1]),
                l2 = Math.hypot (xPoints[1] - xPoints[2], yPoints[1] - yPoints[2]),
                l3 = Math.hypot (xPoints[3] - xPoints[2], yPoints[3] - yPoints[2]),
                l4 = Math.hypot (xPoints[0] - xPoints[3], yPoints[0] - yPoints[3]),
                l5 = Math.hypot (px - xPoints[0], py - yPoints[0]),
                l6 = Math.hypot (px - xPoints[1], py - yPoints[1]),
                l7 = Math.hypot (px - xPoints[2], py - yPoints[2]),
                l8 = Math.hypot (px - xPoints[3], py - yPoints[3]),
                s1 = (l1 + l5 + l6) / 2,
                s2 = (l2 + l6 + l7) / 2,
                s3 = (l3 + l7 + l8) / 2,
                s4 = (l4 + l8 + l5) / 2;
        double s = Math.sqrt (s1 * (s1 - l1) * (s1 - l5) * (s1 - l6))
                        + Math.sqrt (s2 * (s2 - l2) * (s2 - l6) * (s2 - l7))
                        + Math.sqrt (s3 * (s3 - l3) * (s3 - l7) * (s3 - l8))
                        + Math.sqrt (s4 * (s4 - l4) * (s4 - l8) * (s4 - l5));
        // l1 * l2 is the mapped rectangle's area, from two adjacent sides. The triangle sum
        // matches it within 0.5 only when the point is inside or on an edge, and exceeds it
        // outside.
        return (Math.abs (l1 * l2 - s) < area);
    }

    /**
     * Finger distance for a two-pointer gesture; any other pointer count gives 0.
     */
    private float spanOf(MotionEvent event) {
        float span = 0;
        if (event.getPointerCount() == 2) {
            final float x = event.getX(0) - event.getX(1);
            final float y = event.getY(0) - event.getY(1);
            span = (float) Math.sqrt (x * x + y * y);
        }
        return span;
    }

    private void init() {
        deleteRect = new Rect();
        resizeRect = new Rect();
        flipRect = new Rect();
        topRect = new Rect();

        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.red_e73a3d));
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        // Screen size is read once here; loadIcons and setBitmap use only the width, for both
        // axes.
        metrics = getResources ().getDisplayMetrics ();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private void computeRadius() {
        baseRadius = Math.hypot (image.getWidth (), image.getHeight ())/2;
    }

    /**
     * Besides decoding the handle icons, sets the scale bounds from the bitmap's longer side.
     * Example on a 1080 px wide screen with a 540 x 300 bitmap: minScale = 135 / 540 = 0.25 and
     * maxScale = 1080 / 540 = 2. A side under 135 px gives minScale 1, and one wider than the
     * screen gives maxScale 1.
     */
    private void loadIcons() {
        if (image.getWidth() >= image.getHeight()) {
            if (image.getWidth () < screenWidth / 8)
                minScale = 1;
            else
                minScale = (screenWidth / 8) *1.0f / image.getWidth ();
            if (image.getWidth () <= screenWidth)
                maxScale = (screenWidth) *1.0f / image.getWidth ();
            else
                maxScale = 1;
        }
        else {
            if (image.getHeight () < screenWidth / 8)
                minScale = 1;
            else
                minScale = (screenWidth / 8) *1.0f / image.getHeight ();
            if (image.getHeight () <= screenWidth)
                maxScale = (screenWidth) *1.0f / image.getHeight ();
            else
                maxScale = 1;
        }

        topIcon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_top_enable);

        deleteIcon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_delete);

        flipIcon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_flip);

        resizeIcon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_resize);

        // Handles are drawn at 70% of the icons' native size.
        deleteW = (int) (0.7f*deleteIcon.getWidth());
        deleteH = (int) (0.7f*deleteIcon.getHeight());
        resizeW = (int) (0.7f*resizeIcon.getWidth());
        resizeH = (int) (0.7f*resizeIcon.getHeight());
        flipW = (int) (0.7f*flipIcon.getWidth());
        flipH = (int) (0.7f*flipIcon.getHeight());
        topW = (int) (0.7f*topIcon.getWidth());
        topH = (int) (0.7f*topIcon.getHeight());
    }

    public float getAngle() {
        // onDraw stores atan2(v[1], v[0]), which for an unflipped rotation matrix is the negative
        // of the rotation angle rounded to whole degrees, so negating it gives the angle back.
        return -1*rotAngle;
    }
    /**
     * These getters return raw matrix entries cached at the last onDraw; once rotated, v[0] and
     * v[4] mix the scale with the cosine of the angle.
     */
    public float getScaleFactorX() {
        return sx;
    }
    public float getScaleFactorY() {
        return sy;
    }
    public float getOffsetX() {
        return tx;
    }
    public float getOffsetY() {
        return ty;
    }
    public Bitmap getMasterBitmap() {
        return masterBitmap;
    }

    @Override protected void onDraw(Canvas canvas) {
        if (image != null) {
            float[] v = new float[9];
            matrix.getValues(v);

            // Mapped corners: (x0,y0) from bitmap (0,0), (x1,y1) from (width,0), (x2,y2) from
            // (0,height) and (x3,y3) from (width,height).
            float x0 = v[0] * 0 + v[1] * 0 + v[2];
            float y0 = v[3] * 0 + v[4] * 0 + v[5];
            float x1 = v[0] * image.getWidth() + v[1] * 0 + v[2];
            float y1 = v[3] * image.getWidth() + v[4] * 0 + v[5];
            float x2 = v[0] * 0 + v[1] * image.getHeight() + v[2];
            float y2 = v[3] * 0 + v[4] * image.getHeight() + v[5];
            float x3 = v[0] * image.getWidth() + v[1] * image.getHeight() + v[2];
            float y3 = v[3] * image.getWidth() + v[4] * image.getHeight() + v[5];

            rotAngle = (float) Math.round(Math.atan2(v[1], v[0])
                    * (180 / Math.PI));
            sx = v[0]; sy = v[4]; tx = v[2]; ty = v[5];

            canvas.save();
            canvas.drawBitmap(image, matrix, null);

            // The delete handle is centered on the mapped top-right corner. Resize sits on
            // bottom-right, bring-to-front on top-left and flip on bottom-left. These rectangles
            // are updated even when inEdit is false, and onTouchEvent tests them either way.
            deleteRect.left = (int) (x1 - deleteW/2);
            deleteRect.right = (int) (x1 + deleteW/2);
            deleteRect.top = (int) (y1 - deleteH/2);
            deleteRect.bottom = (int) (y1 + deleteH/2);

            resizeRect.left = (int) (x3 - resizeW/2);
            resizeRect.right = (int) (x3 + resizeW/2);
            resizeRect.top = (int) (y3 - resizeH/2);
            resizeRect.bottom = (int) (y3 + resizeH/2);

            topRect.left = (int) (x0 - topW/2);
            topRect.right = (int) (x0 + topW/2);
            topRect.top = (int) (y0 - topH/2);
            topRect.bottom = (int) (y0 + topH/2);

            flipRect.left = (int) (x2 - flipW/2);
            flipRect.right = (int) (x2 + flipW/2);
            flipRect.top = (int) (y2 - flipH/2);
            flipRect.bottom = (int) (y2 + flipH/2);

            // Border and handle icons are drawn only in edit mode; the bitmap itself always is.
            if (inEdit) {
                canvas.drawLine(x0, y0, x1, y1, borderPaint);
                canvas.drawLine(x1, y1, x3, y3, borderPaint);
                canvas.drawLine(x2, y2, x3, y3, borderPaint);
                canvas.drawLine(x2, y2, x0, y0, borderPaint);

                canvas.drawBitmap(deleteIcon, null, deleteRect, null);
                canvas.drawBitmap(resizeIcon, null, resizeRect, null);
                canvas.drawBitmap(flipIcon, null, flipRect, null);
                canvas.drawBitmap(topIcon, null, topRect, null);
            }

            canvas.restore();
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {

        // consumed stays true unless ACTION_DOWN hits nothing. Returning false then makes Android
        // send this view no more events of that gesture, and onUpdated is skipped.
        boolean consumed = true;

        // The ACTION_DOWN checks run in order, so a press on a handle that overlaps a bitmap
        // corner goes to the handle, never to dragging.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                if (hitsRect(event, deleteRect)) {
                    if (listener != null)
                        listener.onDeleted(this);
                }
                else if (hitsResizeArea(event)) {
                    // Recording the start angle and distance here lets each move apply only the
                    // change since the previous event.
                    rotating = true;
                    startAngle = angleTo(event);
                    updateCenter(event);
                    startDistance = distanceTo(event);
                }
                else if (hitsRect(event, flipRect)) {
                    // Mirrors horizontally in screen space about the sticker's center, so it flips
                    // in place rather than jumping.
                    PointF cent = new PointF();
                    computeCenter(cent);
                    matrix.postScale(-1, 1, cent.x, cent.y);
                    flipped = !flipped;
                    invalidate();
                }
                else if (hitsRect(event, topRect)) {
                    // bringToFront reorders the view within its parent, and the listener is told
                    // afterwards.
                    bringToFront();
                    if (listener != null)
                        listener.onBringToFront(this);
                }
                else if (hitsImage(event)) {
                    dragging = true;
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                    // Only a press on the bitmap body selects the sticker in the activity; handle
                    // presses do not.
                    if (context instanceof VideoEditorActivity) {
                        ((VideoEditorActivity) context).setSelectedSticker(this);
                    }
                }
                else
                    consumed = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger starts pinch scaling only if the fingers are more than 20 px
                // apart. Either way it ends dragging and rotating, so a pinch never mixes with
                // them.
                if (spanOf(event) > MIN_SPAN) {
                    startSpan = spanOf(event);
                    scaling = true;
                    updateCenter(event);
                }
                else {
                    scaling = false;
                }
                dragging = false;
                rotating = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (scaling) {
                    float span = spanOf(event);
                    float scaler = 1.0f, newScale = 1.0f;
                    if (span == 0 || span < MIN_SPAN) {}
                    else {
                        // startSpan stays fixed for the gesture, so this factor is applied again
                        // on every move event. Example: fingers held at twice the start span give
                        // 1 + 1 * 0.09 = 1.09, a 9% growth per event until a bound is reached.
                        scaler = 1 + (span / startSpan - 1) * SCALE;
                    }
                    // Distance between the bottom-left and bottom-right handles, over the unscaled
                    // width, so rotation leaves it alone. Example: handles 300 px apart on a 200 px
                    // bitmap give 1.5 before the scaler is applied.
                    newScale = scaler * (float) Math.hypot(flipRect.left - resizeRect.left, flipRect.top - resizeRect.top) / baseWidth;
                    // At a bound, only steps back inside are allowed; shrinking below minScale or
                    // growing above maxScale becomes a scale of 1.
                    if ((newScale <= minScale && scaler < 1) || (newScale >= maxScale && scaler > 1)) {
                        scaler = 1;
                    }
                    else {
                        startDistance = distanceTo(event);
                    }
                    matrix.postScale(scaler, scaler, center.x, center.y);
                    invalidate();
                }
                else if (rotating) {
                    float newAngle = angleTo(event)- startAngle;
                    // The rotation applied is twice the finger's angle change about the pivot;
                    // startAngle is then reset so the next move adds only the new change.
                    matrix.postRotate(2*newAngle, center.x, center.y);
                    startAngle = angleTo(event);

                    // scaler is the finger-distance change since the last accepted step, while
                    // newScale estimates the absolute scale. Example: baseRadius 200 with the
                    // finger 300 px from center gives newScale 1.5.
                    float scaler = distanceTo(event)/startDistance;
                    double newScale = distanceTo(event) / baseRadius;
                    if ((newScale <= minScale && scaler < 1) || (newScale >= maxScale && scaler > 1)) {
                        // At a bound, leaving the enlarged resize area ends the rotate gesture;
                        // inside it, the finger may keep rotating without scaling.
                        if (!hitsResizeArea(event))
                            rotating = false;
                        scaler = 1;
                    }
                    else {
                        // startDistance advances only on accepted steps, so a refused step's
                        // distance change is measured again from the old start.
                        startDistance = distanceTo(event);
                    }
                    matrix.postScale(scaler, scaler, center.x, center.y);
                    invalidate();
                }
                else if (dragging) {
                    float newX = event.getX(0), newY = event.getY(0);

                    // Translates by the finger's movement since the previous event.
                    matrix.postTranslate(newX - lastX,
                            newY - lastY);
                    lastX = newX; lastY = newY;
                    invalidate();
                }
                // Runs on every move, whatever the mode, passing false to the activity's
                // setAdReady.
                if (context instanceof VideoEditorActivity) {
                    ((VideoEditorActivity) context).setAdReady(false);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Lifting the last finger or a cancel clears every mode.
                dragging = false;
                rotating = false;
                scaling = false;
                break;
            }
        }

        if (consumed && listener != null) {
            listener.onUpdated(this);
        }
        return consumed;
    }

    /**
     * Resets the transform, so any earlier position, rotation and flip is discarded. The order
     * matters: computeRadius and loadIcons read the new image, and initScale needs the bounds that
     * loadIcons sets.
     */
    public void setBitmap(Bitmap image) {
        matrix.reset ();
        this.image = image;

        if (masterBitmap == null)
            masterBitmap = image;

        computeRadius ();
        loadIcons ();

        int w = this.image.getWidth();
        int h = this.image.getHeight();

        int w2 = w / 2;
        int h2 = h / 2;

        baseWidth = w*1.0f;

        // Starts at the midpoint of the bounds, for example 1.125 for bounds 0.25 and 2. The
        // bitmap is scaled about its own center, and the translation then moves that center to
        // (screenWidth/2, screenWidth/2).
        float initScale = (minScale + maxScale)/2;
        matrix.postScale(initScale, initScale, w2, h2);
        matrix.postTranslate(screenWidth/2-w2, screenWidth/2-h2);

        invalidate ();
    }

    @Override
    public void setImageResource (int img) {
        // Routes resource images through setBitmap, so they get the same matrix, bounds and
        // handles as any other bitmap.
        setBitmap (BitmapFactory.decodeResource(getResources(), img));
    }

    /**
     * Toggles the border and handles; the bitmap stays drawn either way.
     */
    public void setInEdit(boolean edit) {
        this.inEdit = edit;
        invalidate();
    }

    /**
     * onDeleted is raised by a press on the delete icon. onBringToFront follows bringToFront.
     * onUpdated follows any consumed touch.
     */
    public interface OperationListener {
        void onDeleted(StickerView stickerView);
        void onUpdated(StickerView stickerView);
        void onBringToFront(StickerView stickerView);
    }

    /**
     * May be null; each callback site checks for null first.
     */
    private OperationListener listener;

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }
}
