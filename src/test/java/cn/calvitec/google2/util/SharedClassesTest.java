/*
 * Exercises three helpers outside any screen flow: MyRadioGroup inflated from the resolution
 * layout, FileUtil's name, extension and size formatting, and GridItemViewBinder.setViewValue.
 * Each test builds its views from the Robolectric application context and asserts on return values
 * and view state.
 */
package cn.calvitec.google2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.ui.common.activity.GridItemViewBinder;

import cn.calvitec.google2.R;

import lib.common.utils.io.file.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The radio group, file helpers and grid binder that the screens share. */
@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {
    /**
     * Application context used to inflate the layout and create the bare views.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void radioGroupKeepsOneCheckedAcrossNestedRows() {
        // Inflated from the resolution screen's layout, so the buttons sit inside the group as
        // they do on that screen.
        View layout = LayoutInflater.from(context).inflate(R.layout.activity_resolution, null);
        MyRadioGroup group = layout.findViewById(R.id.resolution_activity_radiogroup_id);
        RadioButton p240 = layout.findViewById(R.id.resolution_activity_240p_radiobutton_id);
        RadioButton oneToSeven = layout.findViewById(R.id.resolution_activity_1_7_radiobutton_id);
        List<Integer> reported = new ArrayList<>();
        group.setOnCheckedChangeListener((g, checkedId) -> reported.add(checkedId));

        // 240p is checked in code, then the other button is clicked; the group unchecks 240p
        // itself.
        group.check(p240.getId());
        oneToSeven.performClick();
        // A second click on the already checked button reports nothing, so the listener records
        // two ids, not three.
        oneToSeven.performClick();

        assertFalse(p240.isChecked());
        assertTrue(oneToSeven.isChecked());
        assertEquals(List.of(p240.getId(), oneToSeven.getId()), reported);
    }

    @Test
    public void fileNamesTypesAndSizes() {
        // Only the last extension is removed, and dots in folder names are ignored.
        assertEquals("a.b", FileUtil.getFileNameNoExt("/sdcard/x.y/a.b.mp4"));
        assertEquals("clip", FileUtil.getFileNameNoExt("clip"));
        // A path ending in a slash has no name and gives null.
        assertNull(FileUtil.getFileNameNoExt("/sdcard/dir/"));
        assertEquals("mp4", FileUtil.getFileType("/sdcard/x.y/a.b.mp4"));
        // With no extension, getFileType gives null, while getFileNameNoExt returns the plain
        // name.
        assertNull(FileUtil.getFileType("/sdcard/x.y/clip"));
        // Sizes below 1024 stay in whole bytes. Larger ones are divided by 1024 and shown with two
        // decimals: 1536 / 1024 = 1.50KB, 1572864 / 1024² = 1.50MB, and 2147483648 / 1024³ =
        // 2.00GB, a value that needs a long.
        assertEquals("512B", FileUtil.formatFileSize(512));
        assertEquals("1.50KB", FileUtil.formatFileSize(1536));
        assertEquals("1.50MB", FileUtil.formatFileSize(1572864));
        assertEquals("2.00GB", FileUtil.formatFileSize(2147483648L));
    }

    @Test
    public void gridBinderShowsBitmapAndBoolean() {
        GridItemViewBinder binder = new GridItemViewBinder(context);
        ImageView image = new ImageView(context);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        CheckBox checkBox = new CheckBox(context);

        // True means the binder set the view itself; the bitmap becomes the image's drawable.
        assertTrue(binder.setViewValue(image, bitmap, ""));
        assertEquals(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // A Boolean value checks the box.
        assertTrue(binder.setViewValue(checkBox, true, "true"));
        assertTrue(checkBox.isChecked());
        // A TextView is not handled, so the binder returns false and leaves the view as it was.
        assertFalse(binder.setViewValue(new TextView(context), "1.50MB", "1.50MB"));
    }
}
