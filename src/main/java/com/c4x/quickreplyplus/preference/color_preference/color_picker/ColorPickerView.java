package com.c4x.quickreplyplus.preference.color_preference.color_picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * <p>
 * <b>ColorPickerView</b> is a {@link View} that allows user to select a color from visual representation
 * of the HSV color model
 * </p>
 * <p>
 * This view can be used to implement custom color picker screen
 * </p>
 */
public class ColorPickerView extends View {
    /**
     * A paint object used to draw the bitmap
     */
    public Paint bitmapPaint = new Paint();
    /**
     * A paint object used to draw the hue area
     */
    public Paint huePaint;
    /**
     * A paint object used to draw the saturation area
     */
    public Paint saturationPaint;
    /**
     * A paint object used to draw the border
     */
    public Paint borderPaint;
    /**
     * The radius of the color picker (outer border included)
     */
    public float radius;
    /**
     * The currently selected color
     */
    public int selectedColor = 0;
    /**
     * The bitmap used for drawing the color wheel
     */
    public Bitmap bitmap;
    /**
     * The canvas used to draw the bitmap
     */
    public Canvas canvas;
    /**
     * {@code true} when finger touches on this view
     */
    public boolean touching = false;
    /**
     * Interface for communicate with parent
     */
    public OnColorSelectedListener colorSelectedListener;
    /**
     * Interface for communicate with parent
     */
    public OnColorTouchListener colorTouchListener;

    /**
     * Constructs a new instance
     *
     * @param context context to init {@link View}
     * @param attrs   attributes to init {@link View}
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Gets a selected color from given coordinates
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return selected color from given coordinates
     */
    public final int getColorAt(float x, float y) {
        // calculate radius from coordinate to the center
        double r = Math.sqrt(((y - radius) * (y - radius)) + ((x - radius) * (x - radius)));
        // outside the color wheel, return black
        if (r > radius) {
            // The corners of the square view lie beyond the radius and always yield black.
            return Color.BLACK;
        }
        // Precondition: onDraw has run, since the bitmap is created there.
        return bitmap.getPixel((int) x, (int) y);
    }

    /**
     * Gets currently selected color
     *
     * @return selected color
     */
    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paints and bitmap are built once, on the first draw, from the radius and size measured
        // then; a later size change does not rebuild them.
        if (huePaint == null || saturationPaint == null) {
            // draw hue circle
            int[] hueColors = new int[]{Color.RED, Color.rgb(0xff, 0xa5, 0), Color.YELLOW, Color.GREEN,
                    Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
            // The sweep starts at 3 o'clock; red at both ends closes the hue circle without a
            // seam.
            Shader hueShader = new SweepGradient(radius, radius, hueColors, null);
            huePaint = new Paint();
            huePaint.setAntiAlias(true);
            huePaint.setStrokeWidth(10);
            huePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            huePaint.setShader(hueShader);
            // define pre-color hard stops
            int[] centerColors = new int[]{Color.WHITE, Color.WHITE & 0x00FFFFFF, Color.TRANSPARENT, Color.BLACK};
            float[] positions = new float[]{0.03f, 0.40f, 0.70f, 1.00f};
            // draw saturation circle
            Shader saturationShader = new RadialGradient(radius, radius, radius, centerColors, positions, Shader.TileMode.REPEAT);
            saturationPaint = new Paint();
            saturationPaint.setAntiAlias(true);
            saturationPaint.setStrokeWidth(10);
            saturationPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            saturationPaint.setShader(saturationShader);
            // draw border
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(Color.BLACK);
            borderPaint.setStrokeWidth(10);
            borderPaint.setStyle(Paint.Style.STROKE);
            // init Bitmap
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
        }
        // draw the Bitmap
        this.canvas.drawCircle(radius, radius, radius - 10f, huePaint);
        this.canvas.drawCircle(radius, radius, radius - 10f, saturationPaint);
        this.canvas.drawCircle(radius, radius, radius - 5f, borderPaint);
        // draw view
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 300 px is used under AT_MOST and is the minimum otherwise; the view is square at the
        // smaller side. EXACTLY 800 wide with an AT_MOST height gives 300 x 300 and radius 150.
        int size = 300;
        // get requested size
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int measuredWidth = widthMode != MeasureSpec.AT_MOST ? Math.max(widthSize, size) : size;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight = heightMode != MeasureSpec.AT_MOST ? Math.max(heightSize, size) : size;
        int finalSize = Math.min(measuredWidth, measuredHeight);
        setMeasuredDimension(finalSize, finalSize);
        // calculate color wheel radius
        radius = finalSize / 2f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only UP reports to the selected listener; DOWN and MOVE go to the touch listener. A MOVE
        // without a prior DOWN is not consumed; all other events are.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                selectedColor = getColorAt(event.getX(), event.getY());
                if (colorTouchListener != null) {
                    colorTouchListener.onColorChanged(selectedColor);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    return false;
                }
                selectedColor = getColorAt(event.getX(), event.getY());
                if (colorTouchListener != null) {
                    colorTouchListener.onColorChanged(selectedColor);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!touching) {
                    break;
                }
                selectedColor = getColorAt(event.getX(), event.getY());
                if (colorSelectedListener != null) {
                    colorSelectedListener.onColorSelected(selectedColor);
                }
                touching = false;
                break;
        }
        return true;
    }

    /**
     * Sets {@link OnColorSelectedListener} that will be invoked when a color is selected.
     *
     * @param colorSelectedListener the listener to set
     */
    public void setOnColorSelectedListener(OnColorSelectedListener colorSelectedListener) {
        this.colorSelectedListener = colorSelectedListener;
    }

    /**
     * Sets {@link OnColorTouchListener} that will be invoked when user touches this view
     *
     * @param colorTouchListener the listener to set
     */
    public void setOnColorTouchListener(OnColorTouchListener colorTouchListener) {
        this.colorTouchListener = colorTouchListener;
    }

    /**
     * Sets a selected color
     *
     * @param selectedColor a selected color
     */
    public void setSelectedColor(int selectedColor) {
        // Only stores the value; nothing is redrawn and no listener is called.
        this.selectedColor = selectedColor;
    }

    /**
     * Interface definition for a callback to be invoked when a color is selected
     */
    public interface OnColorSelectedListener {
        /**
         * Called when a color is selected
         *
         * @param selectedColor a selected color
         */
        void onColorSelected(int selectedColor);
    }

    /**
     * Interface definition for a callback to be invoked when user touches this view
     */
    public interface OnColorTouchListener {
        /**
         * Called with the color under the finger
         *
         * @param color the touched color
         */
        void onColorChanged(int color);
    }
}
