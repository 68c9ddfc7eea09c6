package sdk.nf.com;

/**
 * wrapper for resource Ids.
 */
public final class R {
	private R() {
		// hidden
	}
}
