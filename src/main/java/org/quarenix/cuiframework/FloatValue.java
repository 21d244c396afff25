package org.quarenix.cuiframework;

/** In order to pass a pointer to a float instead of the simple value,
 * 		use this class.
 */
public class FloatValue{
	/**
	 * Mutable so a callee can write the result back.
	 */
	public float value;
	public FloatValue(float number){
		this.value = number;
	}
}
