package com.zalterix.http;

/**
 * Called by JsonHttpHandler when a reply says the login token is invalid, empty or kicked out,
 * so the host can clear its login.
 */
public interface CleanListener {
	void clean();
}
