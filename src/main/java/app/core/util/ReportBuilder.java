/*
 * Builds report text: a device summary from Build fields, and a line joining the app label, this
 * package's long version code and a report string resource. decodeShifted Base64-decodes a string,
 * adds key to every byte, and reads the result as UTF-8. getPackageInfo looks up this package's
 * PackageInfo once and caches it; rethrow lets that lookup's checked exception pass without a
 * throws clause.
 */
package app.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.c4x.quickreplyplus.R;

import kotlin.Pair;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ReportBuilder {

  @NonNull
  public final Context context;
  public final String appName;
  /**
   * The amount added to each decoded byte in decodeShifted.
   */
  public final byte key = (byte)5;
  private PackageInfo packageInfo;

  /**
   * 解密字符串：Base64 解码后每个字节加上 key
   *
   * @param encryptStr 需要解密的参数
   * @return 解密字符串
   */
  public final String decodeShifted(@NonNull String encryptStr) {
    Base64.Decoder dec = Base64.getDecoder();
    // The basic Base64 decoder throws IllegalArgumentException on input outside its alphabet or
    // with bad padding.
    byte[] decoded = dec.decode(encryptStr);

    ArrayList shiftedList = new ArrayList(decoded.length);
    int index = 0;

    for(int length = decoded.length; index < length; ++index) {
       // The sum is an int cast back to byte, so it wraps: 126 + 5 = 131 becomes -125.
       shiftedList.add((byte)(decoded[index] + key));
    }

    byte[] shiftedArray = new byte[shiftedList.size()];
    Iterator iterator = shiftedList.iterator();
    index = 0;

    while(iterator.hasNext()) {
       shiftedArray[index] = ((Number)iterator.next()).byteValue();
       ++index;
    }

    Charset charset = Charset.forName("utf-8");
    String result = new String(shiftedArray, charset);

    return result;
}

  public final PackageInfo getPackageInfo() {
    try {
      // Only the first successful lookup queries the PackageManager; later calls return the stored
      // object.
      if (packageInfo == null) {
          PackageManager pm = context.getPackageManager();
          packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
      }
      return packageInfo;
    } catch (PackageManager.NameNotFoundException e) {
      // rethrow never returns; its RuntimeException return type only lets this line use throw, so
      // the compiler sees the method end.
      throw rethrow(e);
    }
  }

  public final String buildDeviceInfo() {
    Pair[] t = new Pair[]{
        new Pair("MANUFACTURER", Build.MANUFACTURER), new Pair("BRAND", Build.BRAND),
        new Pair("MODEL", Build.MODEL), new Pair("DEVICE", Build.DEVICE),
        new Pair("PRODUCT", Build.PRODUCT), new Pair("API", String.valueOf(Build.VERSION.SDK_INT)),
        new Pair("RELEASE", Build.VERSION.RELEASE), new Pair("BASE_OS", Build.VERSION.BASE_OS)};
    // 8 / 0.75 + 1 = 11.67, cast to 11; HashMap rounds that up to a 16-slot table with a threshold
    // of 12, so the 8 entries fit without a resize.
    HashMap<String, String> map = new HashMap<>((int) (8 / 0.75F + 1.0F));
    int index = 0;

    for (Pair pair; index < 8; ++index) {
        pair = t[index];
        map.put((String) pair.getFirst(), (String) pair.getSecond());
    }

    StringBuilder builder = new StringBuilder();
    CharSequence nr = context.getResources().getText(R.string.text_report_can_delete);
    builder.append(nr);
    Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();

    // HashMap iteration order is unspecified, so the key:value lines need not follow the order of
    // the pairs above.
    while (entries.hasNext()) {
        Map.Entry<String, String> entry = entries.next();
        // 每行格式为 键:值
        builder.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
    }

    // %21s pads the two-character "=\n" with 19 leading spaces; replacing them gives 20 '='
    // followed by a newline as the closing rule.
    String result = String.format("%21s", "=\n").replace(' ', '=');

    builder.append(result);

    return builder.toString();
  }

  @NonNull
  public final String buildReport() {
    String  conclude = context.getResources().getString(R.string.text_report);

    StringBuilder builder = new StringBuilder();
    // The parts are appended with no separators: label, then version code, then report text.
    builder.append(appName);
    builder.append(this.getPackageInfo().getLongVersionCode());
    builder.append(conclude);
    return builder.toString();
  }

  public ReportBuilder(@NonNull Context context) {
    this.context = context;
    this.appName = context.getResources().getText(R.string.app_name).toString();
  }

  // 不声明受检异常而原样抛出
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original throwable, checked or not, is thrown
    // unchanged.
    throw (T) thrown;
  }
}
