/*
 * Forwards JavaMail message-count events, for messages added to or removed from a folder, to an
 * ImapFolderConnector; with no connector given, both callbacks do nothing.
 */
package Telbetix.smeui.iotspi.connectors.imap;

import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;

public class ImapConnectorMessageCountAdapter extends MessageCountAdapter {

    ImapFolderConnector iEventWaiter = null;

    public ImapConnectorMessageCountAdapter(ImapFolderConnector aEventWaiter) {
        this.iEventWaiter = aEventWaiter;
    }

    @Override
    public void messagesAdded(MessageCountEvent e) {
        // The null check lets the adapter be built with a null connector without failing when
        // events arrive.
        if (iEventWaiter != null) {
            iEventWaiter.messagesAdded(e);
        }
    }

    @Override
    public void messagesRemoved(MessageCountEvent e) {
        if (iEventWaiter != null) {
            iEventWaiter.messagesRemoved(e);
        }
    }

}
