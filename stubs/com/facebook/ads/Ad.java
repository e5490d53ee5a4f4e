// Stand-in for the Facebook Audience Network ad type that its listeners receive. No ads are
// served here.
package com.facebook.ads;

public interface Ad {
}
