/*
 * Makes empty TextureRequest objects for the upload pool of the owning TextureUploader.
 */
package org.quarenix.cuiframework;

class TextureRequestFactory extends ObjectFactory
{
    final TextureUploader owner;

    TextureRequestFactory(TextureUploader owner)
    {
        this.owner=owner;
    }

    @Override
    public Object create()
    {
        return new TextureRequest();
    }
}
