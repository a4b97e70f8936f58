// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh.library.Options): the pull distance and header transformer a PullToRefreshLayout uses.
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {
	/** Fraction of the pulled view's height the finger must travel down to start a refresh. */
	float refreshScrollDistance = 0.5f;
	DefaultHeaderTransformer headerTransformer;

	public static Builder create() {
		return new Builder();
	}

	public static class Builder {
		private final Options options = new Options();

		public Builder scrollDistance(float refreshScrollDistance) {
			options.refreshScrollDistance = refreshScrollDistance;
			return this;
		}

		public Builder headerTransformer(DefaultHeaderTransformer headerTransformer) {
			options.headerTransformer = headerTransformer;
			return this;
		}

		public Options build() {
			return options;
		}
	}
}
