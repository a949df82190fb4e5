package com.alritro.ads;

/** Information about an error encountered during ad loading or playback. */
public final class AdError
{
	/** Error code constants */
	public static final class ErrorType {
		public static int UNKNOWN = 1;
		public static int IO = 2;
		public static int PARSE = 3;
		public static int NETWORK = 4;
		public static int UNSUPPORTED_TYPE = 7;
		public static int DUPLICATE_TRACKING = 8;
		public static int TRACK_AFTER_ERROR = 9;
		public static int ERROR_AFTER_IMPRESSION = 10;
		public static int INVALID_TRACKABLE = 12;
		public static int REQUEST_TIMEOUT = 13;
		public static int INVALID_ARGUMENT = 14;
		public static int SERVER_ERROR = 15;
		public static int BAD_RESPONSE = 16;
		public static int CANCELLED = 17;
		public static int MISSING_DATA = 20;
		public static int INVALID_CONFIG = 21;
		public static int NOT_READY = 22;
		public static int LEGACY = 30;
	}

	/** Error source constants */
	public static final class ErrorSource {
		public static String CORE = "Core";
		public static String REQUEST = "Request";
		public static String USER = "User";
	}

	/** Static error code constants */
	public static final class ErrorCode {
		/**
		 * GENERIC is used for I/O failures and for a non-positive HTTP status.
		 */
		public static int GENERIC = -1;
		/**
		 * TIMEOUT is paired with source REQUEST both by the socket timeout path and by the
		 * watchdog in AdRequestManager.
		 */
		public static int TIMEOUT = -1001;
	}

	/** ID of origin */
	String source;
	/** Integer error code */
	int code;
	/** Error message */
	String message;
	
	/**
	 * Reports from client code carry source USER and code 0, which matches none of the ErrorType
	 * or ErrorCode values.
	 */
	public AdError(String message) {
		this.source = ErrorSource.USER;
		this.code = 0;
		this.message = message;
	}
	
	public AdError(String source, int code, String message) {
		this.source = source;
		this.code = code;
		this.message = message;
	}

	/**Custom String representation.
	 * @return A formatted error message string
	 */
	@Override
	public final String toString() {
		// Renders as "(source:code) message", e.g. "(Request:-1001) The request took too long to
		// complete.".
		return String.format("(%s:%d) %s", source, code, message);
	}
}
