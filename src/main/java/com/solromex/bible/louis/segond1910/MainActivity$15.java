/*
 * Receives stream-info callbacks for one AudioItem on behalf of MainActivity. Status codes -3 and
 * -1 store their message in the activity's statusMessage, and any other code is ignored. A result
 * goes to MainActivity.handleShoutcastInfo together with the remembered item.
 */
package com.solromex.bible.louis.segond1910;

final class MainActivity$15
  implements StreamInfoTask.ResultListener
{
  final MainActivity owner;
  final AudioItem item;

  MainActivity$15(MainActivity paramMainActivity, AudioItem paramAudioItem)
  {
    this.owner = paramMainActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1))
      this.owner.statusMessage = paramString;
  }

  @Override
  public final void onResult(ShoutcastInfo paramShoutcastInfo)
  {
    MainActivity.handleShoutcastInfo(this.owner, this.item, paramShoutcastInfo);
  }
}
