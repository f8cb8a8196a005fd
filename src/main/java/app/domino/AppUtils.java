/*
 * Static helpers shared by the app, holding no state: vector, quaternion and column-major 4x4
 * matrix math over vecmath types and android.opengl.Matrix; comma-separated text forms of number
 * and sprite lists; and Android chores such as turning a content URI into a file path, reading
 * streams, uploading mipmaps, bouncing a view and hiding the keyboard. The rotation helpers chain:
 * rotateAroundAxis builds a quaternion with applyAxisRotation, rotateAroundPivot turns it into a
 * matrix through rotationMatrixFromQuaternion, and transformAroundPivot applies that matrix. The
 * join* and parse* methods pair up as writers and readers of the same comma-separated text.
 */
package app.domino;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector4f;
import javax.vecmath.Vector3f;

import app.model.Sprite;

import com.bulletphysics.linearmath.QuaternionUtil;

public class AppUtils {

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * The callback gets a null Message and its boolean result is dropped, so callbacks passed to
     * bounceView must not read the message.
     */
    private static void invokeCallback(Handler.Callback callback) {
        callback.handleMessage(null);
    }

    /**
     * Dots each of the first three columns (indices 0-2, 4-6, 8-10) with the translation slots
     * 12-14, i.e. multiplies the translation by the transpose of the upper 3x3 block; with an
     * identity upper block it returns m[12..14] unchanged.
     */
    public static Vector3f getTranslation(float[] m) {
        return new Vector3f(
                m[0] * m[12] + m[1] * m[13] + m[2] * m[14],
                m[4] * m[12] + m[5] * m[13] + m[6] * m[14],
                m[8] * m[12] + m[9] * m[13] + m[10] * m[14]);
    }

    /**
     * Returns "" for null or empty input, unlike joinFloats and joinIntegers which return null;
     * [1, 2, 3] gives "1,2,3", the loop stopping one short so the last value has no trailing
     * comma.
     */
    public static String joinLongs(List<Long> lst) {
        if (lst == null || lst.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (int n = lst.size() - 1; i < n; i++) sb.append(lst.get(i)).append(",");
        sb.append(lst.get(i));
        return sb.toString();
    }

    /**
     * For a unit quaternion the conjugate is also its inverse rotation.
     */
    public static Quat4f conjugate(Quat4f q) {
        return new Quat4f(-q.x, -q.y, -q.z, q.w);
    }

    /**
     * Divides in place; v[3] is divided last, so the first three components use the original w,
     * e.g. (2, 4, 6, 2) becomes (1, 2, 3, 1). A zero w yields infinities or NaN.
     */
    public static void dehomogenize(float[] v) {
        for (int i = 0; i < 4; i++) v[i] /= v[3];
    }

    /**
     * A null s throws NullPointerException at the equals call; a non-numeric token throws
     * NumberFormatException.
     */
    public static List<Float> parseRoundedFloatList(String s) {
        if (s.equals("")) return new ArrayList<>();

        String[] split = s.split(",");
        int len = split.length;

        // The symbols are fixed, so the text parses back with a dot whatever the device's locale.
        DecimalFormat decimalFormat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        Float[] ret = new Float[len];

        for (int i = 0; i < len; i++) {
            // Each value is rounded half-up to at most four decimals and parsed back, e.g.
            // "1.23456" formats to "1.2346" and yields 1.2346f.
            ret[i] = Float.parseFloat(decimalFormat.format(Float.parseFloat(split[i])));
        }

        // Copied into an ArrayList because Arrays.asList is fixed-size and callers may add to the
        // result.
        return new ArrayList<>(Arrays.asList(ret));
    }

    public static float[] quaternionMatrix(Quat4f q) {
        return rotationMatrixFromQuaternion(q.x, q.y, q.z, q.w);
    }

    public static ArrayList<Integer> uniqueIntegers(List<Integer> arrayList) {
        // LinkedHashSet keeps first occurrences in order, so [3, 1, 3, 2] gives [3, 1, 2].
        Set<Integer> set = new LinkedHashSet<>(arrayList);
        return new ArrayList<>(set);
    }

    /**
     * Reverses in place and returns the same list, so it must support add and remove by index.
     * Each pass moves the last element to index i: [a, b, c] becomes [c, a, b], then [c, b, a].
     */
    public static <T> List<T> reverseList(List<T> l) {
        for (int i = 0; i < l.size(); i++)
            l.add(i, l.remove(l.size() - 1));
        return l;
    }

    /**
     * Net effect is pivot + R(q)(vec - pivot): quaternionMatrix stores the transpose of R(q), and
     * transformAroundPivot's transposed read-back undoes it.
     */
    public static Vector3f rotateAroundPivot(Vector3f vec, Vector3f pivot, Quat4f rot) {
        return transformAroundPivot(vec, pivot, quaternionMatrix(rot));
    }

    public static Vector3f rotateAroundAxis(Vector3f vec, Vector3f pivot, Vector3f axis, float angle) {
        Quat4f rot = new Quat4f(0f, 0f, 0f, 1f);
        // Starting from the identity quaternion, the angle is negated, so vec turns by -angle
        // about the axis line through pivot.
        applyAxisRotation(rot, axis, -angle);
        return rotateAroundPivot(vec, pivot, rot);
    }

    /**
     * Builds T(vec - pivot) * mat * T(pivot), translateM post-multiplying. With mat a pure
     * rotation M (zero translation column), the translation column is (vec - pivot) + M·pivot, and
     * getTranslation returns Mᵀ of that, which is pivot + Mᵀ(vec - pivot). An identity mat returns
     * vec unchanged.
     */
    public static Vector3f transformAroundPivot(Vector3f vec, Vector3f pivot, float[] mat) {
        float[] trans = new float[16];
        Matrix.setIdentityM(trans, 0);
        Matrix.translateM(trans, 0,
                vec.x - pivot.x,
                vec.y - pivot.y,
                vec.z - pivot.z);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, trans, 0, mat, 0);
        // multiplyMM must not write into one of its inputs, so the product goes to a separate
        // array and is copied back before the second translation.
        System.arraycopy(result, 0, trans, 0, 16);
        Matrix.translateM(trans, 0,
                pivot.x,
                pivot.y,
                pivot.z);
        return AppUtils.getTranslation(trans);
    }

    public static void applyAxisRotation(Quat4f q, Vector3f axis, float rads) {
        Quat4f rot = new Quat4f(0f, 0f, 0f, 1f);
        QuaternionUtil.setRotation(rot, axis, rads);
        // Post-multiplies q in place (q = q * rot), so the new rotation is composed after q's
        // existing one in quaternion order.
        q.mul(rot);
    }

    public static Vector3f scaleVector(Vector3f vec, float f) {
        return new Vector3f(vec.x * f, vec.y * f, vec.z * f);
    }

    /**
     * Asks the media scanner to index the file so it shows up in media queries.
     */
    public static void scanMediaFile(Context context, String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    /**
     * Maps pixels to normalized device coordinates, flipping y because screen y grows downward: on
     * 800x600, (400, 0) becomes (0, 1). z = -1 puts the point on the near plane, w = 1.
     */
    public static void screenToClip(float x, float y, int screenWidth, int screenHeight, Vector4f dst) {
        x = (2f * x) / screenWidth - 1f;
        y = -((2f * y) / screenHeight - 1f);

        dst.set(x, y, -1f, 1f);
    }

    public static String formatFloatsWrapped(List<Float> floats) {
        int size = floats.size();
        String ret;
        if (size == 0) ret = "";
        else {
            ret = String.valueOf(floats.get(0));
            int i = 1;
            while (i < size) {
                ret = ret.concat("," + String.valueOf(floats.get(i++)));
                // i has just been incremented, so a line break follows every sixth value and comes
                // before the next comma: seven values give "v0,...,v5\n,v6".
                if (i % 6 == 0) ret = ret.concat("\n");
            }
        }
        return ret;
    }

    /**
     * Writes rows of 3 then 4 values with a blank line after each group of 7; eight values give
     * "a,b,c,\nd,e,f,g,\n\nh". An empty list yields "". Non-zero values use four-decimal
     * DecimalFormat with its default half-even rounding.
     */
    public static String formatFloatsGrid(List<Float> floats) {
        StringBuilder sb = new StringBuilder();
        int i = 0;

        int size = floats.size();
        DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));

        while (i < size - 1) {
            // The explicit zero test writes "0" for -0f too, which equals 0 as a float but would
            // format as "-0".
            if (floats.get(i) == 0) sb.append(0);
            else sb.append(df.format(floats.get(i)));
            sb.append(",");
            i++;
            int i1 = i % 7;
            if (i1 == 3) sb.append("\n");
            else if (i1 == 0) sb.append("\n\n");
        }

        if (i < size) {
            if (floats.get(i) == 0) sb.append(0);
            else sb.append(df.format(floats.get(i)));
        }

        return sb.toString();
    }

    public static float[] parseFloatArray(String s) {
        // Empty tokens are skipped and the array is cut to the numbers read: "1, 2" splits to "1",
        // "", "2" and yields [1, 2].
        String[] split = s.split("\\s+|,");
        float[] arr = new float[split.length];

        int idx = 0;
        for (String spl : split) {
            if (spl.equals("")) continue;
            arr[idx++] = Float.parseFloat(spl);
        }

        return Arrays.copyOf(arr, idx);
    }

    /**
     * Parses a string of numbers to float list
     */
    public static List<Float> parseFloatList(String s) {
        List<Float> list = new ArrayList<>();
        if (s == null) return list;

        // An empty string splits to one empty token and throws NumberFormatException;
        // Float.parseFloat trims whitespace, so "1, 2" parses.
        String[] split = s.split(",");
        for (String spl : split)
            list.add(Float.parseFloat(spl));
        return list;
    }

    public static List<Integer> parseIntList(String s) {
        List<Integer> list = new ArrayList<>();
        if (s == null) return list;

        // Unlike Float.parseFloat, Integer.parseInt does not trim, so "1, 2" throws on " 2".
        String[] split = s.split(",");
        for (String spl : split)
            list.add(Integer.parseInt(spl));
        return list;
    }

    public static Vector3f subtractVectors(Vector3f v1, Vector3f v2) {
        return new Vector3f(v1.x - v2.x, v1.y - v2.y, v1.z - v2.z);
    }

    /**
     * Order is kept, so array index i holds sprite i's toString text; parseSprites maps strings
     * back through Sprite.fromString in the same order.
     */
    public static String[] toStringArray(List<Sprite> sprites) {
        String[] ret = new String[sprites.size()];
        for (int i = 0; i < sprites.size(); i++)
            ret[i] = sprites.get(i).toString();
        return ret;
    }


    public static ArrayList<Sprite> parseSprites(String[] spriteStrings) {
        ArrayList<Sprite> items = new ArrayList<>();
        for (String str : spriteStrings) {
            Sprite item = Sprite.fromString(str);
            items.add(item);
        }
        return items;
    }

    /**
     * Returns the sum of v1 and v2 as a new vector
     */
    public static Vector3f addVectors(Vector3f v1, Vector3f v2) {
        return new Vector3f(v1.x + v2.x, v1.y + v2.y, v1.z + v2.z);
    }

    /**
     * Mutates v1 in place, unlike addVectors.
     */
    public static void addToVector(Vector3f v1, Vector3f v2) {
        v1.x += v2.x;
        v1.y += v2.y;
        v1.z += v2.z;
    }

    public static void bounceView(final View v, final Handler.Callback callback) {
        // Scales the view up by half and back over 500 ms; the overshoot interpolator carries it
        // past the keyframes before settling.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f, 1f);

        final int anim_duration = 500;

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY);
        animator.setDuration(anim_duration);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();

        if (callback != null) {
            // new Handler() binds to the calling thread's Looper, so this must run on a looper
            // thread (normally the UI thread); the callback fires at the nominal end of the
            // animation.
            Handler h = new Handler();
            h.postDelayed(() -> invokeCallback(callback), anim_duration);
        }
    }

    public static String channelUrl(String channelId) {
        // The id is appended as is, without encoding or checks.
        return "https://www.youtube.com/channel/" + channelId;
    }

    /**
     * Uploads a bitmap and generates mipmaps
     */
    public static void uploadMipmaps(Bitmap original) {
        // Uploads into whatever texture is bound to GL_TEXTURE_2D on the current GL context. The
        // original bitmap is recycled, so the caller must not use it afterwards.
        Bitmap bmp = original;

        int size = bmp.getHeight();
        int height = size, width = bmp.getWidth();
        int level = 0;

        // Both sides halve, neither below 1, until both reach 1, so 256x64 uploads levels 0 to 8
        // and ends at 1x1.
        while (height >= 1 || width >= 1) {
            Log.d("HF", "height = " + height + " width = " + width);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bmp, 0);

            // This break is the only exit, since Math.max keeps both sides at least 1 and the loop
            // condition stays true.
            if (height == 1 && width == 1) break;

            level++;

            // downsample
            height = Math.max(1, height / 2);
            width = Math.max(1, width / 2);

            // Each level is scaled from the previous level, not the original, and the previous
            // bitmap is recycled once its copy exists.
            Bitmap sampled = Bitmap.createScaledBitmap(bmp, width, height, true);
            bmp.recycle();
            bmp = sampled;
        }
        // Recycles the final 1x1 bitmap after its upload.
        bmp.recycle();
    }

    public static List<Vector3f> copyVectors(List<Vector3f> vectors) {
        List<Vector3f> r = new ArrayList<>();
        for (Vector3f v : vectors) {
            // Copies components so later edits to the result do not touch the input vectors.
            r.add(new Vector3f(v));
        }
        return r;
    }

    public static boolean containsVector(List<Vector3f> vectors, Vector3f v) {
        for (Vector3f v2 : vectors) {
            // vecmath equals compares components exactly, with no tolerance.
            if (v2.equals(v)) return true;
        }
        return false;
    }

    public static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        // Lines are rejoined with "\n", so "\r\n" endings become "\n" and a final newline is added
        // even if the input lacked one. Decoding uses the platform default charset.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        // Closing the reader also closes the wrapped stream.
        reader.close();
        return sb.toString();
    }


    public static String lastVideoId(String url) {
        // Takes the last 11 characters; a shorter string throws StringIndexOutOfBoundsException.
        return url.substring(url.length() - 11);
    }

    public static boolean hasInvalidFileChars(String in) {
        // True if any of | ? * " : ' < > + [ ] / \ appears anywhere; an empty string gives false.
        Pattern pattern = Pattern.compile("[|?*\":'<>+\\[\\]/\\\\]");
        Matcher matcher = pattern.matcher(in);
        return matcher.find();
    }

    /**
     * Converts float array to vector list, assumes every 3 float values contains vector values
     */
    public static List<Vector3f> toVectorList(float[] vertices) {
        // A length that is not a multiple of 3 yields an empty list rather than a partial one; six
        // floats give two vectors.
        if (vertices.length % 3 != 0) return new ArrayList<>();
        int len = vertices.length / 3;

        List<Vector3f> list = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            list.add(new Vector3f(vertices[i * 3], vertices[i * 3 + 1], vertices[i * 3 + 2]));
        }

        return list;
    }

    public static String joinFloats(List<Float> floats) {
        // Values are written with Float.toString (1 becomes "1.0"), which parseFloatList reads
        // back.
        if (floats == null || floats.size() == 0) return null;
        int size = floats.size();
        StringBuilder sb = new StringBuilder();

        int i = 0;
        while (i < size - 1) sb.append(floats.get(i++)).append(",");
        sb.append(floats.get(i));

        return sb.toString();
    }

    /**
     * Returns a filesystem path or null. Document URIs are first rewritten to a provider query;
     * selection and selectionArgs stay null unless the msf or media branch sets them. Content URIs
     * are then queried for the DATA column, and file URIs return their path.
     */
    public static String getFilePath(Context context, Uri uri) {

        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (KITKAT and later) are resolved per document provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                // The document id has the form volume:relative-path and only the part after the
                // colon is used, e.g. "primary:Download/a.txt" gives the external storage
                // directory plus "/Download/a.txt".
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // Recent versions give "raw:" and the file's path, or "msf:" and a media store row
                // id, rather than a downloads row id.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                } else if (id.startsWith("msf:")) {
                    uri = MediaStore.Files.getContentUri("external");
                    selection = "_id=?";
                    selectionArgs = new String[]{id.substring(4)};
                } else {
                    // Any other id is read as a numeric row id under the public downloads
                    // provider.
                    uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                }
            } else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                // The prefix before the colon picks the media collection; another type leaves uri
                // as the document URI while the _id selection is still applied.
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            // The cursor is closed by try-with-resources; any exception, including a null cursor
            // reaching getColumnIndexOrThrow, returns null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // An empty result falls through to the final return null.
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                return null;
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Reads a text based file to string
     * @param f path
     */
    public static String readFile(String f) throws IOException {
        File file = new File(f);
        FileInputStream is = new FileInputStream(file);
        String content = readStream(is);
        is.close();
        return content;
    }

    /**
     * Gives "h:mm:ss" when at least one hour, else "m:ss": 3725000 ms gives "1:02:05" and 65000 ms
     * gives "1:05". Below one second it gives "0:00".
     */
    public static String formatDuration(int ms) {
        String s = "";
        boolean didHours = false;

        if (ms / 3600000 > 0) {
            s += ms / 3600000 + ":";
            didHours = true;
        }

        ms %= 3600000;

        int v = ms / 60000;

        if (v < 10 && didHours) s += "0";
        s += v + ":";

        v = ms % 60000 / 1000;
        if (v < 10) s += "0";
        s += v;

        return s;
    }

    /**
     * Quadratic equality scan via equals that keeps the first match. The kept elements are the
     * input instances.
     */
    public static List<Vector3f> distinctVectors(List<Vector3f> in) {
        List<Vector3f> out = new ArrayList<>();
        for (Vector3f v : in) {
            if (!containsVector(out, v)) out.add(v);
        }
        return out;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The view's window token names the window whose soft keyboard is hidden.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String joinIntegers(List<Integer> integers) {
        // Null or empty gives null; otherwise comma-joined with no trailing comma, readable by
        // parseIntList.
        if (integers == null || integers.size() == 0) return null;
        int size = integers.size();
        StringBuilder sb = new StringBuilder();

        int i = 0;
        while (i < size - 1) sb.append(integers.get(i++)).append(",");
        sb.append(integers.get(i));

        return sb.toString();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isOutOfRange(int val, int min, int max) {
        // Bounds are inclusive, so min and max themselves count as in range.
        return val < min || val > max;
    }

    /**
     * Assumes a unit quaternion; (0, 0, 0, 1) gives identity. Read as a column-major OpenGL
     * matrix, the result is the transpose of the usual rotation matrix (m[1], row 1 column 0,
     * holds 2xy - 2zw), which transformAroundPivot's transposed read-back undoes.
     */
    public static float[] rotationMatrixFromQuaternion(float x, float y, float z, float w) {
        float[] m = new float[16];
        m[0] = 1.0f - (2.0f * y * y) - (2.0f * z * z);
        m[1] = (2.0f * x * y) - (2.0f * z * w);
        m[2] = (2.0f * x * z) + (2.0f * y * w);
        m[3] = 0.0f;
        m[4] = (2.0f * x * y) + (2.0f * z * w);
        m[5] = 1.0f - (2.0f * x * x) - (2.0f * z * z);
        m[6] = (2.0f * y * z) - (2.0f * x * w);
        m[7] = 0.0f;
        m[8] = (2.0f * x * z) - (2.0f * y * w);
        m[9] = (2.0f * y * z) + (2.0f * x * w);
        m[10] = 1.0f - (2.0f * x * x) - (2.0f * y * y);
        m[11] = 0.0f;
        m[12] = 0.0f;
        m[13] = 0.0f;
        m[14] = 0.0f;
        m[15] = 1.0f;
        return m;
    }

    /**
     * Arguments come in the order min, max, value; clamp(0, 10, 12) gives 10.
     */
    public static int clamp(int min, int max, int value) {
        if (value < min) return min;
        return value > max ? max : value;
    }

    public static int roundToInt(float f) {
        // Rounds half away from zero: 2.5f gives 3 and -2.5f gives -3, whereas Math.round gives
        // -2.
        return (int) (f >= 0 ? f + 0.5f : f - 0.5f);
    }
}
