package com.facebook.share.model;

/** Stand-in for the Facebook share content base class. */
public abstract class ShareContent {
}
