/*
 * A thin static wrapper around one shared AsyncHttpClient that sends GET and POST calls to two
 * services. Each call puts the service's base URL constant in front of a relative path, except one
 * GET overload that sends its URL unchanged.
 */
package com.cyranor.radio;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class CocaFMRestClient {

	private static final String IMUSICARADIO_BASE_URL = "";
	private static final String KOKONUTS_BASE_URL = "http://studio-services.example/";

	/**
	 * One client is shared by every call, so any configuration set on it applies to all requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void getIMusicaService(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getIMusicaAbsoluteUrl(url), params, responseHandler);
	}

	public static void postIMusicaService(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getIMusicaAbsoluteUrl(url), params, responseHandler);
	}

	private static String getIMusicaAbsoluteUrl(String relativeUrl) {
		return IMUSICARADIO_BASE_URL + relativeUrl;
	}

	/**
	 * This overload sends url as given, without any base URL, so the caller must pass an absolute
	 * URL.
	 */
	public static void getKokoService(String url, AsyncHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}

	public static void getKokoService(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getKokoServiceAbsoluteUrl(url), params, responseHandler);
	}

	public static void postKokoService(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getKokoServiceAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Plain concatenation. The base already ends with /, so relativeUrl should not start with one.
	 */
	private static String getKokoServiceAbsoluteUrl(String relativeUrl) {
		return KOKONUTS_BASE_URL + relativeUrl;
	}

}
