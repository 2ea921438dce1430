// Stand-in for com.facebook.ads.Ad (Audience Network SDK, not served): the type of every ad the
// listeners are told about. The app only passes it around.
package com.facebook.ads;

public interface Ad {
}
