package app.push.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import api.AppVersionRequest;
import api.BadgeCountRequest;
import api.FriendAddRequest;
import api.MenuInfoRequest;
import api.StoreInfoRequest;
import api.SyncDateRequest;
import api.UploadRequest;

import app.core.ImagePickerBridge;
import app.core.SyncManager;
import app.core.WebBridge;

import app.util.DeviceUtils;
import app.util.Logger;

/**
 * Dispatches API results on the main thread by message code. Every message must carry a non-null
 * obj of the type its code expects, or the cast throws.
 */
public class PushMessageHandler extends Handler
{
    public PushMessageHandler()
    {
        super( Looper.getMainLooper() );
    }

    @Override
    public void handleMessage(Message msg)
    {
        UploadRequest req1;
        BadgeCountRequest req2;
        FriendAddRequest req3;
        MenuInfoRequest req4;
        SyncDateRequest req5;
        StoreInfoRequest req6;
        AppVersionRequest req7;

        // Runs before the switch, so a null obj throws even for codes that are not handled.
        Logger.error( "handleMessage : " + msg.obj.toString() );

        // Codes without a case are logged above and then dropped.
        switch( msg.what )
        {
            case 10003:
                req1 = (UploadRequest)msg.obj;
                ImagePickerBridge.getInstance().onUploadResult( req1 );
                break;

            case 10005:
                req2 = (BadgeCountRequest)msg.obj;
                if( ! DeviceUtils.isNullOrEmpty( req2.badge ) )
                {
                    // Only non-empty badges get here, but a non-numeric one still throws
                    // NumberFormatException.
                    WebBridge.getInstance().setBadgeCount( Integer.parseInt( req2.badge, 10 ) );
                    Logger.error( "API_BADGE_COUNT_MAIN : " + req2.badge );
                }
                break;

            case 10007:
                req3 = (FriendAddRequest)msg.obj;
                SyncManager.getInstance().onFriendAddResponse( req3 );
                break;

            case 10001:
                req4 = (MenuInfoRequest) msg.obj;
                SyncManager.getInstance().onMenuInfoResponse( req4 );
                break;

            case 10012:
                req5 = (SyncDateRequest)msg.obj;
                SyncManager.getInstance().onSyncDateResponse( req5 );
                break;

            case 40001:
                req6 = (StoreInfoRequest)msg.obj;
                SyncManager.getInstance().onStoreInfoResponse( req6 );
                break;

            case 20002:
                req7 = (AppVersionRequest)msg.obj;
                SyncManager.getInstance().onAppVersionResponse( req7 );
                break;
        }
    }
}
