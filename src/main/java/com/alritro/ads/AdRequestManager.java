/*
 * Wraps a single AsyncRequest download so that its failure, timeout or cancellation is reported to
 * the listener under this manager's category before the caller's callback hears of it. loadUrl
 * must run before abort, since abort relies on the request and callback that loadUrl stores, and a
 * main-thread watchdog enforces the timeout.
 */
package com.alritro.ads;

import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AdRequestManager
{

	List<URL> urls;
	AsyncRequest request;
	protected EventDispatcher listener;
	protected boolean cancelled = false;

	AsyncRequest.Callback callback;
	private AsyncRequest.RequestLog log;
	/**
	 * Shared by all managers; while it is non-null, each loadUrl appends one RequestLog to its
	 * logs.
	 */
	static RequestSession session;
	private final AdReport.ReportCategory category;
	static float defaultTimeout = 12;

	public AdRequestManager(EventDispatcher listener, AdReport.ReportCategory category) {
		this.listener = listener;
		this.category = category;
	}

	public void abort(AdError error)
	{
		if (request != null && request.isActive()) {
			cancelled = true;
			request.cancel();
			boolean isLog = session != null && log != null;
			if (listener != null) {
				listener.dispatch(new AdReport(category, AdReport.ReportCode.REQUEST_CANCELED, error, urls));
			}
			if (isLog) {
				log.error = error;
			}
			callback.onError(error);
		}
	}

	final static class RequestSession {
		ArrayList<AsyncRequest.RequestLog> logs;
	}

	final void loadUrl(final URL url, float timeout, final AsyncRequest.Callback callback)
	{
		Object[] args = {url.toString(), Float.toString(timeout)};
		this.callback = callback;
		final RequestSession current = session;
		final AsyncRequest.RequestLog captured;
		if (current != null) {
			log = new AsyncRequest.RequestLog(url);
			captured = log;
			session.logs.add(log);
		} else {
			log = null;
			captured = null;
		}
		this.request = new AsyncRequest(url, timeout, new AsyncRequest.Callback() {
			public final void onSuccess(String data) {
				callback.onSuccess(data);
			}
			public final void onError(AdError error) {
				// Records the error only if the static session has not been swapped since this
				// request began, so a log belonging to an older session is left untouched.
				if (AdRequestManager.session == current && captured != null) {
					captured.error = error;
				}
				if(listener != null) {
					// Only the request's own timeout error (source Request, code -1001) counts as
					// a timeout; any other error, such as an HTTP 500 status, is reported as
					// REQUEST_FAILED.
					if(error.code == AdError.ErrorCode.TIMEOUT && error.source.equals(AdError.ErrorSource.REQUEST)) {
						listener.dispatch(new AdReport(category, AdReport.ReportCode.REQUEST_TIMEOUT, error, urls));
					} else {
						listener.dispatch(new AdReport(category, AdReport.ReportCode.REQUEST_FAILED, error, urls));
					}
				}
				callback.onError(error);
			}
		}, log);

		final AsyncRequest req = request;
		// FetchTask reports nothing when it is cancelled, so the watchdog raises the timeout error
		// itself; it does nothing if the request has already finished.
		Runnable watchdog = new Runnable() {
			public final void run() {
				if (req.isActive()) {
					req.cancel();
					AdError err = new AdError(AdError.ErrorSource.REQUEST, AdError.ErrorCode.TIMEOUT, "The request took too long to complete.");
					if (listener != null) {
						listener.dispatch(new AdReport(category, AdReport.ReportCode.REQUEST_TIMEOUT, err, urls));
					}
					if (AdRequestManager.session == current && captured != null) {
						captured.error = err;
					}
					callback.onError(err);
				}
			}
		};

		if (timeout <= 0) {
			VastUtils.runOnMainThread(watchdog);
		} else {
			Handler h = new Handler(Looper.getMainLooper());
			// Converts seconds to milliseconds: a timeout of 12 posts the watchdog 12000 ms later.
			h.postDelayed(watchdog, (long)(timeout*1000));
		}
	}
}
