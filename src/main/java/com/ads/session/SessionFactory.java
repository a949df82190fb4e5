/*
 * Process-wide singleton holding the event tracker, the request client and a cutoff timestamp that
 * every session shares. setPulseHost has to run before createSession, which throws otherwise, and
 * each call installs a new client. Reports from the tracker and from the client's error channel
 * both go to eventListener. That field is read when each report arrives, so a listener set later
 * still receives them.
 */
package com.ads.session;

import com.alritro.ads.AdReport;
import com.alritro.ads.EventTracker;
import com.alritro.ads.ReportListener;
import com.alritro.ads.SessionRequest;
import com.alritro.ads.ContentMetadata;
import com.alritro.ads.TrackingConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

public final class SessionFactory {
  EventTracker tracker;
  public ReportListener eventListener;
  long cutoffTime;
  SessionRequest pulseClient;

  /**
   * The JVM initialises this holder on first use, which builds the instance exactly once.
   */
  public static final class SessionFactoryHolder {
    private static final SessionFactory instance = new SessionFactory();

    public static SessionFactory getInstance() {
      return instance;
    }
  }

  /**
   * 创建会话广告
   */
  public static Session createSession(ContentMetadata contentMetadata, TrackingConfig trackingConfig) {
    SessionFactory factory = SessionFactoryHolder.getInstance();
    if (factory.pulseClient == null) {
      throw new RuntimeException("Need to set Pulse host before creating a session.");
    }

    // Each session gets a new scheduler but shares the factory's tracker and client.
    DefaultAdScheduler scheduler = new DefaultAdScheduler(factory);
    return new ManagedSession(factory, contentMetadata, trackingConfig, scheduler);
  }

  public static void setPulseHost(String location) {
    SessionFactory factory = SessionFactoryHolder.getInstance();
    try {
      // A malformed URL throws, as a host with a path does, and pulseClient stays unchanged.
      URL pulseUrl = new URL(location);
      factory.pulseClient = new SessionRequest(pulseUrl);
      factory.pulseClient.errors.addListener(new ReportListener() {
        public final void onReport(AdReport adReport) {
          if (factory.eventListener != null) {
            factory.eventListener.onReport(adReport);
          }
        }
      });
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Malformed Pulse host.", e);
    }
  }

  private SessionFactory() {
    this.tracker = new EventTracker();
    this.tracker.listener.addListener(
      new ReportListener() {
        public final void onReport(AdReport event) {
          if (eventListener != null) {
            eventListener.onReport(event);
          }
        }
      }
    );

    Calendar instance = Calendar.getInstance();
    instance.add(Calendar.DATE, -100);
    // cutoffTime is the construction moment minus 100 days, in epoch milliseconds; sessions copy
    // it into PlaybackState.timestamp.
    this.cutoffTime = instance.getTimeInMillis();
  }
}
