/*
 * Starts loader 0 with the fragment as its callbacks, once the Handler runs this posted task.
 */
package app.calllog;

final class InitLoaderTask implements Runnable {
    final CallLogFragment fragment;

    InitLoaderTask(CallLogFragment callLogFragment) {
        this.fragment = callLogFragment;
    }

    @Override
    public final void run() {
        this.fragment.getLoaderManager().initLoader(0, null, this.fragment);
    }
}
