/*
 * Routes API responses that arrive as main-thread messages to the matching singleton by msg.what:
 * upload results go to ImagePickerBridge, badge counts to WebBridge, and friend, menu, sync-date,
 * store and version responses to SyncManager. Each case casts msg.obj to the request type its code
 * expects, and codes without a case are only logged.
 */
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

public class PushMessageHandler extends Handler
{
    public PushMessageHandler()
    {
        // Main looper, so every callback below runs on the UI thread.
        super( Looper.getMainLooper() );
    }

    @Override
    public void handleMessage(Message msg)
    {
        UploadRequest uploadReq;
        BadgeCountRequest badgeReq;
        FriendAddRequest friendAddReq;
        MenuInfoRequest menuInfoReq;
        SyncDateRequest syncDateReq;
        StoreInfoRequest storeInfoReq;
        AppVersionRequest appVersionReq;

        // Evaluated for every message before the switch, so msg.obj must be non-null even for
        // codes with no case.
        Logger.error( "handleMessage : " + msg.obj.toString() );

        switch( msg.what )
        {
            case 10003:
                uploadReq = (UploadRequest)msg.obj;
                ImagePickerBridge.getInstance().onUploadResult( uploadReq );
                break;

            case 10005:
                badgeReq = (BadgeCountRequest)msg.obj;
                // A null or empty badge leaves the count unchanged; otherwise it is parsed as
                // decimal, so "12" sets 12, and a non-numeric value throws NumberFormatException
                // from parseInt.
                if( ! DeviceUtils.isNullOrEmpty( badgeReq.badge ) )
                {
                    WebBridge.getInstance().setBadgeCount( Integer.parseInt( badgeReq.badge, 10 ) );
                    Logger.error( "API_BADGE_COUNT_MAIN : " + badgeReq.badge );
                }
                break;

            case 10007:
                friendAddReq = (FriendAddRequest)msg.obj;
                SyncManager.getInstance().onFriendAddResponse( friendAddReq );
                break;

            case 10001:
                menuInfoReq = (MenuInfoRequest) msg.obj;
                SyncManager.getInstance().onMenuInfoResponse( menuInfoReq );
                break;

            case 10012:
                syncDateReq = (SyncDateRequest)msg.obj;
                SyncManager.getInstance().onSyncDateResponse( syncDateReq );
                break;

            case 40001:
                storeInfoReq = (StoreInfoRequest)msg.obj;
                SyncManager.getInstance().onStoreInfoResponse( storeInfoReq );
                break;

            case 20002:
                appVersionReq = (AppVersionRequest)msg.obj;
                SyncManager.getInstance().onAppVersionResponse( appVersionReq );
                break;
        }
    }
}
