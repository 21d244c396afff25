/*
 * Supplies empty TextureSlot objects to the release pool of TextureUploader.
 */
package org.quarenix.cuiframework;

class TextureSlotFactory extends ObjectFactory
{
    final TextureUploader owner;

    TextureSlotFactory(TextureUploader owner)
    {
        this.owner=owner;
    }

    @Override
    public Object create()
    {
        return new TextureSlot();
    }
}
