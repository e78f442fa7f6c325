// Stand-in for Android's android.net.http.AndroidHttpClient (removed from the platform, not in
// android-all 15): newInstance, execute and close, handing on to httpclient 4.5's DefaultHttpClient
// with the given user agent.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
	private final DefaultHttpClient delegate;

	private AndroidHttpClient(String userAgent) {
		delegate = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		// Unlike Android's class, this allows calls on the main thread and follows redirects.
		return delegate.execute(request);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
