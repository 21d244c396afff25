/*
 * TextureUploader queues itself through queueEvent and asks for frames through requestRender.
 */
package org.quarenix.cuiframework;

interface RenderTarget
{
    void queueEvent(Runnable event);

    void setContinuous(boolean isContinuous);

    void requestRender();
}
