package com.alritro.ads;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Handle for asynchronously downloading from a URL using Java's HttpURLConnection.
 * Utilizes Android's threaded AsyncTask to download data from a URL in a dedicated thread.
 * Handler is then given control back on the UI thread after the response is read, which must be cast appropriately.
 * The handler may then check for, and report, any errors encountered. */
final class AsyncRequest
{
	/** Callback interface for requests */
	interface Callback
	{
		/** Called on a successful response
		 * @param data The payload received from the server
		 */
		void onSuccess(String data);
		/** Called on failure for any reason, see the AdError for details.
		 * @param error The error encountered
		 */
		void onError(AdError error);
	}

	static class RequestLog {
		URL url;
		int responseCode;
		AdError error;
		Map<String, List<String>> headers;
		int contentLength;
		long elapsedMillis;
		public RequestLog(URL url) {
			this.url = url;
		}
	}

	/** Holds the associated AsyncTask */
	FetchTask task;

	/** Style of task instantiated by AsyncRequest */
	static Class<? extends FetchTask> taskClass = null;

	/** Entrypoint
	 * @param url A valid HTTP/S URL to download from
	 * @param timeout The timeout for this request in seconds
	 * @param callback A Callback object for notification of success or failure
	 */
	@SuppressWarnings("unchecked")
	AsyncRequest(final URL url, final float timeout, final Callback callback, RequestLog log)
	{
		if (taskClass == null) {
			task = new FetchTask(url, timeout, callback, log);
		} else {
			try {
				// A custom task class must declare a constructor with exactly this signature, or
				// construction fails with a RuntimeException.
				task = taskClass.getDeclaredConstructor(URL.class, float.class, AsyncRequest.Callback.class, AsyncRequest.RequestLog.class).newInstance(url, timeout, callback, log);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		// AsyncTask must be started from the main thread, so the start is always posted there,
		// even when the constructor already runs on it.
		VastUtils.runOnMainThread(new Runnable() { public final void run() {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (executor == null) {
					// The SynchronousQueue holds nothing, so every request gets its own thread
					// immediately; idle threads die after 16 seconds.
					executor = new ThreadPoolExecutor(1,Integer.MAX_VALUE,16,TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
				}
				// The shared executor is created lazily and only on the main thread, so no lock is
				// needed.
				task.executeOnExecutor(executor);
			} else {
				task.execute();
			}}} );

	}

	static ThreadPoolExecutor executor = null;

	/** Cancels if active. */
	final void cancel() {
		if(isActive())
			task.cancel(true);
	}

	/** Returns whether or not the underlying task is still running */
	final boolean isActive() {
		// A task that has not started yet (PENDING) still counts as active.
		return !(task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** An AsyncTask to do the work. Must implement onPostExecute; code placed there will always run on the UI thread. */
	static final class FetchTask extends AsyncTask<Void, Void, String>
	{
		/**Construct a FetchTask
		 * @param url The URL to download from
		 * @param timeout The TTL in seconds
		 * @param callback A Callback instance for reporting
		 */
		FetchTask(URL url, float timeout, Callback callback, RequestLog info) {
			this.url = url;
			// Timeouts below 0.2 seconds, including zero and negative values, are clamped to 0.2,
			// which gives 200 ms for connect and for read.
			this.timeout = timeout < 0.2 ? 0.2f : timeout;
			this.callback = callback;
			this.info = info;
		}
		/**Target of the Request*/
		URL url;
		/**Last error reported*/
		AdError error;
		/**Timeout for the request in seconds*/
		float timeout;
		/**Reporting interface*/
		Callback callback;
		/** Information about the request, populated for logging */
		RequestLog info;

		@Override
		protected final String doInBackground(final Void... params) {
			return download();
		}

		/** Internal implementation of onPostExecute called by Android
		 * @param result The payload downloaded from the URL, else null */
		@Override
		protected final void onPostExecute(String result) {
			// The error is copied into the log before the callbacks run, so a listener reading the
			// log sees the final outcome.
			if (info != null)
				info.error = error;
			// A null result always means failure; an empty body is still a success.
			if(result != null)
				callback.onSuccess(result);
			else	
				callback.onError(error);
		}

		/** Nothing is reported on cancellation */
		@Override
		protected final void onCancelled(String result) {
		}

		/** Reads a HTTP response from a character stream and returns it as a String
		 * @param in The input stream to read from
		 * @return A string containing the input stream contents
		 */
		private String readResponse(Reader in) throws IOException
		{
			StringBuilder builder = new StringBuilder();

			BufferedReader reader = new BufferedReader(in);
			char[] buffer = new char[4096];

			int readBytes = 0;
			try {
				while (true) {
					readBytes = reader.read(buffer, 0, 4096);
					// The cancellation check runs only after a successful read, so a blocked read
					// is interrupted only by the read timeout or by cancel(true).
					if (readBytes == -1) // eof
						break;
					if (isCancelled()) {
						throw new IOException("Request was cancelled.");
					}
					builder.append(buffer, 0, readBytes);
				}
			} finally {
				reader.close();
			}

			return builder.toString();
		}

		/**Worker thread implementation which is in-scope for HttpURLConnection
		 * @return A string containing the downloaded data, or null if an error occured
		 */
		private String download()
		{
			try {
				long start = Calendar.getInstance().getTimeInMillis();
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				// Connect and read each get the full timeout, e.g. 12.5 s becomes 12500 ms; the
				// total request may therefore take longer.
				connection.setConnectTimeout((int)(timeout * 1000));
				connection.setReadTimeout((int)(timeout * 1000));
				if (isCancelled()) { return null; }
				// getResponseCode blocks until the headers arrive, so the first elapsedMillis
				// value covers connect plus header time.
				int responseCode = connection.getResponseCode();
				// populate info struct (timing includes socket reading)
				if (info != null) {
					info.responseCode = responseCode;
					info.headers = connection.getHeaderFields();
					info.contentLength = connection.getContentLength();
					info.elapsedMillis = Calendar.getInstance().getTimeInMillis() - start;
				}
				// Only status 200 counts as success; other 2xx codes and redirects that were not
				// followed are treated as errors.
				if(responseCode == HttpURLConnection.HTTP_OK) {
					String data = readResponse(new InputStreamReader(connection.getInputStream()));
					// re-seed elapsed time (now includes read time)
					if (info != null)
						info.elapsedMillis = Calendar.getInstance().getTimeInMillis() - start;
					return data;
				}
				// getResponseCode returns -1 when the status line is not valid; that is mapped to
				// GENERIC.
				int code = responseCode > 0 ? responseCode : AdError.ErrorCode.GENERIC;
				error = new AdError(AdError.ErrorSource.REQUEST, code, String.format("Server responded with an unexpected status code: %d", responseCode));
			} catch (SocketTimeoutException e) {
				// After cancellation no error is stored, so onCancelled runs and nothing is
				// reported.
				if (!isCancelled()) {
					error = new AdError(AdError.ErrorSource.REQUEST, AdError.ErrorCode.TIMEOUT, "The request took too long to complete.");
				}
			} catch (IOException e) {
				if (!isCancelled()) {
					String s = String.format("Error during request: %s", e.getMessage());
					error = new AdError(AdError.ErrorSource.REQUEST, AdError.ErrorCode.GENERIC, s);
				}
			}
			return null;
		}
	}
}
