package org.quarenix.cuiframework;

import android.graphics.Bitmap;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.quarenix.cuiframework.matrix.MatrixStack;

/**
 * GL state lives here; most methods assume onSurfaceCreated already set glHelper.
 */
public final class GlRenderer {
	// renderer class members
	public int    drawnCount;
	int           quadCount;
	int viewWidth;
	int viewHeight;
    private float aspect;
    boolean       viewportReady = false;
    
    /** projection matrix; guarded by itself */
    float[]         matrix = new float[16];
    private float   nearPlane;
    private float   farPlane;
    private float   depthStep;
    private MatrixStack   glHelper;
    private boolean glInitialized;
    
    private final int[] textureIdHolder       = new int[1];              // for glGenTextures(), glDeleteTextures()

    private long   renderingHint        = -1;
    private int    frameCount;
    private int    drawCalls;
    private int    textureCount;
    private float[] clearColor;
    /**
     * Caches GL_TEXTURE_2D enable state so glEnable/glDisable are issued only on change; -1 forces
     * the first call.
     */
    private int    textureState         = -1;            // GL_TEXTURE_2D: 1 enabled, 0 disabled, -1 unknown
	
    private float  fogDensity           = 0;             // no fog
    private GlBufferCache bufferStrategy;
    /**
     * Depth range is split into this many steps; e.g. near 1, far 101 gives a step of 0.01.
     */
    private static int      depthSteps     = 10000;

	//vertex-buffer-object case
	private int    vertexBufferId;      // quad vertices

    // vertex-array case     
    private IntBuffer   quadVertices;
    
    private int    indexBufferId;       // index to draw the quad in triangle strip order
    private ByteBuffer  indexBytes;          // index to draw the quad in triangle strip order

    private float[] quadCoords = new float[12];
    
    public GlRenderer() {       
        // pre-built buffers for vertex coords and element offsets
        ByteBuffer bb = ByteBuffer.allocateDirect(8*4);
        // GL reads direct buffers in native byte order.
        bb.order(ByteOrder.nativeOrder());
        quadVertices  = bb.asIntBuffer();
        quadVertices.position(0);
        // Corner order matches the strip index 0,1,2,3, so a GL_TRIANGLE_STRIP covers the quad.
        quadVertices.put(new int[ ]{
                -fp(1.0f), -fp(1.0f), 
                -fp(1.0f), +fp(1.0f), 
                +fp(1.0f), -fp(1.0f), 
                +fp(1.0f), +fp(1.0f) });
        quadVertices.position(0);

        // index coords
        byte index[] = { 0, 1, 2, 3 }; // order to draw strip in
        indexBytes = ByteBuffer.allocateDirect(index.length);
        indexBytes.order(ByteOrder.nativeOrder());
        indexBytes.position(0);
        indexBytes.put(index);
        indexBytes.position(0);
    }
    
    /** Determines whether a given point is contained in the polygon
     * described by these vertices (even-odd crossing test). */
    private boolean isInsidePolygon(int nvert, float[] vertx, float[] verty, float testx, float testy) {
        int i, j;
        boolean c = false;
        // j trails i so each pass tests the edge from vertex j to vertex i, wrapping the last to
        // the first.
        for (i = 0, j = nvert - 1; i < nvert; j = i++) {
            // The half-open y test counts a vertex shared by two edges only once, and keeps the
            // divisor nonzero.
            if ( ((verty[i] <= testy && testy < verty[j]) || (verty[j] <= testy && testy < verty[i]))
                    && (testx < (vertx[j] - vertx[i]) * (testy - verty[i]) / (verty[j] - verty[i]) + vertx[i]) )
                c = !c;
        }
        return c;
    }
	
	private static int fp(double value) {
		// 16.16 fixed point: 1.0 becomes 65536, as GL_FIXED expects.
		return (int)((1<<16)*value);    // 16 bit decimal precision
	}

	/**
	 * Uploads the bitmap into a newly generated texture.
	 * @return the generated texture name
	 */
	private int uploadTexture(Bitmap bitmap, Texture tex) {
		textureCount++;
		
		glHelper.gl10.glGenTextures(1, textureIdHolder,    0);
		int textureId = textureIdHolder[0];
		
		glHelper.gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		
		// Clears any pending error so the check below reflects only this upload.
		glHelper.gl10.glGetError();
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// Usage rotates only on success; on failure the texture id is still returned.
		if(glHelper.gl10.glGetError() == GL10.GL_NO_ERROR)
			tex.rotateUsage();
		else
			Log.e("quarenix","error uploading texture");
		
		glHelper.gl10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		glHelper.gl10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		glHelper.gl10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		glHelper.gl10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		return textureId;
	}
	
	public void updateTexture(Bitmap bitmap,Texture texture,int xoffset,int yoffset){
		glHelper.gl10.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, xoffset,yoffset,bitmap);
	}
	
	/**
	 * Returns true if an old texture was deleted
	 * @param tex the old texture
	 * @return whether an old texture was deleted
	 */
	private boolean deleteTexture(Texture tex) {
		// Without a GL context the delete is skipped but still counted as done.
		boolean result = true;
		
		if(glInitialized){
			// Clears a stale error before the delete so the check applies to this call only.
			glHelper.gl10.glGetError(); // to reset
			textureIdHolder[0] = tex.textureId;
			glHelper.gl10.glDeleteTextures(1, textureIdHolder, 0);
			if(glHelper.gl10.glGetError() != GL10.GL_NO_ERROR){
				Log.e("quarenix","error deleting texture");
				result = false;
			}
		}
		
		if(result){
			textureCount--;
			tex.resetPreviousUsage();
		}
		return result;
	}
	
	
    /** doesn't bind anything */
    private void drawQuad() {
        drawCalls++;
        // With the flag set, indices come from the client-side byte buffer; otherwise offset 0
        // into the bound index buffer.
        if(bufferStrategy.useClientArrays)
            glHelper.gl10.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_BYTE, indexBytes);
        else
            glHelper.gl11.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_BYTE, 0);
    }
    
    public void replaceColors(Visual owner,Vec3 colors,BufferEntry existing) {
        bufferStrategy.replaceColors(owner, colors, existing);
    }
    
    /**
     * @param owner
     * @param colors
     */
    public BufferEntry cacheColors(Visual owner, Vec3 colors) {
        return bufferStrategy.cacheColors(owner, colors);
    }

    /**
     * Must not be called while the GL context is initialized.
     */
    public void unloadTexture(Texture texture) {
        // Only legal after the context is lost; GL objects are then already gone and only
        // bookkeeping is released.
        if (glInitialized) {
            throw new AssertionError();
        }
        if(bufferStrategy != null){
            bufferStrategy.releaseQuad(texture, false);
            textureCount--;
        }
    }
    
    /**
     * Removes the visual from the buffer cache.
     * @param owner the visual to remove
     */
    public void releaseColors(Visual owner) {
        if(bufferStrategy != null)
            bufferStrategy.removeOwner(owner);
    }
    
    private void applyFog(float fogDensity) {
        // Density 0 means no fog; any other value enables exponential fog at that density.
        if(fogDensity == 0)
            glHelper.gl10.glDisable(GL10.GL_FOG);
        else {
            glHelper.gl10.glEnable(GL10.GL_FOG);
            glHelper.gl10.glFogf(GL10.GL_FOG_DENSITY, fogDensity);
        }
    }
    
    public void setFogDensity(float density) {
        // Stored even without a context; onSurfaceCreated applies it later.
        if (fogDensity != density) {
            fogDensity = density;
            if (glInitialized)
                applyFog(density);
        }
    }
    
    public void onSurfaceChanged(int width, int height, float near, float far) {
        viewportReady = true;
        viewWidth   = width;
        viewHeight  = height;
        nearPlane   = near;
        farPlane    = far;
        // A zero height divides by zero and gives an infinite aspect.
        aspect      = (float)width / height;
        depthStep   = (farPlane - nearPlane) / depthSteps;

        // define viewport, projection matrix & projection mode
        glHelper.gl10.glViewport(0, 0, width, height);
        glHelper.setMatrixMode(GL10.GL_PROJECTION);
        glHelper.loadIdentity();
        // Near plane nudged by Float.MIN_VALUE, then undone by the translate, so z=0 sits on the
        // near plane.
        glHelper.frustum(-aspect, aspect, -1, 1, 
                nearPlane - Float.MIN_VALUE, farPlane);
        glHelper.translate(0,0,-(nearPlane + Float.MIN_VALUE)); 
        
        // matrix is read under the same lock in containsPoint, possibly from another thread.
        synchronized (matrix) {
            glHelper.getMatrix(matrix);
        }
        glHelper.syncMatrix();
        
    }

    public void onSurfaceCreated(GL10 gl) {
        textureState    = -1;
        // -1 never matches a real color, so the first clearScreen always sets the clear color.
        clearColor      = new float[]{-1.0f, -1.0f, -1.0f};
        glInitialized   = true;
        
        glHelper               = new MatrixStack(gl);
        // which modes does it support
        String extensions = glHelper.gl10.glGetString(GL10.GL_EXTENSIONS);
        String version    = glHelper.gl10.glGetString(GL10.GL_VERSION);
        // VBOs count as available on GL 1.1 or with the OES extension; the flag passed below is
        // its negation.
        boolean vboEnabled = extensions != null && version != null &&
            (version.contains("1.1") || extensions.contains("GL_OES_vertex_buffer_object"))? 
                    true : false;

        if(extensions != null && version != null) {
            bufferStrategy = new GlBufferCache(glHelper.gl11, !vboEnabled);
            glHelper.setMode(2);
        } else {
            bufferStrategy = new GlBufferCache(glHelper.gl11, true);
            glHelper.setMode(2);
        }
            
        if(bufferStrategy.useClientArrays) { // use VA and data(ByteBuffers of NIO)
            glHelper.gl10.glVertexPointer(2, GL10.GL_FIXED, 0, quadVertices );
        } else {            
            // build VBOs to preload constants
            // index-buffer
            int[] glBufferIds = new int[1];
            glHelper.gl11.glGenBuffers(1, glBufferIds, 0);
            indexBufferId = glBufferIds[0];
            glHelper.gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);    // ELEMENT
            // Static buffers upload the constant quad once per context.
            glHelper.gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBytes.capacity(), indexBytes, GL11.GL_STATIC_DRAW);
            
            // vertex buffer
            glHelper.gl11.glGenBuffers(1, glBufferIds, 0);
            vertexBufferId = glBufferIds[0];
            glHelper.gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);        // ARRAY
            // Size in bytes: 8 ints times 4.
            glHelper.gl11.glBufferData(GL11.GL_ARRAY_BUFFER, quadVertices.capacity()*4, quadVertices, GL11.GL_STATIC_DRAW);
            // Offset 0 into the bound vertex buffer instead of a client pointer.
            glHelper.gl11.glVertexPointer(2, GL10.GL_FIXED, 0, 0 );
        }

        glHelper.gl10.glEnable(GL10.GL_DITHER);
        
        glHelper.gl10.glShadeModel(GL10.GL_SMOOTH);        

        // depth buffer & test
        glHelper.gl10.glEnable(GL10.GL_DEPTH_TEST);
        // GL_LESS: of two quads at equal depth, the one drawn first wins.
        glHelper.gl10.glDepthFunc(GL10.GL_LESS);         // less than
        glHelper.gl10.glDepthMask(true);
      
        // enable vertex array
        glHelper.gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        // blending
        glHelper.gl10.glEnable(GL10.GL_BLEND);
        glHelper.gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Clockwise front faces match the quad's winding.
        glHelper.gl10.glFrontFace(GL10.GL_CW); 
        
        // client arrays
        glHelper.gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
        glHelper.gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        applyFog(fogDensity);
    }

    public void onContextLost() {
        // Leaves glHelper set, so isInitialized still reports true after loss.
        glInitialized   = false;
    }
    
    /** Clears the screen to the color specified.
     * <p>glClearColor is only called when the color changes. */
    public void clearScreen(Vec3 vec){
        glHelper.setMatrixMode(GL10.GL_PROJECTION);
        float[] colors = vec.getRgb();
        // Skips glClearColor when the color is unchanged.
        if(clearColor[0] != colors[0] || clearColor[1] != colors[1] || clearColor[2] != colors[2]) {
            glHelper.gl10.glClearColor(colors[0], colors[1], colors[2], 1.0f);
            clearColor[0] = colors[0];
            clearColor[1] = colors[1];
            clearColor[2] = colors[2];
        }
        glHelper.gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
        
    }

    public void clearDepthBuffer() {
        glHelper.setMatrixMode(GL10.GL_PROJECTION);
        glHelper.gl10.glClear(GL10.GL_DEPTH_BUFFER_BIT);
    }

    /** Resets the frame counters, clears the depth buffer and resets the model-view matrix */
    public void beginFrame(){
        frameCount++;
        drawCalls               = 0;
        quadCount               = 0;
        drawnCount              = 0;
        glHelper.setMatrixMode(GL10.GL_PROJECTION);
        glHelper.gl10.glClear(GL10.GL_DEPTH_BUFFER_BIT);
        
        glHelper.setMatrixMode(GL10.GL_MODELVIEW);
        glHelper.loadIdentity();          // clear old transformations
        // Scales x by aspect to undo the frustum's x range of -aspect..aspect.
        glHelper.scale(aspect, 1.0f, 1.0f);               // aspect-scale
    }
    
    public void readModelView(float[] modelViewMatrix) {
        glHelper.setMatrixMode(GL10.GL_MODELVIEW);
        glHelper.getMatrix(modelViewMatrix);
    }

    public void loadModelView(float[] modelViewMatrix) {
        glHelper.setMatrixMode(GL10.GL_MODELVIEW);
        glHelper.loadMatrix(modelViewMatrix);
    }

    public void applyScissor() {
        glHelper.gl10.glScissor(0, 0, viewWidth, viewHeight);
    }
 
    public void endFrame() {
        glHelper.setMatrixMode(GL10.GL_MODELVIEW);
        glHelper.syncMatrix();        
    }
    
    /**
     * Projects the unit quad with the given model matrix to screen coordinates
     * and checks whether the point lies inside it.
     * @param objectPos the point to test, in screen coordinates
     * @param modelMatrix the model matrix of the quad
     * @return whether the point is inside the projected quad
     */
    public boolean containsPoint(Point objectPos,float[] modelMatrix) {
        boolean ret = false;
            synchronized (matrix) {
                GLU.gluProject(-1, 1, 0, modelMatrix, 0, matrix, 0,  new int[] {0, 0, viewWidth, viewHeight}, 0, quadCoords, 0);
                // gluProject gives y from the bottom; flipping makes it top-down like touch
                // coordinates.
                quadCoords[1] = viewHeight - quadCoords[1];     // left top
                GLU.gluProject( 1, 1, 0, modelMatrix, 0, matrix, 0,  new int[] {0, 0, viewWidth, viewHeight}, 0, quadCoords, 3);
                quadCoords[4] = viewHeight - quadCoords[4];     // right top
                GLU.gluProject(-1,-1, 0, modelMatrix, 0, matrix, 0,  new int[] {0, 0, viewWidth, viewHeight}, 0, quadCoords, 6);
                quadCoords[7] = viewHeight - quadCoords[7];     // left bottom
                GLU.gluProject( 1,-1, 0, modelMatrix, 0, matrix, 0,  new int[] {0, 0, viewWidth, viewHeight}, 0, quadCoords, 9);
                quadCoords[10]= viewHeight - quadCoords[10];    // right bottom
            }

            float minX = Math.min(Math.min(Math.min(quadCoords[0], quadCoords[3]), quadCoords[6]), quadCoords[9]);
            float minY = Math.min(Math.min(Math.min(quadCoords[1], quadCoords[4]), quadCoords[7]), quadCoords[10]);
            float maxX = Math.max(Math.max(Math.max(quadCoords[0], quadCoords[3]), quadCoords[6]), quadCoords[9]);
            float maxY = Math.max(Math.max(Math.max(quadCoords[1], quadCoords[4]), quadCoords[7]), quadCoords[10]);

            // Cheap bounding-box reject before the exact polygon test.
            Rect      boundings   = new Rect((int)minX, (int)minY, (int)maxX, (int)maxY);
            if(boundings.contains(objectPos)) {
                final int N = 4;
                float[] vertx = new float[N];
                float[] verty = new float[N];
                // Corners reordered to go around the quad; the projected order would cross itself.
                vertx[0] = quadCoords[0];
                verty[0] = quadCoords[1];  // left top
                vertx[1] = quadCoords[3];
                verty[1] = quadCoords[4];  // right top
                vertx[2] = quadCoords[9];
                verty[2] = quadCoords[10]; // right bottom
                vertx[3] = quadCoords[6];
                verty[3] = quadCoords[7];  // left bottom
                ret = isInsidePolygon(N, vertx, verty, objectPos.x, objectPos.y);
            }
        return ret;
    }
    
    /**
     * @return false for an untextured quad at alpha == 0, otherwise the buffer cache's result
     */
    public boolean bindColors(float opacity, float alpha,boolean textured,BufferEntry entry) {
        boolean bound = false;
        // An untextured quad at exactly alpha 0 is rejected without asking the cache.
        if(!textured && alpha == 0.0f) {
        	return false;
        }
        // The visual's alpha goes in as the cache's scale, and the opacity as its alpha.
        if(bufferStrategy.bindColors(alpha, opacity,textured,entry)) {
            bound = true;
        }
        return bound;
    }

    /**
     * Uploads the bitmap into the texture, deleting its previous GL texture first.
     * 
     * @param bitmap the bitmap to upload
     * 
     * @return whether an old texture was deleted
     */
    public boolean loadTexture(Bitmap bitmap,Texture tex) {
        boolean output = false;
        BoundsKey slot = null;
        
        // Only a ready texture has an old GL texture and slot to free.
        if(tex.ready){
            output = deleteTexture(tex);
            slot = bufferStrategy.findSlotFor(tex);
        }
        
        int textureId = uploadTexture(bitmap, tex);
        
        // The old slot is freed only after the new upload, then a fresh one is taken.
        if(slot != null)
            bufferStrategy.releaseSlot(slot, glInitialized);
        tex.frameIndex = bufferStrategy.acquireSlot(tex);
        tex.setTextureId(textureId);
        
        return output;
    }

    public boolean releaseTexture(Texture tex) {
        bufferStrategy.releaseQuad(tex, glInitialized);
        return deleteTexture(tex);
    }
    
    public void drawTexturedQuad(Texture texture) {
        if(textureState != 1){
            glHelper.gl10.glEnable(GL10.GL_TEXTURE_2D);
            textureState = 1;
        }
        glHelper.gl10.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
        bufferStrategy.bindTexCoords(texture);
        drawQuad();
    }
    
    public void drawUntexturedQuad() {
        if(textureState != 0){
            glHelper.gl10.glDisable(GL10.GL_TEXTURE_2D);
            textureState = 0;
        }
        drawQuad();
    }
    
    public boolean isInitialized() {
        return glHelper != null;
    }
	
	public void drawSprite(LayoutState layoutState, Size renderSize,Size aspectRatio) {
		
		glHelper.setMatrixMode(GL10.GL_MODELVIEW);
		
		// Pushed here and popped by clearTransform; each drawSprite needs exactly one matching
		// call.
		glHelper.pushMatrix();
		
		Size s = layoutState.size;
		Point p = layoutState.position;
		Rotation angle = layoutState.rotation;
		
		// aspect-fit bounds calculation
		if(aspectRatio != null) {
			float texWidth = s.width;
			float texHeight = s.height;
			float texAspectRatio = (float)aspectRatio.width / aspectRatio.height;
			float quadAspectRatio = (float)texWidth / texHeight;
			float fillWidth, fillHeight;
			// Aspect fit: a quad narrower than the texture keeps its width and is centred
			// vertically. E.g. 100x100 quad, 2:1 texture gives 100x50, y shifted 25.
			if (quadAspectRatio < texAspectRatio) {
				fillWidth = texWidth;
				fillHeight = fillWidth / texAspectRatio;
				p.y += (int)((texHeight - fillHeight ) / 2);
			} else {
				fillHeight = texHeight;
				fillWidth = fillHeight * texAspectRatio;
				p.x += (int)((texWidth - fillWidth) / 2);
			}
			// Writes back into layoutState, so the fitted size and position persist after the
			// call.
			s.width = (int) fillWidth;
			s.height = (int) fillHeight;
		}
		// calculate NDC (x, y, z) for vertex
		float centerX = p.x + s.width/2.0f;
		float centerY = p.y + s.height/2.0f;
        // Pixel centre to NDC; e.g. x 240 in width 480 gives 0.
        float x0 = ((centerX * 2) / renderSize.width) - 1; // NDC
        float y0 = 1 - ((centerY * 2) / renderSize.height);// NDC
        float z0 = p.depth * depthStep;
        
        glHelper.translate(x0, y0, z0);
        if(angle.isActive()){
        	
        	glHelper.rotate(angle.x, 1.0f,0.0f,0.0f);
        	glHelper.rotate(angle.y, 0.0f,1.0f,0.0f);
        	glHelper.rotate(angle.z, 0.0f,0.0f,1.0f);
        	
        	// Culling is turned off while rotated so back faces still draw; it is not re-enabled
        	// here.
        	glHelper.gl10.glDisable(GL10.GL_CULL_FACE);
      	
        }
        float scaleX = (float)s.width/renderSize.width;
        float scaleY = (float)s.height/renderSize.height;
        
        glHelper.scale(scaleX, scaleY, 1.0f);             // scale image to its size on screen
        
        // A small z offset per order step separates sprites at the same depth.
        if(layoutState.order != 0)
        	glHelper.translate(0,0, 0.01f*layoutState.order);
        
	}
	
	public void clearTransform() {
        glHelper.setMatrixMode(GL10.GL_MODELVIEW);
        glHelper.popMatrix();
	}
	
}
