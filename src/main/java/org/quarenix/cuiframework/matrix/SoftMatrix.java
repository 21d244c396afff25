package org.quarenix.cuiframework.matrix;

import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * Software matrix stack in GL's column-major layout; every operation multiplies the top matrix on
 * the right, as GL 1.x does.
 */
class SoftMatrix
{
	private final ArrayList<float[]> stack = new ArrayList<float[]>();
	/**
	 * Scratch buffers reused by every rotate and frustum call, so calls on one instance must not
	 * overlap.
	 */
	private final float[] operand = new float[16];
	private final float[] product = new float[16];

	SoftMatrix()
	{
		stack.add(new float[16]);
		loadIdentity();
	}

	private float[] top()
	{
		return stack.get(stack.size() - 1);
	}

	private void multiplyTop()
	{
		// multiplyMM needs a result array distinct from its inputs, so the product is copied back
		// afterwards.
		Matrix.multiplyMM(product, 0, top(), 0, operand, 0);
		System.arraycopy(product, 0, top(), 0, 16);
	}

	void loadIdentity()
	{
		Matrix.setIdentityM(top(), 0);
	}

	void loadMatrix(float[] matrix)
	{
		System.arraycopy(matrix, 0, top(), 0, 16);
	}

	void translate(float x, float y, float z)
	{
		Matrix.translateM(top(), 0, x, y, z);
	}

	void scale(float x, float y, float z)
	{
		Matrix.scaleM(top(), 0, x, y, z);
	}

	void rotate(float angle, float x, float y, float z)
	{
		Matrix.setRotateM(operand, 0, angle, x, y, z);
		multiplyTop();
	}

	void frustum(float left, float right, float bottom, float top, float near, float far)
	{
		Matrix.frustumM(operand, 0, left, right, bottom, top, near, far);
		multiplyTop();
	}

	void pushMatrix()
	{
		// Pushes a copy of the top, so later operations change only the copy.
		stack.add(top().clone());
	}

	void popMatrix()
	{
		// The bottom matrix always stays, as GL keeps it when the stack underflows.
		if (stack.size() > 1)
			stack.remove(stack.size() - 1);
	}

	void getMatrix(float[] out, int offset)
	{
		System.arraycopy(top(), 0, out, offset, 16);
	}
}
