package com.wellano.app.ddclient;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Shared by the tests and the start: the backend replacement on loopback, the ddclient.server setting that points
 * the app at it, and a wait that lets the main looper run the HTTP callbacks.
 */
public final class TestSupport {

	private static BackendServer server;

	private TestSupport() {
	}

	public static synchronized BackendServer server() {
		if (server == null) {
			server = BackendServer.start();
		}
		System.setProperty("ddclient.server", server.url());
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
