/*
 * Fills the home-screen widget with the user's most recent book. For each widget id, onUpdate
 * creates new RemoteViews and calls readShelve, which asks the server for one recent book through
 * GeneralJSONReader. The reader's listener then writes the title, author, publisher, translator
 * and cover into the shared remoteViews. It also attaches a click intent carrying the book id and
 * pushes the views to every instance of this widget. The fields context, remoteViews, intent,
 * thisWidget and allWidgetIds link onUpdate with that listener, which uses whatever values they
 * hold when it runs.
 */
package net.nightwhistler.pageturner;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.fennodor.reader.R;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.model.HoldBook;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastBookWidgetProvider extends AppWidgetProvider {

	
	
	private static final String ACTION_CLICK="ACTION_CLICK"; 
	RemoteViews remoteViews;
	Context context;
    Intent intent;
    ComponentName thisWidget;
    JSONArray results = null;
    String book_id="";
    ProgressBar progressLoadingC;
	
	@Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
 
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	
    	this.context=context;
    	thisWidget = new ComponentName(context,LastBookWidgetProvider.class);
    	// All ids of this provider are used instead of the appWidgetIds argument, and the Picasso
    	// load in readShelve reuses this array.
    	allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) 
        {
        	
        	remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
        	
        	readShelve();
        
        	// The listener in readShelve puts book_id into this shared intent, so the intent must
        	// be assigned before that listener runs.
        	intent = new Intent(context, MainActivity.class);

            // This pushes remoteViews as they stand at this point; the listener sends its own
            // update through thisWidget once the book is filled in.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
    
    
    private void readShelve()
    {
    	try
    	{
    		FIDIBOAPIRequest req= ConfigClass.getBasicFIDIBOAPIRequest(context,"books.recent",true);
			// Asking for page 1 with size 1 returns only the most recently used book.
			int mSize=1;
			int mPage=1;
			 req.addParam("size", mSize).addParam("page", mPage);
			
			 req.addParam("session", ConfigClass.getSessionOrCachedSession(context));
			
			
			String ShelfUrl=ConfigClass.getURLFromRequest(req);
			
			
			final GeneralJSONReader gjr=new GeneralJSONReader(context, ShelfUrl,"nokey", "nocache",true);
			gjr.isEncrypted=true;
			
			gjr.superInterfaceListener=new SuperInterfaceListener() 
			{
				@Override
				public void onSuccessJSONObject(JSONObject result) 
				{
					try
					{
						
						// Without a network the views are left untouched, and only the
						// HIDE_LOADING broadcast below is sent.
						if( MainActivity.isNetworkAvailable(context,false)== true)
						{
							try {
								            // Reads the first entry of output.books. An empty
								            // array throws JSONException, which is logged, and the
								            // widget then keeps its previous content.
								            JSONObject book = result.getJSONObject("output").getJSONArray("books").getJSONObject(0);
								            HoldBook curBook = new HoldBook(context,book);
								            book_id=curBook.BookId;
								            remoteViews.setTextViewText(R.id.wBookTitle, curBook.Name);
								            remoteViews.setTextViewText(R.id.wBookAuther, curBook.Author);
								            if(book.has("publisher_title"))
								            {
								            	remoteViews.setTextViewText(R.id.wBookPublisher, curBook.Publisher);
								            }
								            // The translator row is hidden when the key is
								            // missing, or when the parsed value is null or the
								            // literal text "null".
								            if( !book.has("translator") || curBook.translator==null || curBook.translator.equals("null"))
								            {
								            	remoteViews.setViewVisibility(R.id.wBookTranslator, View.GONE);
								            }
								            else
								            {
								            	remoteViews.setTextViewText(R.id.wBookTranslator,  curBook.translator);
								            }
	
								            // Picasso loads the CDN prefix plus book_image
								            // straight into the image view on every widget id in
								            // allWidgetIds.
								            Picasso.with(context).load( ConfigClass.CDN_WEBSITE+book.getString("book_image") ).noFade().into(remoteViews, com.melnotix.main.R.id.wBookImage, allWidgetIds);
								            
								            remoteViews.setViewVisibility(R.id.layout,View.VISIBLE);
								    		remoteViews.setViewVisibility(com.melnotix.main.R.id.progressLoadingC,View.GONE);
						
								    		intent.putExtra("book_id", book_id);
								    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										    // Request code 0 with FLAG_UPDATE_CURRENT keeps a
										    // single PendingIntent and replaces its extras with
										    // the latest book_id.
										    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
										         intent, PendingIntent.FLAG_UPDATE_CURRENT);
										     
										    remoteViews.setOnClickPendingIntent(R.id.layout, pendingIntent);
						
								            // Updating by component gives every instance of this
								            // widget the same views.
								            AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, remoteViews);
								
								        } catch (JSONException e) {
								        	e.printStackTrace();
								        	Log.d("widget",e.getMessage());
							
								        }
							
							 
						}
						
							// Sent whether or not the network was available and whether or not
							// parsing succeeded.
							context.sendBroadcast(new Intent("HIDE_LOADING"));
					}
					catch(Exception e){e.printStackTrace();}
					
				}
		
		
				@Override
				public void onError() 
				{
				}
			};
			gjr.readDataFromWeb(false,true);
		}
		catch(UnsupportedEncodingException e){e.printStackTrace();}
		catch(JSONException e)	{e.printStackTrace();}
		catch(Exception e){e.printStackTrace();}
 	}
   
    int[] allWidgetIds;
}
