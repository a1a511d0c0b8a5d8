/*
 * Shows a welcome-club notification on the main thread when a 20001 message reports a joined club.
 * handleMessage casts the message object to WelcomeClubRequest, and handleWelcome stores the
 * request's tag and club id in PrefStore and fires the web menu trigger. showNotification then
 * builds a high-priority notification whose tap reopens MainActivity carrying the club id.
 * WelcomeManager is re-enabled after every 20001 message, joined or not.
 */
package app.push.handler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import api.WelcomeClubRequest;

import app.bridge.NotificationChannelManager;
import app.bridge.WebEventBridge;
import app.bridge.WelcomeManager;

import app.core.LocaleManager;
import app.core.PrefStore;

import model.NotificationPayload;

import com.zenvotix.rawady.zenvotix.MainActivity;
import com.zenvotix.rawady.zenvotix.PersonalApplication;
import com.zenvotix.rawady.zenvotix.R;

public class NotificationHandler extends Handler
{
    public NotificationHandler()
    {
        // Bound to the main looper, so handleMessage runs on the UI thread whatever thread sends
        // the message.
        super( Looper.getMainLooper() );
    }

    // notification
    private void showNotification( NotificationPayload data )
    {
        Context context = PersonalApplication.getAppContext();
        String title, body;
        String channelId = context.getString( R.string.default_channel_id );

        // Runs before the builder below reads NotificationChannelManager.channelMode in
        // setDefaults, so the defaults reflect this call.
        NotificationChannelManager.getInstance().updateChannelMode( false );

        // From API 26 a notification needs a channel, and when createChannel returns null no
        // notification is posted; below 26 the channel id from the string resource is passed.
        if( Build.VERSION.SDK_INT >= 26 )
        {
            channelId = NotificationChannelManager.getInstance().createChannel( context );

            if( channelId == null )
                return;
        }

        title = LocaleManager.translate( "PSN_NA_079" );
        body = LocaleManager.translateFormat( "PSN_NA_081", data.name );

        Intent intent = new Intent( context, MainActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        intent.putExtra( "welcomePop", true );
        intent.putExtra( "club", data.id );

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap carries the latest club id; API 31 and later require mutability to be
        // stated explicitly.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if( Build.VERSION.SDK_INT >= 31 )
            flag |= PendingIntent.FLAG_MUTABLE;

        PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, intent, flag );
        NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );

        if( notificationManager == null )
            return;

        NotificationCompat.BigTextStyle builder = new NotificationCompat.BigTextStyle(
                new NotificationCompat.Builder( context, channelId )
                        .setSmallIcon( R.mipmap.ic_push )
                        .setColor( context.getResources().getColor( R.color.color_push ) )
                        .setAutoCancel( true )
                        .setDefaults( NotificationChannelManager.channelMode )
                        .setContentIntent( pendingIntent )
                        .setTicker( title )
                        .setWhen( System.currentTimeMillis() )
                        .setContentTitle( LocaleManager.translate( "PSN_NA_080" ) )
                        .setContentText( body )
                        .setPriority( NotificationCompat.PRIORITY_HIGH )
        );
        builder.bigText( body );

        // The fixed id 50000 makes each new welcome notification replace the previous one instead
        // of stacking.
        notificationManager.notify( 50000, builder.build() );
    }

    private void handleWelcome( WelcomeClubRequest req )
    {
        NotificationPayload data = req.club;
        PrefStore.getInstance().setWelcomeInfo( req.tag );
        PrefStore.getInstance().setWelcomeClub( data.id );

        WebEventBridge.triggerMenu();
        showNotification( data );
    }

    @Override
    public void handleMessage( Message msg )
    {
        WelcomeClubRequest req;

        switch( msg.what )
        {
            case 20001:
                req = (WelcomeClubRequest)msg.obj;
                // Only a joined request stores the welcome data and shows the notification;
                // setEnabled runs either way.
                if( req.joined )
                    handleWelcome( req );
                WelcomeManager.getInstance().setEnabled( true );
                break;
        }
    }
}
