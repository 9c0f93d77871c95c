/*
 * Small static helpers for an affine float mapping and for building strings and debug logs that
 * include a RecyclerView or Fragment.
 */
package app.text;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class Strings {

    /**
     * For example, value 5, origin 2, scale 3 and offset 1 give 3 * 3 + 1 = 10.
     */
    public static float scaleOffset(float value, float origin, float scale, float offset) {
        // (value - origin) * scale + offset
        float result = scale * (value - origin) + offset;
        return result;
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        // Concatenation turns a null adapter, layout manager or context into the text "null".
        String label = " " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext();
        // 拼接到 StringBuilder
        sb.append(label);
        return sb.toString();
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        // String.valueOf turns a null prefix, fragment or suffix into "null".
        String val1 = String.valueOf(prefix);
        String val2 = String.valueOf(fragment);
        String val3 = String.valueOf(suffix);

        return val1 + val2 + val3;
    }

    public static String concat(String left, String right) {
        return left + right;
    }

    public static StringBuilder newBuilder(String initialValue) {
        return new StringBuilder().append(initialValue);
    }

    public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
        // The caller's builder is changed in place, and the whole text is logged at debug level
        // under tag.
        builder.append(fragment);

        Log.d(tag, builder.toString());
    }
}
