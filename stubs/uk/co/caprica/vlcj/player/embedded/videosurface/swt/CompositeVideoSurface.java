/*
 * Stand-in for vlcj's SWT add-on class
 * uk.co.caprica.vlcj.player.embedded.videosurface.swt.CompositeVideoSurface (the vlcj-swt library is
 * not on Maven Central). Written from this program's callers: a vlcj VideoSurface that hands libVLC
 * the native window of an SWT.EMBEDDED composite.
 */
package uk.co.caprica.vlcj.player.embedded.videosurface.swt;

import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.widgets.Composite;

import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.embedded.videosurface.VideoSurface;
import uk.co.caprica.vlcj.player.embedded.videosurface.VideoSurfaceAdapters;

/**
 * Video surface for an SWT composite created with SWT.EMBEDDED. On X11 its embeddedHandle is the
 * window id that libVLC draws into.
 */
public class CompositeVideoSurface extends VideoSurface {

	private final Composite composite;

	public CompositeVideoSurface(Composite composite) {
		super(VideoSurfaceAdapters.getVideoSurfaceAdapter());
		this.composite = composite;
	}

	/**
	 * Called by vlcj before playback starts, possibly off the UI thread. The handle is read on the UI
	 * thread (syncExec runs the block at once when already there). libVLC selects pointer motion on
	 * that window, which ends X's propagation of motion there: GDK selects it on the window too, so
	 * the composite's mouse listeners still get moves while a video plays.
	 */
	@Override
	public void attach(MediaPlayer mediaPlayer) {
		if (composite.isDisposed()) {
			return;
		}
		long[] handle = new long[1];
		composite.getDisplay().syncExec(() -> {
			if (!composite.isDisposed()) {
				handle[0] = composite.embeddedHandle;
				long window = GDK.gdk_x11_window_lookup_for_display(GDK.gdk_display_get_default(), handle[0]);
				GDK.gdk_window_set_events(window, GDK.gdk_window_get_events(window) | GDK.GDK_POINTER_MOTION_MASK);
			}
		});
		if (handle[0] != 0) {
			videoSurfaceAdapter.attach(mediaPlayer, handle[0]);
		}
	}
}
