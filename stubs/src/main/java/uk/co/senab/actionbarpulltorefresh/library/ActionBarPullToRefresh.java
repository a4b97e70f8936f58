// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh): the setup builder that arms a PullToRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard(activity);
	}

	public static class SetupWizard {
		private final Activity activity;
		private Options options;
		private OnRefreshListener listener;
		private int[] pullableIds;
		private boolean allChildrenPullable;

		private SetupWizard(Activity activity) {
			this.activity = activity;
		}

		public SetupWizard options(Options options) {
			this.options = options;
			return this;
		}

		public SetupWizard allChildrenArePullable() {
			allChildrenPullable = true;
			pullableIds = null;
			return this;
		}

		public SetupWizard theseChildrenArePullable(int... viewIds) {
			allChildrenPullable = false;
			pullableIds = viewIds;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Unlike the library, which lays its header over the action bar, here setup only passes
		 * the choices on and the layout draws the header inside itself.
		 */
		public void setup(PullToRefreshLayout layout) {
			layout.setUp(activity, options != null ? options : Options.create().build(), listener,
					allChildrenPullable, pullableIds);
		}
	}
}
