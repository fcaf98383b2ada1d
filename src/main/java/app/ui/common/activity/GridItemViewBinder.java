/*
 * Adapter hook for grid rows: it puts a Bitmap into an ImageView and a Boolean into a CheckBox,
 * returning true when it did so.
 */
package app.ui.common.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/**
 * Binds a grid row's thumbnail Bitmap and checkbox Boolean; any other pair is left to
 * SimpleAdapter.
 */
public class GridItemViewBinder implements SimpleAdapter.ViewBinder {
    public final Context context;

    public GridItemViewBinder(Context context) {
        this.context = context;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (view instanceof ImageView && data instanceof Bitmap) {
            ((ImageView) view).setImageBitmap((Bitmap) data);
            return true;
        }
        if (view instanceof CheckBox && data instanceof Boolean) {
            ((CheckBox) view).setChecked((Boolean) data);
            return true;
        }
        // Returning false lets SimpleAdapter bind the pair its own way.
        return false;
    }
}
