package cn.calvitec.google2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calvitec.google2.activity.CalviTec;
import cn.calvitec.google2.activity.MainActivity;
import cn.calvitec.google2.transcode.Transcode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the system and the user do around the app's own classes in the tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The system's part of binding: creates the Transcode service and hands its binder to bindService. */
    public static Transcode bindTranscodeService() {
        Application app = RuntimeEnvironment.getApplication();
        Transcode service = Robolectric.buildService(Transcode.class).create().get();
        // Robolectric answers every bindService for this component with this binder, so activities
        // share the service object that the test returns.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Transcode.class), service.onBind(new Intent(app, Transcode.class)));
        return service;
    }

    /** Puts every CalviTec field back to its default, as at a fresh start of the app. */
    public static void resetCalviTec() throws Exception {
        // getFields covers public fields only, and the static check skips instance fields.
        for (Field field : CalviTec.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                Class<?> type = field.getType();
                // A primitive field can't take null, so int, long and boolean get their zero
                // values. A field of any other primitive type, such as double, would get null here
                // and make set throw IllegalArgumentException.
                field.set(null, type == int.class ? (Object) 0 : type == long.class ? (Object) 0L
                        : type == boolean.class ? (Object) false : null);
            }
        }
    }

    /** Runs a command to its end and returns what it printed. */
    public static String run(String... command) throws Exception {
        // stderr is merged into stdout, so one read drains everything. Reading to the end before
        // waitFor keeps the child from blocking on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // On a non-zero exit, the printed output becomes the assertion message.
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    /** A small real video made by ffmpeg under external storage, with a sine tone unless silent. */
    public static File makeVideo(String name, int width, int height, boolean withAudio) throws Exception {
        return makeVideo(name, width, height, 1, withAudio);
    }

    /** The same, lasting the given seconds at 25 frames a second. */
    public static File makeVideo(String name, int width, int height, int seconds, boolean withAudio) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // -y overwrites a file left by an earlier run. -v error limits output to errors, so a
        // successful run prints nothing.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi",
                "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds));
        if (withAudio) {
            // Without withAudio the file has no audio stream at all.
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "aac"));
        }
        // yuv420p keeps the H.264 stream in the pixel format most decoders accept.
        command.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.getPath()));
        run(command.toArray(new String[0]));
        return file;
    }

    /** ffprobe's view of a file: the format name, then "type codec WxH" for each stream. */
    public static String probe(File file) throws Exception {
        // compact with p=0 and nk=1 prints bare values joined by '|', with streams before the
        // format. For example: "mpeg4|video|320|240\nmatroska,webm".
        return run("ffprobe", "-v", "error", "-show_entries", "format=format_name:stream=codec_type,codec_name,width,height",
                "-of", "compact=p=0:nk=1", file.getPath()).trim();
    }

    /** Runs the main looper until the condition holds, while ffmpeg works in the background. */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        // A two-minute ceiling, enough for a slow ffmpeg run.
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to progress between checks of the condition.
            Thread.sleep(20);
        }
    }

    /** The user picks a file in the video picker that MainActivity opened. */
    public static void pickVideo(Activity main, File file) {
        // This consumes the picker intent, so a later getNextStartedActivity sees only what comes
        // after it.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The main screen with the given video picked, as a user leaves it before choosing a mode. */
    public static MainActivity openVideo(File video) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openVideoButton.performClick();
        pickVideo(main, video);
        return main;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This fails before building anything if a different activity was started.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Every text a view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible, non-empty TextViews count, and Buttons are included since they are
        // TextViews. Children of a hidden group are still walked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
