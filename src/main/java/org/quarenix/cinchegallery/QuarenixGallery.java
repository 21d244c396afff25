/*
 * Activity hosting the gallery. onCreate initialises the framework, registers the two placeholder
 * images the pages refer to by id, sets the GalleryScreen as the scene and builds an about dialog.
 * The dialog appears automatically on the first start only, and afterwards from the options menu.
 * Back presses go to the screen first, and the default action runs only when the screen asks for
 * it.
 */
package org.quarenix.cinchegallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import org.quarenix.cuiframework.CuiActivity;
import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.Insets;
import org.quarenix.cuiframework.boot.Bootstrap;
import org.quarenix.cuiframework.cache2.ResourceKey;

public class QuarenixGallery extends CuiActivity
{	
    private GalleryScreen screen_;
    private AlertDialog aboutDialog_;


    @Override
    protected void onEngineReady( Insets padding )
    {
        padding.setWeight(R.drawable.default_image);
        padding.setLeft(R.drawable.default_image);
        padding.setTop(R.drawable.default_image);
        padding.setRight(R.drawable.default_image);
        padding.setBottom(R.drawable.default_image);        
    }

    @Override
    public void onBackPressed()
    {
        // handleBack returns false on the photo page, so there the back key never closes the
        // activity.
        if ( screen_.handleBack() )
        {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {        
        Bootstrap.init( this );
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // Placeholder images with ids 2 and 3
        ResourceKey frame = new ResourceKey( R.drawable.frame );
        // Preloaded before the screen is built, because the month and photo pages created in its
        // constructor bind to ids 2 and 3.
        CuiCore.getInstance().preload( frame, 2, 0 );
        ResourceKey defFrame = new ResourceKey( R.drawable.default_image );
        // Only the default image key is marked reflected before it is dispatched.
        defFrame.setReflected( true );
        CuiCore.getInstance().preload( defFrame, 3, 1 );
        
        screen_ = new GalleryScreen();
        setScene( screen_ );

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "QuarenixGallery" );

        TextView text = new TextView(this);
        String credits = "© 2012 Acme Corp\n";
        credits+="Developed using Acme's rapid GUI development framework.";
        credits += "\nSee http://www.acme.example for more information\n";
        credits += "\nTapping on an image will select it, after which you can use two finger zoom and also drag the image to pan.  ";
        credits += "Press the back button to unselect and also to return to the month view.  ";
        credits += "Long press an image to perform an action on it.\n\n";
        credits += "The application cache can be removed by deleting the 'Acme' directory on your SD card.";
        final SpannableString s = new SpannableString( credits ); 
        // Web addresses in the text become link spans, and the LinkMovementMethod below makes
        // those spans respond to taps.
        Linkify.addLinks( s, Linkify.WEB_URLS);
        text.setText( s );
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setTextSize(16.0f);
        text.setPadding( 10, 10, 10, 10 );
        
        builder.setView( text ); 
        // The handler does nothing; the dialog closes on its own when the button is pressed.
        builder.setPositiveButton( "Ok", new DialogDismissListener( this ) );
        aboutDialog_ = builder.create();
        
        // First start?
        final SharedPreferences prefs = getSharedPreferences( "QuarenixGalleryPrefs", Context.MODE_PRIVATE );
        // A missing key counts as a first start.
        boolean firstStart = prefs.getBoolean( "firstStart", true );
        if ( firstStart )
        {
            aboutDialog_.show();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean( "firstStart", false );
            // commit writes synchronously, so the flag is stored before onCreate returns.
            edit.commit();
        }
    }
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.menu, menu );
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result = false;
        switch ( item.getItemId() )
        {
        // Only the about item is handled here; other items go to the superclass, and its result is
        // returned.
        case R.id.about:
            aboutDialog_.show();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected( item );
        }
        return result;
    }
}
