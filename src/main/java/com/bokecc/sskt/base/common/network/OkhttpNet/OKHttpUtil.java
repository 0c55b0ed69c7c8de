/*
 * Sends HTTP calls through one shared OkHttp client and hands each result back on the main thread.
 * init() must run first: it builds the client and the main-looper Handler, and every request path
 * uses both. accessNetwork checks connectivity, then sends a JSON POST, a form POST or a GET; the
 * upload methods build a multipart POST instead. Each path ends in enqueue, whose callback turns
 * the outcome into a status code for sendHttpStatusMsg, which posts onSuccessed or onFailed to the
 * listener.
 */
package com.bokecc.sskt.base.common.network.OkhttpNet;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bokecc.common.utils.Tools;
import com.evdanix.ssx.lib_common.utils.NetworkUtils2;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;
import com.bokecc.sskt.base.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpUtil {
	private final static String TAG = OKHttpUtil.class.getSimpleName();
	/**
	 * Posts listener callbacks to the main thread; it stays null until init() runs, so reporting
	 * any status before init() throws NullPointerException.
	 */
	private static Handler mOkHandler;
	/**
	 * Shared by every request; calling init() again replaces it with a new client rather than
	 * reusing this one.
	 */
	private static OkHttpClient mHttpClient;
	private OKHttpUtil(){
		throw new UnsupportedOperationException();
	}

	/**
	 * Internal codes passed to sendHttpStatusMsg: 200 becomes onSuccessed, 2001 (cancel) is
	 * dropped, and the 100x codes reach onFailed unchanged.
	 */
	private static final int STATUS_OK = 200;
	private static final int REQUEST_CANCEL = 2001;
	private static final int ERROR_CODE_NO_NETWORK = 1001;
	private static final int ERROR_CODE_NETWORK_EXCEPTION = 1002;
	private static final int ERROR_CODE_RESPONSE_EXCEPTION = 1003;
	private static final int ERROR_CODE_URL_EMPTY = 1004;
	/**
	 * Rebuilds both the client and the handler; each of the three timeouts is 10 000 ms.
	 */
	public static void init() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
				.readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
				.writeTimeout(10 * 1000, TimeUnit.MILLISECONDS);
		// As an application interceptor it runs once per call, outside OkHttp's own retries and
		// redirects.
		builder.addInterceptor(new NetInterceptor());

		ConnectionSpec tlsSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build();
		ConnectionSpec compatibleTlsSpec = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
				.build();
		// connection specs are tried in list order
		ArrayList<ConnectionSpec> specs = new ArrayList<>();
		specs.add(tlsSpec);
		specs.add(compatibleTlsSpec);
		// Without the CLEARTEXT entry OkHttp refuses plain http URLs, and the upload path passes
		// its url through without the https rewrite.
		specs.add(ConnectionSpec.CLEARTEXT);
		builder.connectionSpecs(specs);
		builder.retryOnConnectionFailure(true);
		mHttpClient = builder.build();
		mOkHandler = new Handler(Looper.getMainLooper());
	}

	/** The client that init() set up, shared by the classroom's calls. */
	public static OkHttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * Sends the request described by the options; returns null when there is no network.
	 */
	public static Call accessNetwork(Context context, OKHttpOptions netOptions,
			OKHttpStatusListener statusListener) {
		// With no connection nothing is sent: the listener gets onFailed(1001) on the main thread
		// and the caller gets null.
		if (NetworkUtils2.isNetworkConnected(context)) {
			// Method 2 selects a POST, where post type 0 sends JSON and any other value sends a
			// form; every other method value is sent as a GET.
			if (netOptions.getMethod() == 2) {
				if(netOptions.getPostType() == 0) {
					return postJson(netOptions, statusListener);
				}else {
					return postForm(netOptions, statusListener);
				}
			} else {
				return get(netOptions, statusListener);
			}
		} else {
			sendHttpStatusMsg(ERROR_CODE_NO_NETWORK, null, Tools.getString(R.string.error_no_network),
					statusListener);
		}
		return null;
	}

	/**
	 * Builds a JSON object from the params and POSTs it to the https form of the url; null or
	 * empty params send "{}".
	 */
	private static Call postJson(OKHttpOptions options, OKHttpStatusListener statusListener) {
		String url = options.getUrl();
		if (TextUtils.isEmpty(url)) {
			sendHttpStatusMsg(ERROR_CODE_URL_EMPTY, null, "url == null", statusListener);
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		if(options.getParams()!=null && options.getParams().size() >=1 ){
			for (Map.Entry<String, Object> entry : options.getParams().entrySet()) {
				// A key the JSONObject rejects is printed and skipped, so the remaining entries
				// are still sent.
				try {
					jsonObject.put(entry.getKey(),entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		RequestBody body = RequestBody.create(JSON, jsonObject.toString());
		Request request =
				new Request.Builder().post(body).url(getHttpsUrl(url)).build();
		return enqueue(request, statusListener);
	}

	private static Call get(OKHttpOptions options, OKHttpStatusListener statusListener) {
		String url = options.getUrl();
		if (TextUtils.isEmpty(url)) {
			sendHttpStatusMsg(ERROR_CODE_URL_EMPTY, null, "url == null", statusListener);
			return null;
		}
		// The https rewrite runs before the query string is appended, so only the scheme can
		// change.
		url = getHttpsUrl(url);
		if(options.getParams()!=null && options.getParams().size() >=1 ){
			url = getCompleteUrl(url,options.getParams());
		}
		// Request.Builder.url throws IllegalArgumentException for a url it cannot parse; that is
		// reported as 1004, the same code as an empty url, and null is returned.
		try {
			Request request =
					new Request.Builder().get().url(url).cacheControl(new CacheControl.Builder().noCache().build()).build();
			return enqueue(request, statusListener);
		} catch (IllegalArgumentException e) {
			sendHttpStatusMsg(ERROR_CODE_URL_EMPTY, null, e.getMessage(), statusListener);
		} catch (NullPointerException e) {
			sendHttpStatusMsg(ERROR_CODE_URL_EMPTY, null, e.getMessage(), statusListener);
		}
		return null;
	}

	private static Call postForm(OKHttpOptions options, OKHttpStatusListener statusListener) {
		String url = options.getUrl();
		if (TextUtils.isEmpty(url)) {
			sendHttpStatusMsg(ERROR_CODE_URL_EMPTY, null, "url == null", statusListener);
			return null;
		}
		FormBody.Builder formBuilder = new FormBody.Builder();
		if(options.getParams()!=null && options.getParams().size() >=1 ){
			for (Map.Entry<String, Object> entry : options.getParams().entrySet()) {
				// String.valueOf turns a null value into the text "null" rather than dropping the
				// field.
				formBuilder.add(entry.getKey(), String.valueOf(entry.getValue()));
			}

		}

		FormBody formBody = formBuilder.build();
		Request request =
				new Request.Builder().post(formBody).url(getHttpsUrl(url)).build();
		return enqueue(request, statusListener);
	}

	/**
	 * Returns the call at once so the caller can cancel it; a cancelled call reports 2001 whether
	 * it failed or completed, and sendHttpStatusMsg drops that code.
	 */
	private static Call enqueue(final Request request,
			final OKHttpStatusListener statusListener) {
		final Call call = mHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (call.isCanceled()) {
					sendHttpStatusMsg(REQUEST_CANCEL, null, null, statusListener);
				} else {
					Tools.log(TAG, call.request().toString() + " - "+e.toString());
					sendHttpStatusMsg(ERROR_CODE_NETWORK_EXCEPTION, null, Tools.getString(R.string.error_no_network),
							statusListener);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (call.isCanceled()) {
					response.close();
					sendHttpStatusMsg(REQUEST_CANCEL, null, null, statusListener);
				} else {
					if (response.isSuccessful()) {
						// The body is read on the OkHttp callback thread before posting, so only
						// the String reaches the main thread; a read that breaks off is a failure.
						String body;
						try {
							body = response.body().string();
						} catch (IOException e) {
							// Going through onFailure reuses its cancel check, its logging and its
							// 1002 report.
							onFailure(call, e);
							return;
						}
						sendHttpStatusMsg(STATUS_OK, body, null,
								statusListener);
					} else {
						// The body of a non-2xx response is closed unread; only the status code is
						// logged, and the listener gets 1003.
						response.close();
						Tools.log(TAG, "[ "+response.code()+" ]");
						sendHttpStatusMsg(ERROR_CODE_RESPONSE_EXCEPTION, null,
								Tools.getString(R.string.cc_error_no_response), statusListener);
					}
				}
			}
		});
		return call;
	}

	// Delivers the result on the main thread; cancelled requests are not reported.
	private static void sendHttpStatusMsg(final int code, final String result, final String errorMsg,
			final OKHttpStatusListener statusListener) {
		// The Runnable runs on the main looper, so listener callbacks never run on OkHttp's
		// threads; with a null listener the result is discarded there.
		mOkHandler.post(new Runnable() {

			@Override
			public void run() {
				if (null == statusListener) {
					return;
				}
				if (code == STATUS_OK) {
					statusListener.onSuccessed(result);
				} else if (code == REQUEST_CANCEL) {
				} else {
					statusListener.onFailed(code, errorMsg);
				}
			}
		});
	}

	private static String getHttpsUrl(String url) {
		if (!url.startsWith("https://") && url.startsWith("http:")) {
			url = "https" + url.substring(url.indexOf(":"));
		}
		return url;
	}

	private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");


	private final static class NetInterceptor implements Interceptor {

		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			return chain.proceed(request).newBuilder().header("Cache-Control", new CacheControl.Builder().noCache().build().toString()).header("Connection", "close")
					.removeHeader("Pragma").build();
		}
	}

	/**
	 * Uploads a file as multipart form data.
	 */
	public static void updateFile(Context context, String url, File file,
								  Map<String, String> params,
								  OKHttpStatusListener statusListener) {
		_updateFile(context, url, file, params, statusListener, null);
	}

	/**
	 * Uploads a file as multipart form data and reports the upload progress.
	 */
	public static void updateFileWithProgress(Context context, String url,
			File file, Map<String, String> params,
			OKHttpStatusListener statusListener, ProgressListener progressListener) {
		_updateFile(context, url, file, params, statusListener, progressListener);
	}

	/**
	 * Unlike accessNetwork, an empty url or a null file throws at once instead of reaching the
	 * listener. No Call is returned, and the url is used as given, without the https rewrite.
	 */
	private static void _updateFile(Context context, String url, File file,
									Map<String, String> params,
									OKHttpStatusListener statusListener, ProgressListener progressListener) {
		if(TextUtils.isEmpty(url)){
			throw new NullPointerException("url is null");
		}
		Objects.requireNonNull(file, "file is null");
		RequestBody fileBody;
		if (NetworkUtils2.isNetworkConnected(context)) {
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			// Text fields are added before the file, so they come first in the multipart body.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					builder.addFormDataPart(entry.getKey(),entry.getValue());
				}
			}
			fileBody = RequestBody.create(
					MediaType.parse("application/json; charset=utf-8"), file);
			// The file part is named "file" and carries the file's own name; its length is the
			// file size.
			builder.addFormDataPart("file", file.getName(), fileBody);
			RequestBody requestBody = builder.build();
			// The progress wrapper goes around the whole multipart body, so its byte counts
			// include the text fields and part boundaries, not just the file.
			if(progressListener!=null){
				RequestBody fileWithProgressBody = BodyFactory
						.getBodyWithProgress(requestBody, progressListener);
				Request request = new Request.Builder()
						.url(url).post(fileWithProgressBody).build();
				enqueue(request, statusListener);
			}else{
				Request request = new Request.Builder()
						.url(url).post(requestBody).build();
				enqueue(request, statusListener);
			}

		} else {
			sendHttpStatusMsg(ERROR_CODE_NO_NETWORK, null, Tools.getString(R.string.error_no_network),
					statusListener);
		}
	}

	/**
	 * Builds an SSL socket factory that trusts the X.509 certificate read from the stream.
	 */
	private static SSLSocketFactory getSSLSocketFactory(InputStream caInputStream) {
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			Certificate ca = certificateFactory.generateCertificate(caInputStream);
			caInputStream.close();
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// load(null, null) creates an empty key store, which then holds only this certificate
			// under alias "ca". The resulting factory therefore trusts only chains that end in it,
			// not the system CAs.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			trustManagerFactory.init(keyStore);
			TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

			sslContext.init(null, trustManagers, new SecureRandom());
			return sslContext.getSocketFactory();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure is printed and then surfaces as a RuntimeException with no message, so the
		// method never returns null.
		throw new RuntimeException();
	}

    /**
     * Appends the parameters to the url as a query string.
     */
	private static String getCompleteUrl(String url,Map<String, Object> params){
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String,Object> entry: params.entrySet()){
			// Keys are appended as given; only the values pass through Uri.encode.
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(Uri.encode(String.valueOf(entry.getValue())));
			sb.append("&");
		}
		// Only called with at least one entry, so there is always a trailing "&" to drop. For
		// example, {a=1, b=2} gives "url?a=1&b=2" ("url?k=1&a=1&b=2" for "url?k=1"), values
		// percent-encoded, in map iteration order.
		sb.delete(sb.length()-1, sb.length());
		return url+(url.contains("?") ? "&" : "?")+sb.toString();
	}
}
