package org.quarenix.cuiframework;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * This Widget abstraction adds a few methods for capturing input.
 * All of them do nothing by default.
 */
public abstract class InputWidget extends Widget {
	
	/**
	 * Returning null means this widget offers no text input connection.
	 */
	public InputConnection createInputConnection(EditorInfo outAttrs) {
		return null;
	}
	
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event){
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return false;
	}
	
	public boolean onTouchEvent(MotionEvent event){
		return false;
	}

	/**
	 * @return whether the class consumed the keystroke
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event){
		return false;
	}
	
	/**
	 * Hook for subclasses; empty by default.
	 */
	protected void onStop(){}

	/**
	 * False tells the input method that this widget is no text editor.
	 */
	public boolean onCheckIsTextEditor(){
		return false;
	}

	protected InputWidget() {
		// Input widgets always pass 0 to the base constructor.
		super(0);
	}

}
