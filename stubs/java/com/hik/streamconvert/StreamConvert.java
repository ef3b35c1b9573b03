// Stand-in for the native stream converter (not served by any registry).
package com.hik.streamconvert;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Records a stream to a file or a callback; it writes the stream as it comes (header, then data)
 * instead of muxing it into MP4.
 */
public class StreamConvert {
	private static final StreamConvert INSTANCE = new StreamConvert();

	private static class Job {
		byte[] header;
		StreamConvertCB.OutputDataCB callback;
		FileOutputStream file;
		boolean started;
	}

	private final Map<Integer, Job> jobs = new HashMap<Integer, Job>();
	private int nextHandle;

	public static StreamConvert getInstance() {
		return INSTANCE;
	}

	public synchronized int Create(byte[] header, int len, int type) {
		if (header == null || len <= 0) {
			return -1;
		}
		Job job = new Job();
		job.header = Arrays.copyOf(header, len);
		jobs.put(nextHandle, job);
		return nextHandle++;
	}

	public synchronized boolean SetEncryptKey(int handle, int type, byte[] key, int bits) {
		return jobs.containsKey(handle);
	}

	public synchronized int RegisterOutputDataCB(int handle, StreamConvertCB.OutputDataCB callback, Object user) {
		Job job = jobs.get(handle);
		if (job == null) {
			return -1;
		}
		job.callback = callback;
		return 0;
	}

	/** Starts output to the registered callback, else to path; with neither it fails. */
	public synchronized boolean Start(int handle, Object param, String path) {
		Job job = jobs.get(handle);
		if (job == null || (job.callback == null && path == null)) {
			return false;
		}
		try {
			if (job.callback == null) {
				job.file = new FileOutputStream(path);
			}
			job.started = true;
			return output(job, job.header, job.header.length);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean output(Job job, byte[] data, int len) {
		if (job.callback != null) {
			job.callback.onOutputData(data, len);
			return true;
		}
		try {
			job.file.write(data, 0, len);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized boolean InputData(int handle, int type, byte[] data, int len) {
		Job job = jobs.get(handle);
		return job != null && job.started && output(job, data, len);
	}

	public synchronized boolean Stop(int handle) {
		Job job = jobs.get(handle);
		if (job == null || !job.started) {
			return false;
		}
		job.started = false;
		if (job.file != null) {
			try {
				job.file.close();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	public synchronized boolean Release(int handle) {
		return jobs.remove(handle) != null;
	}
}
