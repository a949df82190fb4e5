/*
 * Declares an empty package-private final class with no members.
 */
package com.ads.session;

final class AdPlaceholder {
}
