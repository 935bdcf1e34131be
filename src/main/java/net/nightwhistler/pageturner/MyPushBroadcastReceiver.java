/*
 * Handles Parse pushes. onPushReceive shows a notification, and onPushOpen routes the user when it
 * is tapped. Both parse the JSON in the com.parse.Data extra into instance fields, each
 * overwritten only when its key is present. onPushReceive reads audience, alert, title and banner,
 * and may set the sync flag. When alert is non-empty it posts notification id 1, whose tap
 * broadcasts com.parse.push.intent.OPEN with the original extras; ParsePushBroadcastReceiver
 * handles that action by calling onPushOpen. onPushOpen reads view, target, message, version and
 * alert, and starts the activity that view selects.
 */
package net.nightwhistler.pageturner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.soldaria.MainActivity;
import com.soldaria.UpdateActivity;
import com.soldaria.WebViewActivity;
import com.dorririx.ConfigClass;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;
import com.squareup.picasso.Picasso;
import com.melnotix.main.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushBroadcastReceiver extends ParsePushBroadcastReceiver {
	 NotificationManager myNotificationManager;
	 Context context;
	 /**
	  * Every value starts as an empty string, so a key absent from the push leaves "" in place,
	  * and the switch and banner checks rely on that.
	  */
	 String alert="",title="",message="",book_item="",book_img="",version="",audience="",target="",view="",banner="";
	 @Override
	 public void onPushOpen(Context context, Intent intent)
	 {
		 
		 // Send a Parse Analytics "push opened" event
		 ParseAnalytics.trackAppOpenedInBackground(intent);
		 
		try
		{
			// A payload that fails to parse jumps to the catch below, and no activity is started.
			JSONObject pushData = new JSONObject(intent.getStringExtra("com.parse.Data"));
			MainActivity.sendScreenToGoogleAnalytics(context,"FromPush");
			if(pushData.has("view"))
				view=pushData.getString("view");
			if(pushData.has("target"))
				target=pushData.getString("target");
			if(pushData.has("message"))
				message=pushData.getString("message");
			if(pushData.has("version"))
				version=pushData.getString("version");
			if(pushData.has("alert"))
				alert=pushData.getString("alert");
			
		 
			
			// When view is absent it stays "" and falls to default, which opens MainActivity with
			// fromIntro. Every branch sets FLAG_ACTIVITY_NEW_TASK because the activity is started
			// from a receiver context, not an activity.
			switch (view)
			{
				case "book":
				{
					// Copies all push extras first, so book_id set afterwards wins if the push
					// carries the same key.
					Intent i = new Intent(context, MainActivity.class);
					i.putExtras(intent.getExtras());
					i.putExtra("book_id",target);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					break;
				}
				case "author":
				{
					// The author and publisher lists take their id from target and their screen
					// title from the push alert.
					Intent iauther = new Intent(context, MainActivity.class);
					iauther.putExtra("showSpecialListBooks","author");
					iauther.putExtra("method","author.books");
					iauther.putExtra("which","author_id");
					iauther.putExtra("whichId",target);
					iauther.putExtra("title",alert);
					iauther.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	context.startActivity(iauther);
					break;
				}
				case "publisher":
				{
					Intent ipublisher = new Intent(context, MainActivity.class);
					ipublisher.putExtra("showSpecialListBooks","publisher");
					ipublisher.putExtra("method","publisher.books");
					ipublisher.putExtra("which","publisher_id");
					ipublisher.putExtra("whichId",target);
					ipublisher.putExtra("title",alert);
					ipublisher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	context.startActivity(ipublisher);
					break;
				}
				case "vitrin":
				{
					// Here putExtras runs after showVitrin and fromIntro, so any same-named push
					// extras overwrite those two values.
					Intent i = new Intent(context, MainActivity.class);
					i.putExtra("showVitrin",target);
					i.putExtra("fromIntro", "fromIntro");
					i.putExtras(intent.getExtras());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					break;
				}
				case "library":
				{
					Intent i = new Intent(context, MainActivity.class);
					i.putExtra("showDashboardLibrary",target);
					i.putExtras(intent.getExtras());
					i.putExtra("fromIntro", "fromIntro");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					break;
				}
				case "category":
				{
					Intent i = new Intent(context, MainActivity.class);
					i.putExtra("showStore",target);
					i.putExtras(intent.getExtras());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					break;
				}
				case "url":
				{
					// Uri.parse does not validate target; if no app can handle it, startActivity
					// throws and the catch handles it.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(browserIntent);
					break;
				}
				case "inAppUrl":
				{
					Intent inWebViewIntent = new Intent(context, WebViewActivity.class);
					inWebViewIntent.putExtra("link",target);
					inWebViewIntent.putExtra("title","فیدیبو");
					inWebViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(inWebViewIntent);
					break;
				}
				case "proCredit":
				{
					Intent i = new Intent(context, MainActivity.class);
					i.putExtras(intent.getExtras());
					i.putExtra("proCredit",target);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	context.startActivity(i);
					
					break;
				}
				case "update":
				{
					// The update screen gets its download link from target, its details from
					// message and its version from version.
					Intent updateIntent = new Intent(context, UpdateActivity.class);
					updateIntent.putExtra("linkOfLastVersion",target);
					updateIntent.putExtra("updateDetails",message);
					updateIntent.putExtra("lastVersion",version);
					updateIntent.putExtras(intent.getExtras());
					updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(updateIntent);
					break;
				}
				default:
				{
					Intent i = new Intent(context, MainActivity.class);
					i.putExtras(intent.getExtras());
					i.putExtra("fromIntro", "fromIntro");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		 
	  }
	 
	 
	 
	 
	 @Override
	 public void onPushReceive(Context context, Intent intent)
	 {	
		 this.context=context;
		 try
		 {
			 // Only JSONException is caught here, so the notification step still runs with
			 // whatever fields were set before the error.
			 JSONObject d_map=new JSONObject(intent.getStringExtra("com.parse.Data"));

			 if(d_map.has("audience"))
				 audience=d_map.getString("audience");
			 /*alert is a message which wanna send to user*/
			 if( d_map.has("alert"))
				 alert=d_map.getString("alert");
			 /*title is a title of service*/
			 if(d_map.has("title"))
				 title=d_map.getString("title");
			/*banner*/
			 if(d_map.has("banner"))
				 banner=d_map.getString("banner");
			 /*forceSync from push*/
			 if(d_map.has("forceSync"))
			 {
				 // Only the presence of forceSync matters; its value is never read.
				 ConfigClass.setShouldSync(context,true);
			 }
		 }
		 catch(JSONException e)	{e.printStackTrace();}

	    // Without an alert no notification is posted, even when a title or banner is present.
	    if (alert!=null && !alert.equals(""))
	    {

			 Intent cIntent = new Intent("com.parse.push.intent.OPEN");
		     cIntent.putExtras(intent.getExtras());
		     cIntent.setPackage(context.getPackageName());
		     // Request code 0 with FLAG_UPDATE_CURRENT means each push replaces the extras of one
		     // shared PendingIntent.
		     PendingIntent pContentIntent = PendingIntent.getBroadcast(context, 0, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		     
	    	RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
	        
	        /*ic_launcher bitmap*/
	        
		    Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		    NotificationCompat.Builder builder;
		    Notification notification = null;
	        /*ic_launcher transparent*/
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            builder = new NotificationCompat.Builder(context)
				        .setSmallIcon(R.drawable.ic_launcher)
				        .setLargeIcon(bigIcon)
				        .setContentTitle(alert)
				        .setContentText(title)
				        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				        .setAutoCancel(true);
				builder.setSmallIcon(com.fennodor.reader.R.drawable.ic_launcher_trans);
				notification = builder.build();
	        } else {
	            builder = new NotificationCompat.Builder(context)
				        .setSmallIcon(R.drawable.ic_launcher)
				        .setLargeIcon(bigIcon)
				        .setContentTitle(alert)
				        .setContentText(title)
				        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				        .setAutoCancel(true);
		    	builder.setSmallIcon(R.drawable.ic_launcher);
				notification = builder.build();
	        }

			// contentIntent is set on the built Notification rather than on the builder, so it has
			// to be set again after every build().
			notification.contentIntent = pContentIntent;

	        // With a banner URL on Jelly Bean or later, the notification is rebuilt with the
	        // custom layout. Picasso then loads the banner into that layout and reposts
	        // notification id 1 once the image arrives.
	        if(!banner.equals("") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	        {
				builder.setContent(contentView);
				notification = builder.build();
				notification.contentIntent = pContentIntent;
				Picasso.with(context).load(banner).noFade().into(contentView, R.id.banner, 1, notification);
				notification.bigContentView = contentView;
				notification.priority =Notification.PRIORITY_MAX;
	        }
	        
	        myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // The fixed id 1 makes each push replace the previous notification, and it matches the
	        // id Picasso uses when the banner finishes loading.
	        myNotificationManager.notify(1,notification);
	        
	    }
	    
	  }
	 
	 
}
