/*
 * Button handler for the about dialog; it keeps the gallery reference, and its click method does
 * nothing, so the button only closes the dialog.
 */
package org.quarenix.cinchegallery;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{
    final QuarenixGallery gallery;

    DialogDismissListener( QuarenixGallery gallery_ )
    {
        this.gallery = gallery_;
    }

    @Override
    public void onClick( DialogInterface dialog, int whichButton )
    {
    }
}
