// Stand-in for Facebook Audience Network, which no registry here serves usably: the ad marker type.
package com.facebook.ads;

public interface Ad {
}
