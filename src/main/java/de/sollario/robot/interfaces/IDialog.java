/*
 * Contract for anything that can be displayed through a single show() call.
 */
package de.sollario.robot.interfaces;

public interface IDialog {

	void show();
}
