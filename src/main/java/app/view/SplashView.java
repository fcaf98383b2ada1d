/*
 * Splash view that fills the screen with white and draws a bundled image scaled to the full screen
 * width and anchored to the bottom edge, with an alternate drawable on a fixed set of days.
 */
package app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import cn.calvitec.google2.R;

import java.util.Calendar;

public class SplashView extends View {

    public SplashView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Paint paint = new Paint();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);//获取年份
        int month = cal.get(Calendar.MONTH) + 1;//获取月份
        int day = cal.get(Calendar.DATE);//获取日

        // The alternate drawable is used only inside a hard-coded six-day window of one month and
        // year; every other day uses the default splash.
        Bitmap b;

        // Alternate splash image for a fixed date range
        if (year == 2020 && month == 3 && (day == 16 || day == 17 || day == 18 || day == 19 || day == 20 || day == 21)) {
            b = BitmapFactory.decodeResource(getResources(), R.drawable.splash_huawei);
        } else {
            b = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The scaling keeps the aspect ratio. For example, a 1080-pixel-wide screen and a 540x300
        // bitmap give a ratio of 2.0 and an image 600 pixels tall, drawn at y = height - 600.
        double ratio = width * 1.0 / b.getWidth();
        int shownHeight = (int) (ratio * b.getHeight());
        Bitmap b2 = Bitmap.createScaledBitmap(b, width, shownHeight, true);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(b2, 0f, height - shownHeight, paint);
    }
}
