// Stand-in for the native player library's Player (not served by any registry).
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * A renderer that reads the stand-in cameras' stream (header "IMKH" with width and height, frames
 * holding their time) and reports each picture to the display callback; it shows nothing on the
 * surface.
 */
public class Player {
	public static class MPInteger {
		public int value;
	}

	public static class MPRect {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}

	public static class MPSystemTime {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int min;
		public int sec;
	}

	private static final int MAX_PORT = 16;
	/** Error codes: bad port, bad stream header, stream not open, no picture yet, buffer too small. */
	private static final int ERR_PORT = 2;
	private static final int ERR_HEADER = 3;
	private static final int ERR_ORDER = 4;
	private static final int ERR_NO_PICTURE = 5;
	private static final int ERR_BUFFER = 6;

	private static class Port {
		int width;
		int height;
		boolean open;
		boolean playing;
		boolean paused;
		long lastTime = -1;
		int frames;
		PlayerCallBack.PlayerDisplayCB displayCB;
		SurfaceHolder surface;
		int error;
	}

	private final Port[] ports = new Port[MAX_PORT];

	public synchronized int getPort() {
		for (int i = 0; i < MAX_PORT; i++) {
			if (ports[i] == null) {
				ports[i] = new Port();
				return i;
			}
		}
		return -1;
	}

	public synchronized void freePort(int port) {
		if (valid(port)) {
			ports[port] = null;
		}
	}

	private boolean valid(int port) {
		return port >= 0 && port < MAX_PORT && ports[port] != null;
	}

	private synchronized Port port(int port) {
		return valid(port) ? ports[port] : null;
	}

	private boolean fail(Port p, int error) {
		if (p != null) {
			p.error = error;
		}
		return false;
	}

	/**
	 * The key is not kept and the stream is read as it comes, whereas the native library uses the
	 * key to decrypt an encrypted stream.
	 */
	public boolean setSecretKey(int port, int type, byte[] key, int bits) {
		return port(port) != null;
	}

	public boolean setStreamOpenMode(int port, int mode) {
		return port(port) != null;
	}

	public boolean openStream(int port, byte[] head, int len, int bufSize) {
		Port p = port(port);
		if (p == null) {
			return false;
		}
		if (head == null || len < 12 || head[0] != 'I' || head[1] != 'M' || head[2] != 'K' || head[3] != 'H') {
			return fail(p, ERR_HEADER);
		}
		ByteBuffer b = ByteBuffer.wrap(head, 0, len);
		p.width = b.getInt(4);
		p.height = b.getInt(8);
		p.open = true;
		return true;
	}

	public void closeStream(int port) {
		Port p = port(port);
		if (p != null) {
			p.open = false;
			p.playing = false;
		}
	}

	public boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB cb) {
		Port p = port(port);
		if (p == null) {
			return false;
		}
		p.displayCB = cb;
		return true;
	}

	public boolean play(int port, SurfaceHolder holder) {
		Port p = port(port);
		if (p == null || !p.open) {
			return fail(p, ERR_ORDER);
		}
		p.surface = holder;
		p.playing = true;
		return true;
	}

	public void stop(int port) {
		Port p = port(port);
		if (p != null) {
			p.playing = false;
		}
	}

	public boolean pause(int port, int pause) {
		Port p = port(port);
		if (p == null || !p.playing) {
			return fail(p, ERR_ORDER);
		}
		p.paused = pause == 1;
		return true;
	}

	public void setVideoWindow(int port, int region, SurfaceHolder holder) {
		Port p = port(port);
		if (p != null) {
			p.surface = holder;
		}
	}

	/**
	 * This only checks that the port is playing and ignores rect, holder and enable, whereas the
	 * native library shows the given region of the picture on the holder.
	 */
	public boolean setDisplayRegion(int port, int region, MPRect rect, SurfaceHolder holder, int enable) {
		Port p = port(port);
		if (p == null || !p.playing) {
			return fail(p, ERR_ORDER);
		}
		return true;
	}

	public int getLastError(int port) {
		Port p = port(port);
		return p == null ? ERR_PORT : p.error;
	}

	/** Decodes a frame: its first 8 bytes are its time; the picture goes to the display callback. */
	public boolean inputData(int port, byte[] data, int len) {
		Port p = port(port);
		if (p == null || !p.open) {
			return fail(p, ERR_ORDER);
		}
		if (len >= 8) {
			p.lastTime = ByteBuffer.wrap(data, 0, len).getLong(0);
		}
		p.frames++;
		if (p.playing && !p.paused && p.displayCB != null) {
			p.displayCB.onDisplay(port, data, len, p.width, p.height, (int) p.lastTime, 0, 0);
		}
		return true;
	}

	/**
	 * This is always 0 here, unlike the native library, which reports how much data still waits in
	 * the port's source buffer.
	 */
	public int getSourceBufferRemain(int port) {
		return 0;
	}

	public boolean getPictureSize(int port, MPInteger width, MPInteger height) {
		Port p = port(port);
		if (p == null || p.frames == 0) {
			return fail(p, ERR_NO_PICTURE);
		}
		width.value = p.width;
		height.value = p.height;
		return true;
	}

	/** The picture as a JPEG: a plain grey image of the stream's size. */
	public boolean getJPEG(int port, byte[] buf, int size, MPInteger outLen) {
		Port p = port(port);
		if (p == null || p.frames == 0) {
			return fail(p, ERR_NO_PICTURE);
		}
		Bitmap bitmap = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		if (out.size() > size) {
			return fail(p, ERR_BUFFER);
		}
		System.arraycopy(out.toByteArray(), 0, buf, 0, out.size());
		outLen.value = out.size();
		return true;
	}

	/** The time of the last frame shown (month 1-based). */
	public boolean getSystemTime(int port, MPSystemTime time) {
		Port p = port(port);
		if (p == null || p.lastTime < 0) {
			return fail(p, ERR_NO_PICTURE);
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(p.lastTime);
		time.year = c.get(Calendar.YEAR);
		time.month = c.get(Calendar.MONTH) + 1;
		time.day = c.get(Calendar.DAY_OF_MONTH);
		time.hour = c.get(Calendar.HOUR_OF_DAY);
		time.min = c.get(Calendar.MINUTE);
		time.sec = c.get(Calendar.SECOND);
		return true;
	}

	public boolean playSound(int port) {
		return port(port) != null;
	}

	public boolean stopSound() {
		return true;
	}
}
