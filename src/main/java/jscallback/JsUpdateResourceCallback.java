/*
 * Holds one resource update's URL, expected MD5 and target path for the code that fetches it, and
 * reports the outcome to the script.
 */
package jscallback;

import js.JsContext;

/**
 * A resource update for the net addin: the address to fetch, the MD5 (hex) the content must have
 * and the target path under the data root to write it to. The outcome goes to the script function
 * onResourceUpdated as (updated, url, target).
 */
public class JsUpdateResourceCallback {

	private final JsContext context;
	private final String url;
	private final String md5;
	private final String target;

	public JsUpdateResourceCallback(JsContext context, String url, String md5, String target) {
		this.context = context;
		this.url = url;
		this.md5 = md5;
		this.target = target;
	}

	public String getUrl() {
		return this.url;
	}

	public String getMd5() {
		return this.md5;
	}

	public String getTarget() {
		return this.target;
	}

	public void onResult(boolean updated) {
		// The same fixed function name is used for every request. If no such function exists, the
		// result is dropped.
		this.context.invoke("onResourceUpdated", updated, this.url, this.target);
	}
}
