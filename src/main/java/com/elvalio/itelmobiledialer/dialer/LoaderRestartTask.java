/*
 * Runnable that, when run, restarts loader 0 of the given invite-friends fragment with no
 * arguments, passing the fragment itself as the loader callbacks.
 */
package com.elvalio.itelmobiledialer.dialer;

final class LoaderRestartTask
  implements Runnable
{
  final InviteFriendsActivity.InviteFriendsFragment callbacks;
  
  LoaderRestartTask(InviteFriendsActivity.InviteFriendsFragment paramInviteFriendsFragment)
  {
    this.callbacks = paramInviteFriendsFragment;
  }
  
  @Override
  public final void run()
  {
    this.callbacks.getLoaderManager().restartLoader(0, null, this.callbacks);
  }
}
