/*
 * Manages OpenGL ES 1.1 array buffers for drawing textured and colored quads. Texture coordinate
 * buffers are shared per distinct bounds through reference-counted BoundsKey slots. Color buffers
 * are shared between visuals with equal colors through BufferEntry records; each holds 20 copies
 * of the four vertex colors with alpha rising from 0 to 1, so bindColors picks an alpha by byte
 * offset instead of uploading again. With useClientArrays set, no GL buffers are created, ids are
 * 0, and the direct buffers are rewritten for each draw. All values are in 16.16 fixed point
 * (GL_FIXED).
 */
package org.quarenix.cuiframework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

final class GlBufferCache {
	
	private GL11 gl;
	private ArrayList<BufferEntry> entries = new ArrayList<BufferEntry>();
	/**
	 * One slot per distinct set of texture bounds; each slot counts its users and holds the buffer
	 * id.
	 */
	private ArrayList<BoundsKey> slots = new ArrayList<BoundsKey>();	// to pool quad uploads.
		
	/**
	 * The color buffer and offset last bound, so bindColors can skip redundant binds; -1 means
	 * nothing is bound yet.
	 */
	private int boundBuffer = -1;
	private int boundOffset = -1;

    /**
     * Scratch array for the name argument of glGenBuffers and glDeleteBuffers.
     */
    private final int[] nameHolder = new int[1];	
	
    /**
     * uploadCount rises for each color buffer created and falls when one is released; drawCount
     * does the same for quad buffers and slots.
     */
    public int uploadCount;
    public int drawCount;
    
    // When set, client-side arrays are used instead of buffer objects.
    public boolean useClientArrays;
    
    private IntBuffer colorBuffer;
    private IntBuffer texCoordBuffer;

    //----------------------------------------------------------------------------------------

    public GlBufferCache(GL11 gl, boolean useClientArrays) {
    	
		// 20 alpha steps x 4 vertices x 4 components x 4 bytes = 1280 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(20*16*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		colorBuffer = byteBuffer.asIntBuffer();
		
    	this.gl = gl;
    	this.useClientArrays = useClientArrays;
    	
		// 1.0 in 16.16 fixed point.
		int FIXED_ONE = 0x10000;
		// Four (s, t) pairs in the same layout that fillTexCoords writes: (0,1), (0,0), (1,1),
		// (1,0).
		int texCoordList[] = { 0, FIXED_ONE, 0, 0, FIXED_ONE, FIXED_ONE, FIXED_ONE, 0 };
    	 		
		byteBuffer = ByteBuffer.allocateDirect(texCoordList.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuffer.asIntBuffer();
		texCoordBuffer.position(0);
		texCoordBuffer.put(texCoordList);
		texCoordBuffer.position(0);
    }

    //------------------------------------------------------------------------------------
    /// Create a new buffer, bind it and return the name of the buffer

    private int genAndBindBuffer()
    {
		gl.glGenBuffers(1, nameHolder, 0);
		int newBuffer = nameHolder[0];
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, newBuffer);
	    return newBuffer;
    }
    
    //---------------------------------------------------------------------------------

    private void fillTexCoords(float x0, float y0, float x1, float y1)
    {
    	// Pairs are written by absolute index as (x0,y1), (x0,y0), (x1,y1), (x1,y0); x1 = 0.5
    	// stores 32768.
    	texCoordBuffer.put(0, (int)(x0 * 65536));
    	texCoordBuffer.put(2, (int)(x0 * 65536));
    	texCoordBuffer.put(4, (int)(x1 * 65536));
    	texCoordBuffer.put(6, (int)(x1 * 65536));
    	
    	texCoordBuffer.put(3, (int)(y0 * 65536));
    	texCoordBuffer.put(7, (int)(y0 * 65536));
    	
    	texCoordBuffer.put(1, (int)(y1 * 65536));
    	texCoordBuffer.put(5, (int)(y1 * 65536));
    }
    
    //------------------------------------------------------------------------------

    private void uploadBuffer(int size, IntBuffer buffer)
    {
    	// The position is reset so glBufferData reads from the start of the buffer.
    	buffer.position(0);
		gl.glBufferData(GL11.GL_ARRAY_BUFFER,
				        size,
				        buffer,
				        GL11.GL_STATIC_DRAW);
    }

    //--------------------------------------------------------------------------
    // Writes the color for the four vertices of a quad, with gray as alpha.

    private void fillColors(float[] rgb, float gray)
    {
		// Relative puts advance the position by 16 ints per call, so the caller must set the
		// starting position; createColorBuffer calls this 20 times in a row.
		colorBuffer.put((int)(rgb[0] * 65536));
		colorBuffer.put((int)(rgb[1] * 65536));
		colorBuffer.put((int)(rgb[2] * 65536));
		colorBuffer.put((int)(gray * 65536));
		
		colorBuffer.put((int)(rgb[0] * 65536));
		colorBuffer.put((int)(rgb[1] * 65536));
		colorBuffer.put((int)(rgb[2] * 65536));
		colorBuffer.put((int)(gray * 65536));
	  
		colorBuffer.put((int)(rgb[0] * 65536));
		colorBuffer.put((int)(rgb[1] * 65536));
		colorBuffer.put((int)(rgb[2] * 65536));
		colorBuffer.put((int)(gray * 65536));
		
		colorBuffer.put((int)(rgb[0] * 65536));
		colorBuffer.put((int)(rgb[1] * 65536));
		colorBuffer.put((int)(rgb[2] * 65536));
		colorBuffer.put((int)(gray * 65536));    	
    }

    //------------------------------------------------------------------------------------
    /// Acquire a buffer for the given texture coordinates

    private int acquireQuad(float x0, float y0, float x1, float y1)
    {
    	// drawCount is increased even in client-array mode, where no buffer is created.
    	drawCount++;
		int bufferId = 0;
    	
    	// A GL buffer is generated only when useClientArrays is false; otherwise 0 is returned and
    	// client arrays are used.
    	if (!useClientArrays)
    	{
    		bufferId = genAndBindBuffer();
    		fillTexCoords(x0, y0, x1, y1);
    		// Eight ints of four bytes each, 32 bytes.
    		uploadBuffer(8*4, this.texCoordBuffer);
    	}
    	
	    return bufferId;
    }

    //-----------------------------------------------------------------------------------

    private int createColorBuffer(Vec3 colors)
    {
    	// uploadCount is increased in both modes, matching the decrement in releaseIfUnused.
    	uploadCount++;
    	
    	int bufferId = 0;   	

    	if (!useClientArrays)
    	{
    		bufferId = genAndBindBuffer();
    		float[] colorFloats = colors.getRgb();
    		
    		this.colorBuffer.position(0);
    		
    		// Step e has alpha e/19, so step 0 is fully transparent and step 19 is 1.0.
    		for (int e = 0; e < 20; e++)
    			fillColors(colorFloats, (float)e/19);

    		uploadBuffer(20*16*4, this.colorBuffer);
    	}

    	return bufferId;
    }

    //-----------------------------------------------------------------------------------

    private void releaseIfUnused(int bufferId)
    {
    	// Callers remove or repoint their entry before this call, so a match here means another
    	// entry still uses the buffer and it is kept.
    	BufferEntry colorEntry = findEntryById(bufferId);

    	// If no one else is using the buffer, release it.

    	if (colorEntry == null)
    	{
    		deleteBuffer(bufferId);
    		uploadCount--;
    	}
    }
    
    //-------------------------------------------------------------------------------
    // Find a quad we're already using.

    public BoundsKey findSlot(Object key)
    {
    	// Integer keys are rejected; other keys are compared against each slot in order and the
    	// first slot that matches is returned.
    	if (key instanceof Integer)
    	{
    		assert(false);
    		return null;
    	}
    	else
		{
			for (int e = 0; e < slots.size(); e++)
	    	{
	    		BoundsKey slot = slots.get(e);
	    		if (slot.matches(key))
	    			return slot;
	    		
	    	}
	    	
	    	return null;
		}
    }
    
    //-------------------------------------------------------------------------------
    // Find a color buffer from its ID

    public BufferEntry findEntryById(int bufferId)
    {
        // The entry list is read and changed only while holding its own lock.
        synchronized (entries)
        {
	    	for (int e = 0; e < entries.size(); e++)
	    	{
	    		BufferEntry entry = entries.get(e);
	    		if (entry.bufferId == bufferId)
	    			return entry;
	    	}
	    	
	    	return null;
        }
    }
    
    //----------------------------------------------------------------------------------
    // Cache a color change for rendering.

    public BufferEntry cacheColors(Visual owner, Vec3 colors)
    {
    	BufferEntry entry;
    	
    	// If we found the same color in the list, use it
    	
    	BufferEntry cachedColors = findEntryByColor(colors);
    	
    	if (cachedColors != null)
    		entry = new BufferEntry(owner, cachedColors.colors, cachedColors.bufferId);
    	else
    	{
    		// Copy the colors and create a new buffer for them
    		
    		Vec3 newColors = new Vec3(colors);
    		
    		entry = new BufferEntry(owner, newColors, createColorBuffer(newColors));
    	}

    	synchronized (entries)
    	{
    		// Every call appends an entry, shared or not; releaseIfUnused depends on one entry per
    		// user to decide when a buffer is free.
    		entries.add(entry);
    	}
    	
    	return entry;
    }
    
    //---------------------------------------------------------------------------------
    // Look for an existing color change and use this.
    
    public BufferEntry findEntryByColor(Vec3 colors)
    {
        synchronized (entries)
        {
	    	for (int e = 0; e < entries.size(); e++)
	    	{
	    		BufferEntry entry = entries.get(e);
	    		// Colors match only when all three floats are exactly equal.
	    		if (entry.colors.equalsColor(colors))
	    			return entry;
	    	}
	    	
	    	return null;
        }
	}
	
	//---------------------------------------------------------------------------------
	/// Write the texture coordinate buffer before drawing a quad.

    public void bindTexCoords(Texture data)
    {
    	// Client arrays rewrite the coordinates from the texture's bounds for each draw; otherwise
    	// the quad buffer named by data.frameIndex is bound and the pointer starts at offset 0.
    	if (useClientArrays)
    	{
    		texCoordBuffer.position(0);
	    	fillTexCoords(data.getOffsetX(), data.getOffsetY(),
		    	  data.getDrawWidth(), data.getDrawHeight());
	    	texCoordBuffer.position(0);
	    	gl.glTexCoordPointer(2, GL11.GL_FIXED, 0, texCoordBuffer);
    	}
    	else
    	{
	    	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, data.frameIndex); 
	    	gl.glTexCoordPointer(2, GL11.GL_FIXED, 0, 0);   		
    	}
    }

	//----------------------------------------------------------------------------------
	
    public void releaseQuad(Texture data, boolean deleteGlBuffer)
    {
    	// A frameIndex of -1 means the texture holds no slot, so there is nothing to release.
    	if (data.frameIndex != -1)
    	{
    		BoundsKey boundsSlot = findSlot(data);
    		if (boundsSlot != null)
    			releaseSlot(boundsSlot, deleteGlBuffer);
    		else
    			assert false;
    	}
    }
    
    //---------------------------------------------------------------------------------

    public void removeOwner(Visual owner)
    {
    	BufferEntry entry = null;
    	
    	synchronized (entries)
    	{
	    	// Searches from the end and stops at the first match, so one call removes only the
	    	// last entry that belongs to the owner.
	    	for (int i = entries.size() - 1; i >= 0; i--)
	    	{
	    		entry = entries.get(i);
	    		if (entry.getOwner() == owner)
	    			break;
	    		entry = null;
	    	}
    	}
    	
    	// The entry leaves the list before releaseIfUnused runs, so it does not count as a user of
    	// its own buffer.
    	if (entry != null)
    	{
    		int bufferId = entry.bufferId;
    		
        	synchronized (entries)
        	{
        		entries.remove(entry);
        	}
    		
    		releaseIfUnused(bufferId);
    	}
    }

    //------------------------------------------------------------------------------------

    public void replaceColors(Visual owner, Vec3 newColors, BufferEntry entry)
    {
    	if (entry == null)
    	{
    		assert false;
    		return;
    	}
    	
    	// An unchanged color keeps the current buffer.
    	if (entry.colors.equalsColor(newColors))
    	{
    		return;
    	}
    	
    	BufferEntry oldEntry = findEntryByColor(newColors);
    	// The old id is saved before the entry is repointed, so it can be released afterwards.
    	int oldBufferId = entry.bufferId;
    	
    	// Reuse a cached color from the list if available
    	
    	if (oldEntry != null)
    	{
    		// The entry now shares the found color object and buffer.
    		entry.colors = oldEntry.colors;
    		entry.bufferId = oldEntry.bufferId;
    	}
    	else
    	{
    		// Nope create a new buffer object
    		
    		entry.colors = new Vec3(newColors);
    		entry.bufferId = createColorBuffer(entry.colors);
    	}
    	
    	// If entries A and B share buffer 5 and A moves to a new color, buffer 5 survives because
    	// B still refers to it.
    	releaseIfUnused(oldBufferId);
    }

    //---------------------------------------------------------------------------------
	
    public void releaseSlot(BoundsKey slot, boolean deleteGlBuffer)
    {
    	if (slot != null)
    	{
    		// The slot is dropped when its user count reaches zero.
    		slot.count--;
    		if (slot.count == 0)
    		{
    			slots.remove(slot);
    			// The GL buffer is deleted only when deleteGlBuffer is set; otherwise only the slot
    			// is forgotten.
    			if (deleteGlBuffer)
    				deleteBuffer(slot.id);
    			// drawCount falls whether or not the GL buffer was deleted.
    			drawCount--;
    		}
    	}
    }

    //---------------------------------------------------------------------------------

    public boolean bindColors(float scale, float alpha, boolean textured, BufferEntry entry)
    {
    	if (entry == null)
    	{
    		assert false;
    		return false;
    	}
    	else
    	{
    		// For an untextured quad, the alpha is scaled by scale.
    		if (!textured)
    			alpha *= scale;

    		if (useClientArrays)
    		{
	    		float[] colors = entry.colors.getRgb();
	
	    		colorBuffer.position(0);
	    		// In client-array mode the exact alpha is written, with no rounding to the 20
	    		// steps.
	    		fillColors(colors, alpha);
	        	colorBuffer.position(0);
	        	
	    		gl.glColorPointer(4, GL11.GL_FIXED, 0, colorBuffer);
    		}
    		else
    		{
	    		// Chooses one of the 20 precomputed alpha steps; alpha = 0.5 gives step 9 and offset
	    		// 9*64 = 576 bytes. alpha must be in 0..1 to stay inside the buffer.
	    		int offset = (int)(alpha*19) * 16 * 4;
	    		
	    		// The bind is skipped when the same buffer and offset are already current; alpha
	    		// 1.0 gives offset 19 * 64 = 1216, the last step.
	    		if (boundBuffer != entry.bufferId || boundOffset != offset)
	    		{
		        	gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, entry.bufferId);
		        	gl.glColorPointer(4, GL11.GL_FIXED, 0, offset);
		        	boundBuffer = entry.bufferId;
		        	boundOffset = offset;
	    		}
    		}
        	
	    	return true;
    	}
    }
    
    //-------------------------------------------------------------------------------

    BoundsKey findSlotFor(Texture data)
    {
    	// Textures with frameIndex -1 hold no slot.
    	return data.frameIndex == -1 ? null : findSlot(data);
    }
    
    //----------------------------------------------------------------------------------
    
    public void deleteBuffer(int bufferId)
    {
    	// In client-array mode there are no GL buffer names to delete.
    	if (!useClientArrays)
    	{
	        nameHolder[0] = bufferId;
			gl.glDeleteBuffers(1, nameHolder, 0);
    	}
    }
    
    //------------------------------------------------------------------------------------
    /// Acquire a slot for the texture bounds. This links the bounds
    /// of the texture data to a buffer, and does reference counting.
    
    public int acquireSlot(Texture data)
    {
    	int bufferId;
    	
    	// An existing slot for the same bounds is shared and its count raised; otherwise a new
    	// quad buffer is made and recorded in a new slot.
    	BoundsKey boundsSlot = findSlot(data);

    	if (boundsSlot == null)
    	{
        	float x0 = data.getOffsetX();
        	// The draw width and height are used as the far texture coordinates x1 and y1.
        	float x1 = data.getDrawWidth();
        	float y0 = data.getOffsetY();
        	float y1 = data.getDrawHeight();
        	
	    	bufferId = acquireQuad(x0, y0, x1, y1);
	    	boundsSlot = new BoundsKey(x0, y0, x1, y1, bufferId);
	    	slots.add(boundsSlot);
    	}
    	else
    	{
    		boundsSlot.count++;
    		bufferId = boundsSlot.id;
    	}
    	
    	return bufferId;
    }
}
