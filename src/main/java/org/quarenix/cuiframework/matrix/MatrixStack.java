/*
 * Routes matrix operations either to the OpenGL ES fixed-function matrix stack or to two software
 * stacks, one for model-view and one for projection, chosen by the value given to setMode. In the
 * two hardware modes each call maps straight to the matching GL10 call; in software mode it
 * changes the current SoftMatrix, and GL only receives a matrix when syncMatrix or loadMatrix
 * pushes one. setMatrixMode switches both the software stack and the GL matrix mode, so later
 * calls in either mode act on the same target.
 */
package org.quarenix.cuiframework.matrix;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class MatrixStack
{
	/**
	 * Mode values accepted by setMode; the field starts at 0, so a new instance uses the GL10 path
	 * until setMode changes it.
	 */
	private static final int MODE_V_10 = 0;
	private static final int MODE_V_11 = 1;
	private static final int MODE_SOFTGL = 2;

	private int matrixMode;
	private int mode;

	private SoftMatrix modelStack = new SoftMatrix();
	private SoftMatrix projectionStack = new SoftMatrix();
	private SoftMatrix currentStack;
	
	public GL10 gl10;
	public GL10Ext gl10Ext;
	public GL11 gl11;
	public GL11Ext gl11Ext;
	/**
	 * Scratch buffer reused by syncMatrix to avoid allocating a 16-float array per call.
	 */
	float tempMatrix[] = new float[16];

	public MatrixStack(GL gl)
	{
		// The cast requires the context to implement GL10; the other interfaces are kept only when
		// present, so gl10Ext, gl11 or gl11Ext may stay null.
		gl10 = (GL10)gl;
		if (gl instanceof GL10Ext)
			gl10Ext = (GL10Ext)gl;
		if (gl instanceof GL11)
			gl11 = (GL11)gl;
		if (gl instanceof GL11Ext)
			gl11Ext = (GL11Ext)gl;
		// Both sides start in model-view so matrixMode matches the GL state.
		currentStack = modelStack;
		matrixMode = GL10.GL_MODELVIEW;
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public void loadIdentity()
	{
		switch (mode)
		{
			case MODE_V_11:
			case MODE_V_10:
				gl10.glLoadIdentity();
				break;
			case MODE_SOFTGL:
				currentStack.loadIdentity();
				break;
			default:
				throw new AssertionError();
		}
	}
	
	public void scale(float x, float y, float z)
	{
		switch (mode)
		{
			case MODE_V_11:
			case MODE_V_10:
				gl10.glScalef(x, y, z);
				break;
			case MODE_SOFTGL:
				currentStack.scale(x, y, z);
				break;
			default:
				throw new AssertionError();
		}
	}
	
	public void rotate(float angle, float x, float y, float z)
	{
		switch (mode)
		{
			case MODE_V_11:
			case MODE_V_10:
				gl10.glRotatef(angle, x, y, z);
				break;
			case MODE_SOFTGL:
				currentStack.rotate(angle, x, y, z);
				break;
			default:
				throw new AssertionError();
		}
	}

	public void frustum(float left, float right, float bottom, float top, float near, float far)
	{
		switch (mode)
		{
			case MODE_V_11:
			case MODE_V_10:
				gl10.glFrustumf(left, right, bottom, top, near, far);
				break;
			case MODE_SOFTGL:
				currentStack.frustum(left, right, bottom, top, near, far);
				break;
			default:
				throw new AssertionError();
		}
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void loadMatrix(float[] matrix)
	{
		// The software stack takes the matrix too, so later operations and syncMatrix build on it.
		if (mode == MODE_SOFTGL)
			currentStack.loadMatrix(matrix);
		gl10.glLoadMatrixf(matrix, 0);
	}

	public void popMatrix()
	{
		switch (mode)
		{
			case MODE_V_11:
			case MODE_V_10:
				gl10.glPopMatrix();
				break;
			case MODE_SOFTGL:
				currentStack.popMatrix();
				break;
			default:
				throw new AssertionError();
		}
	}

	public void translate(float x, float y, float z)
	{
		switch (mode)
		{
			case MODE_V_11:
			case MODE_V_10:
				gl10.glTranslatef(x, y, z);
				break;
			case MODE_SOFTGL:
				currentStack.translate(x, y, z);
				break;
			default:
				throw new AssertionError();
		}
	}

	public void setMatrixMode(int mode)
	{
		// Repeated requests for the current mode skip the GL call; an unknown mode throws before
		// any state changes.
		if (matrixMode != mode)
		{
			switch (mode)
			{
				case GL10.GL_MODELVIEW:
					currentStack = modelStack;
					break;
				case GL10.GL_PROJECTION:
					currentStack = projectionStack;
					break;
				default:
					throw new IllegalArgumentException("Unknown matrix mode: "+mode);
			}
			gl10.glMatrixMode(mode);
			matrixMode = mode;
		}
	}
	
	public void getMatrix(float[] outMatrix)
	{
		// This path reads the matrix through the OES query extension, so it needs gl10Ext.
		if (mode == MODE_V_10)
		{
			int[] mantissa = new int[16];
			int[] exponent = new int[16];
			gl10Ext.glQueryMatrixxOES( mantissa, 0, exponent, 0);
			// Each value is a 16.16 fixed point mantissa scaled by 2 to the power of its exponent.
			for(int i = 0; i < 16; ++i)
			{
				// For example mantissa 98304 with exponent 1 gives 1.5 times 2, that is 3.0.
				outMatrix[i] = mantissa[i] / 65536.0f * (float) Math.pow(2, exponent[i]);
			}
		}
		else if (mode == MODE_V_11)
		{
			int[] table = new int[16];
			// The query returns each float's bit pattern in an int.
			gl11.glGetIntegerv(GL11.GL_MODELVIEW_MATRIX_FLOAT_AS_INT_BITS_OES, table, 0);
			for(int i = 0; i < 16; ++i)
			{
				outMatrix[i] = Float.intBitsToFloat(table[i]);
			}
		}
		else
			currentStack.getMatrix(outMatrix, 0);
	}

	public void pushMatrix()
	{
		switch (mode)
		{
			case MODE_V_11:
			case MODE_V_10:
				gl10.glPushMatrix();
				break;
			case MODE_SOFTGL:
				currentStack.pushMatrix();
				break;
			default:
				throw new AssertionError();
		}
	}

	public void syncMatrix()
	{
		// Only the software mode needs this; in hardware modes GL already holds the result.
		if (mode == MODE_SOFTGL)
		{
			currentStack.getMatrix(tempMatrix, 0);
			gl10.glLoadMatrixf(tempMatrix, 0);
		}
	}
}
