package net.norneria.android.bridge.core;

/** The outcome of a background page load. */
public class LoadResult {
}
