package app.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public final class BitmapUtils {

  // flags 含 4 时宽度取 Drawable 的固有宽度，含 8 时高度取固有高度
  public static Bitmap toBitmap(@NonNull final Context context, final Drawable drawable,
                                      int width, int height, int flags) {
    Drawable source;
    if ((flags & 4) != 0) {
        width = drawable.getIntrinsicWidth();
    }
    if ((flags & 8) != 0) {
        height = drawable.getIntrinsicHeight();
    }

    // A size other than the intrinsic one first renders at the intrinsic size (flags 12 = 4 | 8),
    // then scales. For example, 48x48 to 96x64 gives a scale of 2.0 by about 1.33.
    if (width != drawable.getIntrinsicWidth() || height != drawable.getIntrinsicHeight()) {
        // 记录原Drawable的宽高
        int originalW = drawable.getIntrinsicWidth();
        int originalH = drawable.getIntrinsicHeight();

        Bitmap bitmap = toBitmap(context, drawable, 0, 0, 12);
        Matrix matrix = new Matrix();
        float scaleW = (float) width / originalW;
        float scaleH = (float) height / originalH;
        matrix.postScale(scaleW, scaleH);
        // 生成缩放后的Bitmap
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, originalW, originalH, matrix, true);
        // 转换为BitmapDrawable并赋值给source
        source = new BitmapDrawable(context.getResources(), scaled);
    } else {
        // 尺寸一致时直接使用原Drawable
        source = drawable;
    }

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Bounds come from source's own intrinsic size, not from width and height, so only the drawn
    // area of the bitmap is covered.
    source.setBounds(0, 0, source.getIntrinsicWidth(), source.getIntrinsicHeight());
    source.draw(canvas);
    return bitmap;
  }
  /**
   * 从资源 ID 加载 Drawable 并转换为 Bitmap
   *
   * @param context 上下文
   * @param id 资源 ID
   * @return Bitmap 位图对象
   */
  @NonNull
  public static final Bitmap bitmapFromResource(@NonNull Context context, int id) {

      Drawable drawable = context.getResources().getDrawable(id, context.getTheme());
      // Flags 12 ignore the 0, 0 passed and use the drawable's intrinsic width and height.
      return toBitmap(context, drawable, 0, 0, 12);
  }
}
