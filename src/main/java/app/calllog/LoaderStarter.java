/*
 * Runnable that starts loader 0 with the fragment as its callbacks; onActivityCreated posts it.
 */
package app.calllog;

final class LoaderStarter implements Runnable {
    final CallLogFragment2 fragment;

    LoaderStarter(CallLogFragment2 fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        CallLogFragment2 fragment = this.fragment;
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
