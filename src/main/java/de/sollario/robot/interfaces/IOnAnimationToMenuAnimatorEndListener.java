/*
 * Single no-argument callback for the end of the animation toward the menu.
 */
package de.sollario.robot.interfaces;

public interface IOnAnimationToMenuAnimatorEndListener {

	void onAnimationToMenuAnimatorEnd();
}
