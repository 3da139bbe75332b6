/*
 * Stand-in for vlcj's SWT add-on class uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory (the
 * vlcj-swt library is not on Maven Central). Written from this program's callers: a vlcj
 * MediaPlayerFactory built from libVLC arguments, plus swt().newCompositeVideoSurface(Composite).
 */
package uk.co.caprica.vlcj.factory.swt;

import org.eclipse.swt.widgets.Composite;

import uk.co.caprica.vlcj.factory.MediaPlayerFactory;
import uk.co.caprica.vlcj.player.embedded.videosurface.swt.CompositeVideoSurface;

/**
 * A vlcj media player factory with an extra {@link #swt()} entry point for SWT video surfaces.
 */
public class SwtMediaPlayerFactory extends MediaPlayerFactory {

	private final SwtApi swtApi = new SwtApi();

	public SwtMediaPlayerFactory(String... libvlcArgs) {
		super(libvlcArgs);
	}

	/** The SWT part of this factory. */
	public SwtApi swt() {
		return swtApi;
	}

	/** Creates video surfaces that render into SWT composites. */
	public static final class SwtApi {

		private SwtApi() {
		}

		/** A surface for a composite created with SWT.EMBEDDED. */
		public CompositeVideoSurface newCompositeVideoSurface(Composite composite) {
			return new CompositeVideoSurface(composite);
		}
	}
}
