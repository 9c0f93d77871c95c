/*
 * Shows a titled row with a filled circle in the stored color and lets the user change that color
 * through a picker dialog. The color starts as the defaultColor attribute (black when absent) and
 * is replaced by the value saved under the preference key once the preference is attached. It is
 * drawn as a circular bitmap sized from the swatch view's width. Confirming the dialog updates the
 * circle, saves the color under the same key and notifies the optional listener; cancelling leaves
 * everything unchanged.
 */
package com.c4x.quickreplyplus.preference.color_preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import app.ui.color.ColorListener;
import app.ui.color.dialog.ColorPickerDialog;

import com.c4x.quickreplyplus.R;

public class ColorPreference extends Preference {
    /**
     * Preference key used both to read and to write the color; the constructor takes it from
     * getKey().
     */
    public String key;
    public CharSequence text;
    public Context context;
    /**
     * Current ARGB color; it holds the attribute default until onAttachedToHierarchy replaces it
     * with the stored value.
     */
    public int color;

    public PreferenceManager preferenceManager;

    public TextView textView;
    public TextView colorView;

    /**
     * Optional callback told of each confirmed color; it may stay null.
     */
    public ColorListener colorListener;

    /**
     * Returns a circle of the given color filling a square bitmap with a side of 2 × radius, e.g.
     * radius 24 gives a 48×48 bitmap with the circle centred at (24,24). For a radius below 1,
     * such as for a view not yet measured, it returns null, which clears the background when
     * passed to setBackground.
     */
    public static Drawable createCircleDrawable(ColorPreference colorPreference, float radius, int color) {
        BitmapDrawable drawable = null;
        // 半径小于1时无法绘制
        if (!(radius < 1.0F)) {
            // Truncated to int, so radius 24.5 yields a 49-pixel side.
            int size = (int) (2.0F * radius);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            canvas.drawCircle(radius, radius, radius, paint);
            drawable = new BitmapDrawable(colorPreference.getContext().getResources(), bitmap);
        }
        return drawable;
    }

    @Override
    public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        this.preferenceManager = preferenceManager;
        // The current field value serves as the fallback, so a key that was never saved keeps the
        // attribute default.
        this.color = preferenceManager.getSharedPreferences().getInt(this.key, this.color);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.textView = (TextView) holder.findViewById(R.id.pref_layout_color_tvText);
        this.colorView = (TextView) holder.findViewById(R.id.pref_layout_color_tvColor);
        this.textView.setText(this.text);
        // 布局完成后再按宽度绘制圆形
        colorView.post(new Runnable() {
            @Override
            public void run() {
                float radius = colorView.getMeasuredWidth() / 2F;
                Drawable drawable = createCircleDrawable(ColorPreference.this, radius, color);
                colorView.setBackground(drawable);
            }
        });
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
    }

    @Override
    public void onClick() {
        final ColorPickerDialog dialog = new ColorPickerDialog(context);
        dialog.setCancelable(false);
        dialog.setTitle(context.getString(R.string.text_pick_color));
        // 自定义的确定、取消按钮
        String okText = context.getString(R.string.dialog_btn_ok);
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更新控件和颜色
                int color = dialog.colorPicker.getSelectedColor();
                ColorPreference.this.color = color;
                float radius = colorView.getMeasuredWidth() / 2F;
                Drawable drawable = createCircleDrawable(ColorPreference.this, radius, ColorPreference.this.color);
                colorView.setBackground(drawable);
                // 写入数据
                SharedPreferences.Editor editor = preferenceManager.getSharedPreferences().edit();
                editor.putInt(key, ColorPreference.this.color);
                editor.apply();
                // 通知监听器
                ColorListener colorListener = ColorPreference.this.colorListener;
                if (colorListener != null) {
                    colorListener.onColorChanged(color);
                }
                dialog.dismiss();    // 关闭dialog
            }
        };
        // Text and listener are stored on the dialog and, only if its button already exists,
        // applied to that button as well; the cancel button below follows the same pattern.
        dialog.positiveText = okText;
        dialog.positiveListener = okListener;
        Button positiveButton = dialog.positiveButton;
        if (positiveButton != null) {
            positiveButton.setText(okText);
            dialog.positiveButton.setOnClickListener(dialog.positiveListener);
        }
        String cancelText = getContext().getString(R.string.dialog_btn_cancel);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();    // 关闭dialog
            }
        };
        dialog.negativeText = cancelText;
        dialog.negativeListener = cancelListener;
        Button negativeButton = dialog.negativeButton;
        if (negativeButton != null) {
            negativeButton.setText(cancelText);
            dialog.negativeButton.setOnClickListener(dialog.negativeListener);
        }
        // 设定颜色
        int currentColor = this.color;
        int red = Color.red(currentColor);
        int green = Color.green(currentColor);
        int blue = Color.blue(currentColor);
        String colorText = dialog.colorLabel = String.format("(%d,%d,%d)", Integer.valueOf(red),
                Integer.valueOf(green), Integer.valueOf(blue));
        dialog.selectedColor = currentColor;
        TextView colorTextView = dialog.colorTextView;
        if (colorTextView != null && dialog.colorDisplay != null) {
            colorTextView.setText(colorText);
            dialog.colorDisplay.setBackgroundColor(dialog.selectedColor);
        }
        // 弹出dialog
        dialog.show();
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // 自定义视图
        setLayoutResource(R.layout.pref_layout_color);
        // 参数初始化
        this.key = "";
        this.text = "";
        this.context = context;
        key = getKey();
        text = getTitle();
        // Reads defaultColor from the XML attributes or the given style defaults; the array is
        // recycled right after.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorPreference, defStyleAttr, defStyleRes);
        // Black when the attribute is absent.
        this.color = array.getInteger(R.styleable.ColorPreference_defaultColor, Color.BLACK);
        array.recycle();
    }
}
