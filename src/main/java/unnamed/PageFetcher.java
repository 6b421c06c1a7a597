package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class PageFetcher {
	public PageFetcher(Context context) {
	}

	/** The body of an HTTP GET of the url as text, or "e" when it fails. */
	public String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.log(PageFetcher.class, "fetch failed: " + e);
			return "e";
		}
	}
}
