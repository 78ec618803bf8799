/*
 * Stops the run through the Dart side when the app channel exists, and stops the service directly
 * otherwise.
 */
package unnamed;

import com.caltavia.power_king.LinkService;

/** Ends the run an hour after the latest start, as STOP_WATCHING does, with the stop message as
 * the reason. */
public final class LinkTimeoutTask implements Runnable {
    public final LinkService service;

    public LinkTimeoutTask(LinkService service) {
        this.service = service;
    }

    @Override
    public void run() {
        MethodChannelBinding ch = AppGlobals.channel;
        // With no channel there is no Dart side to ask; "stopAll" is sent without a reply
        // callback.
        if (ch == null) service.stopSelf();
        else ch.invoke("stopAll", LinkService.stopMessage, null);
    }
}
