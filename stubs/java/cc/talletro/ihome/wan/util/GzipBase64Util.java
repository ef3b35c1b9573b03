// Stand-in for the smart-home gateway SDK's GzipBase64Util (not in the tree): gzip+Base64 values.
package cc.talletro.ihome.wan.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

public class GzipBase64Util {
	/** Base64 text of gzip data, back to the UTF-8 text it holds. */
	public static String deCompress(String s) throws IOException {
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
