/*
 * Forwards badge-count responses to the messaging service on the main thread and wakes any thread
 * waiting on this handler after each message. destroy drops the service reference, so later badge
 * messages are ignored.
 */
package app.push.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import api.BadgeCountRequest;

import app.util.DeviceUtils;
import app.util.Logger;

import com.zenvotix.rawady.zenvotix.ZenvoTixMessagingService;

public class ServiceBadgeHandler extends Handler
{
    private ZenvoTixMessagingService service;

    public ServiceBadgeHandler( ZenvoTixMessagingService  service )
    {
        super( Looper.getMainLooper() );
        Logger.warn( "------ created Push handler" );

        this.service = service;
    }

    public void destroy()
    {
        this.service = null;
        Logger.warn( "------ destroyed Push handler" );
    }

    @Override
    public void handleMessage(Message msg)
    {
        BadgeCountRequest req;

        switch( msg.what )
        {
            case 10005:
                req = (BadgeCountRequest)msg.obj;
                // Needs both a live service and a non-empty badge; the badge is parsed as decimal.
                if( service != null && ! DeviceUtils.isNullOrEmpty( req.badge ) )
                {
                    service.handlePushData( req.pushData, Integer.parseInt( req.badge, 10 ) );
                    Logger.error( "API_BADGE_COUNT_SERVICE : " + req.badge );
                }
                break;
        }
        // Runs after every message, matched or not, including after destroy.
        synchronized( this ) { notifyAll(); }
    }
}
