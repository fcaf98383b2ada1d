/*
 * Stand-in for the support library's notification builder, which Transcode reaches under its
 * obfuscated name b.b.e.a.c0 and no registry serves. It holds only the members that Transcode uses
 * and builds a real Notification through android.app.Notification.Builder.
 */
package b.b.e.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class c0 {
	public final Context a;
	public CharSequence d; // title
	public CharSequence e; // text
	public PendingIntent f; // content intent
	public Bitmap i; // large icon
	public int q; // progress max
	public int r; // progress value
	public boolean s; // progress indeterminate
	public int C; // visibility
	public String H; // channel id
	public Notification M = new Notification();

	public c0(Context context, String channelId) {
		a = context;
		H = channelId;
	}

	/**
	 * The title is stored as given here; the support library's builder cuts it to 5120 characters.
	 */
	public c0 a(CharSequence title) {
		d = title;
		return this;
	}

	public c0 a(Bitmap largeIcon) {
		i = largeIcon;
		return this;
	}

	public void a(int flag, boolean on) {
		if (on) {
			M.flags |= flag;
		} else {
			M.flags &= ~flag;
		}
	}

	public Notification a() {
		Notification.Builder builder = new Notification.Builder(a, H)
				.setContentTitle(d)
				.setContentText(e)
				.setContentIntent(f)
				.setLargeIcon(i)
				.setProgress(q, r, s)
				.setVisibility(C);
		if (M.icon != 0) {
			builder.setSmallIcon(M.icon);
		}
		Notification notification = builder.build();
		notification.when = M.when;
		notification.sound = M.sound;
		notification.audioStreamType = M.audioStreamType;
		notification.audioAttributes = M.audioAttributes;
		notification.flags |= M.flags;
		return notification;
	}
}
