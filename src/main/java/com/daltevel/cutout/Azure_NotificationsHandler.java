/*
 * Turns each incoming push message into a system notification: onReceive reads the "message" text
 * from the bundle, builds a tap intent that opens MainActivity, and posts the notification under
 * one fixed id.
 */
package com.daltevel.cutout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

/**
 * Shows an incoming push message as a notification that opens the app.
 */
public class Azure_NotificationsHandler extends NotificationsHandler {
    /**
     * Every message is posted under this id, so a new message replaces the one still shown.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "push";

    @Override
    public void onReceive(Context context, Bundle bundle) {
        String msg = bundle.getString( "message" );

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

        Intent i = new Intent( context, MainActivity.class );
        // NEW_TASK lets the activity start from a context that may not be an activity; CLEAR_TOP
        // reuses a running MainActivity instead of stacking another.
        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        PendingIntent contentIntent = PendingIntent.getActivity( context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        Notification.Builder mBuilder;
        // Android 8 and later show no notification without a channel; creating it on every message
        // leaves an existing channel in place.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            mNotificationManager.createNotificationChannel( new NotificationChannel( CHANNEL_ID, context.getString( R.string.app_name ), NotificationManager.IMPORTANCE_DEFAULT ) );
            mBuilder = new Notification.Builder( context, CHANNEL_ID );
        } else {
            mBuilder = new Notification.Builder( context );
        }
        // The big text style shows the whole message when expanded, while the content text alone
        // is cut to one line.
        mBuilder.setSmallIcon( R.drawable.beitrag )
                .setContentTitle( context.getString( R.string.app_name ) )
                .setContentText( msg )
                .setStyle( new Notification.BigTextStyle().bigText( msg ) )
                .setAutoCancel( true )
                .setContentIntent( contentIntent );

        mNotificationManager.notify( NOTIFICATION_ID, mBuilder.build() );
    }
}
