/*
 * Draws a string onto a canvas as a cacheable renderable. The text comes from a StringKey
 * controller, while size and colour are set directly or by the shared TextVisualStyler. Each real
 * change made while the visual is started schedules a redraw. paint builds a fresh TextPaint and a
 * centred StaticLayout at contentWidth on every call.
 */
package org.quarenix.cuiframework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.quarenix.cuiframework.cache2.CacheKey;
import org.quarenix.cuiframework.cache2.StringKey;

/**
 * Basic text draw.
 * <p/>
 * Draw elements from a CacheKey.
 * <p/>
 * A simple canvas.
 *
 */
public class TextVisual extends CanvasRenderable {
  @Override
  final protected void paint(Canvas canvas) {
    TextPaint uiTextPaint = new TextPaint();
    uiTextPaint.setTextSize(textSize);
    uiTextPaint.setColor(textColour);
    uiTextPaint.setAntiAlias(true);

    // Wraps text to contentWidth, centred, with spacing multiplier 1, one extra pixel between
    // lines, and font padding included.
    StaticLayout layout =
        new StaticLayout(text, uiTextPaint, contentWidth, Layout.Alignment.ALIGN_CENTER, 1.0f,
            1.0f, true);

    layout.draw(canvas);
  }

  private TextVisual() {
    super(-3);

    // prepare for first draw
    needsRedraw = true;
  }

  /**
   * Creates a new instance of TextVisual.
   *
   * @return new TextVisual instance
   */
  public static TextVisual create() {
    return new TextVisual();
  }

  public void setTextSize(int size) {
    int oldsize = textSize;
    textSize = size;

    // Redraws only when the value actually differs and the visual has started.
    if ((textSize != oldsize) && isStarted()) {
      scheduleRedraw();
    }
  }

  @Override
  public synchronized void setController(CacheKey noun) {
    super.setController(noun);

    if (noun == null) {
      text = null;

      // remove texture hook
      setAnchor(null);
    }
    else if (noun instanceof StringKey) {
      String sNewText = ((StringKey) noun).value;
      // Compares references, not contents, so an equal but distinct string still counts as a
      // change and triggers a redraw.
      boolean bNeedsRedraw = text != sNewText;
      text = sNewText;

      if (bNeedsRedraw && isStarted()) {
        scheduleRedraw();
      }
    }
  }

  public void setTextColour(Vec3 s) {
    float[] components = s.getRgb();

    int textColourOld = textColour;
    // Multiplies each component by 255 and truncates, so 0.5 becomes 127.
    textColour = Color.rgb((int) (components[0] * 0xff), (int) (components[1] * 0xff),
        (int) (components[2] * 0xff));

    if ((textColourOld != textColour) && isStarted()) {
      scheduleRedraw();
    }
  }

  public void setPixelSize(int width, int height) {
    // use base method
    this.setSize(width, height);
  }

  @Override
  public VisualBinder getBinder() {
    return styler;
  }

  @Override
  protected final boolean isCacheable() {
    // A null controller clears text, which makes the visual uncacheable.
    return text != null;
  }

  @Override public void reset() {
    super.reset();

    // Empty rather than null text keeps the visual cacheable, and 0xffffffff is opaque white, the
    // same as the field's initial Color.WHITE.
    text = "";
    textSize = 0;
    textColour = 0xffffffff;

    // force a redraw
    needsRedraw = true;
  }

  @Override public String toString() {
    return "Text Visual (mText=" + text + ", mRect=" + ")";
  }

  // Text state
  private String text;
  private int textColour = Color.WHITE;
  private int textSize;
  private boolean needsRedraw;

  // styler instance
  private static final TextVisualStyler styler = new TextVisualStyler();
}
