/*
 * Validates a host URL once and then starts ad requests. request checks the content and tracking
 * settings, and either reports the first invalid value or hands everything to a WrapperAdLoader.
 * requestThirdParty resolves an item's wrapper chain. All reports go through the errors dispatcher
 * created in the constructor.
 */
package com.alritro.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;

public final class SessionRequest {
  URL host;
  String apiKey;
  String adUnitId;
  public EventDispatcher errors;

  /**
   * The host must be bare: a trailing slash gives path "/" and is rejected, and so are a query and
   * a fragment.
   */
  public SessionRequest(@NonNull URL host) throws IllegalArgumentException {
    this.errors = new EventDispatcher();

    this.host = host;
    this.adUnitId = null;
    this.apiKey = null;

    if (host == null) {
      throw new IllegalArgumentException("Parameter host may not be null.");
    } else if (host.getPath().length() != 0) {
      throw new IllegalArgumentException("Host may not specify a path.");
    } else if (host.getQuery() != null) {
      throw new IllegalArgumentException("Host may not specify a query string.");
    } else if (host.getRef() != null) {
      throw new IllegalArgumentException("Host may not specify a hash part.");
    }
  }

  public final AdRequestManager request (@Nullable ContentMetadata content, @Nullable TrackingConfig trackingConfig, ResultListener listener) {
    AdError error = null;
    try {
      // Only the first failing check is reported, since tracking settings are checked only after
      // the content duration passes. Zero values are accepted.
      if (content != null && content.duration < 0) {
        throw new AdException(AdError.ErrorSource.REQUEST, AdError.ErrorType.INVALID_ARGUMENT, "ContentMetadata duration must be a positive value.");
      } else if (trackingConfig != null) {
        if (trackingConfig.width < 0) {
          throw new AdException(AdError.ErrorSource.REQUEST, AdError.ErrorCode.GENERIC, "requestSettings width must be a positive value.");
        } else if (trackingConfig.height < 0) {
          throw new AdException(AdError.ErrorSource.REQUEST, AdError.ErrorCode.GENERIC, "requestSettings height must be a positive value.");
        } else if (trackingConfig.bitrate < 0) {
          throw new AdException(AdError.ErrorSource.REQUEST, AdError.ErrorCode.GENERIC, "requestSettings bitrate must be a positive value.");
        }
      }
    } catch (AdException e) {
      error = e.error;
    }

    AdRequestManager manager;
    // On error the listener is called synchronously before returning, and the returned manager is
    // a plain AdRequestManager rather than a loader.
    if (error != null) {
      this.errors.dispatch(new AdReport(AdReport.ReportCategory.SESSION, AdReport.ReportCode.INVALID_ARGUMENT, error));
      listener.onError(error);
      manager = new AdRequestManager(this.errors, AdReport.ReportCategory.SESSION);
    } else {
      // apiKey and adUnitId are passed as stored, and the constructor leaves them null.
      manager = new WrapperAdLoader(this.host, this.adUnitId, this.apiKey, content, trackingConfig, listener, this.errors);
    }

    return manager;
  }

  /**
   * Resolves the item's chain of wrapper hops; an item with no chain is handed back at once.
   */
  public final AdRequestManager requestThirdParty (final AdItem item, final SessionCallback callback) {
    // loading is set before the callback can run, since an empty chain reports success
    // synchronously.
    item.loading = true;
    // Wraps the callback so the loading flag is cleared before the inner callback is called.
    SessionCallback wrapper = new SessionCallback() {
      @Override
      public final void onSuccess(@NonNull AdItem result) {
        // This clears the result item, while onError clears the original item.
        result.loading = false;
        callback.onSuccess(result);
      }

      @Override
      public final void onError(@NonNull AdError error) {
        item.loading = false;
        callback.onError(error);
      }
    };
    // With no chain the callback fires at once and null is returned, so callers must accept a null
    // manager.
    if (item.chain == null || item.chain.isEmpty()) {
      wrapper.onSuccess(item);
      return null;
    }
    return new AdChainLoader(item, wrapper, this.errors);
  }

  public interface SessionCallback {
    void onSuccess (@NonNull AdItem item);

    void onError (@NonNull AdError error);
  }

  public interface ResultListener {
    void onSession (@NonNull VastAd session);

    void onError (@NonNull AdError error);
  }
}
