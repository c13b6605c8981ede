package com.facebook.ads;

/** Stand-in for Facebook Audience Network's load error (no ad network here). */
public class AdError {
    AdError() {
    }
}
