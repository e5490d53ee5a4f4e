// Stand-in for the Facebook Audience Network error that its listeners receive; nothing here
// fails, so none is made.
package com.facebook.ads;

public class AdError {
}
