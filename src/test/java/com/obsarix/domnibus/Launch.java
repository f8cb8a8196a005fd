/*
 * Starts any activity of the app from system properties, much as the system would, then dumps what
 * it shows: visible texts to standard output and the whole window to a PNG. drawFrames also serves
 * DominoSceneTest. It calls the GLSurfaceView renderer's callbacks on the test thread, so renderer
 * state changes only when a test asks for frames.
 */
package com.obsarix.domnibus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gles_jni.NoOpGL10;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start: plays the host's part and starts one activity as Android would, prints the texts its
 * screen shows and saves the screen as target/screen-NAME.png.
 * mvn test -Dtest=Launch [-Dactivity=TrickPage] [-Dextras=trickId:long=1,enableEditing:boolean=true] [-Dframes=60]
 * An extra's type is long, int, boolean, float or string, or an enum's class name. With frames, the
 * screen's GLSurfaceView renderer then draws that many frames on a GL that does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class Launch {

    @Test
    public void start() throws Exception {
        // The name is resolved inside the Activities package and must be an Activity subclass, or
        // asSubclass throws ClassCastException.
        String name = System.getProperty("activity", "TrickPage");
        Class<? extends Activity> type = Class.forName("com.obsarix.domnibus.Activities." + name)
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // The default empty property splits into one empty string, which is skipped. Since commas
        // part the extras, a value cannot contain one.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (!extra.isEmpty()) putExtra(intent, extra);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        int frames = Integer.getInteger("frames", 0);
        // Frames are drawn before the capture so the state the renderer builds is in place when
        // the screen is saved.
        if (frames > 0) drawFrames(activity, frames);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        printTexts(root);
        save(root, new File("target/screen-" + name + ".png"));
    }

    /**
     * Plays GLSurfaceView's thread: the renderer gets a NoOpGL10 wrapped by the view's GLWrapper, is
     * told the surface was created and sized, then draws the given number of frames.
     */
    static void drawFrames(Activity activity, int frames) {
        GLSurfaceView view = find(activity.getWindow().getDecorView());
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        GLSurfaceView.GLWrapper wrapper = ReflectionHelpers.getField(view, "mGLWrapper");
        // When the view has a GLWrapper, wrapping through it gives the renderer the same GL the
        // view's own thread would pass.
        GL10 gl = wrapper == null ? new NoOpGL10() : (GL10) wrapper.wrap(new NoOpGL10());
        // Every call repeats created and changed before drawing, so the renderer sees a fresh,
        // resized surface each time. DominoSceneTest relies on this to rebuild its physics world.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        for (int i = 0; i < frames; i++) renderer.onDrawFrame(gl);
    }

    /**
     * Searches the view tree depth-first and returns the first GLSurfaceView found, or null when
     * there is none.
     */
    private static GLSurfaceView find(View view) {
        if (view instanceof GLSurfaceView) return (GLSurfaceView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            GLSurfaceView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void putExtra(Intent intent, String extra) throws Exception {
        // The limit of 2 keeps any later '=' in the value and any later ':' in the type. When no
        // type is given the value is a string, so title=Trick puts the string Trick under title.
        String[] keyValue = extra.split("=", 2);
        String[] keyType = keyValue[0].split(":", 2);
        String key = keyType[0], type = keyType.length > 1 ? keyType[1] : "string", value = keyValue[1];
        switch (type) {
            case "long": intent.putExtra(key, Long.parseLong(value)); break;
            case "int": intent.putExtra(key, Integer.parseInt(value)); break;
            case "boolean": intent.putExtra(key, Boolean.parseBoolean(value)); break;
            case "float": intent.putExtra(key, Float.parseFloat(value)); break;
            case "string": intent.putExtra(key, value); break;
            // Any other type is taken as an enum class's full name, and the value as one of its
            // constants.
            default: intent.putExtra(key, enumValue(Class.forName(type), value));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Enum<?> enumValue(Class<?> type, String value) {
        return Enum.valueOf((Class) type, value);
    }

    private static void printTexts(View view) {
        // A hidden or gone view hides its whole subtree, so nothing beneath it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void save(View root, File file) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gets a one-pixel image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);
    }
}
